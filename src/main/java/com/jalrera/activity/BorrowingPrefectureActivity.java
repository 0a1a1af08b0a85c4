/*
 * Shows a paged list of borrowing applications fetched from a server, each row with item pictures
 * and certificate files in nested grids. onCreate wires the views, then initAdapter sends the
 * first page request and wraps the shared data list in the row adapter. Later pages are requested
 * by loadData when the user drags the scroll view to its end and releases, but only while page is
 * below pageCount. The response handler appends entities to data, stores pageCount and refreshes
 * the adapter; a failed page is rolled back so the same page is asked for again. Image cells show
 * a type icon or a picture loaded through the shared ImageLoader, and a tap opens an image pager,
 * a local file or a download screen.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalrera.entity.BorrowingPrefectureEntity;
import com.jalrera.entity.BorrowingPrefectureImageEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's scroll listener only to record the visible window, which the touch handler
 * uses to reposition the list after a page load.
 */
public class BorrowingPrefectureActivity extends Activity implements AbsListView.OnScrollListener{

	 private ImageButton borrowingPrefecture_icon_imageButton;
	 private ImageView borrowingPrefecture_icon_imageView,borrowingPrefecture_shangchuan_imageView1;
	 private ListView borrowingPrefecture_content_listView;
	 private LinearLayout borrowingPrefecture_wu_LinearLayout;
	 /**
	  * The one list shared by reference with the row adapter; responses append to it and it is
	  * never replaced, so notifyDataSetChanged is enough to show new rows.
	  */
	 private List<BorrowingPrefectureEntity> data;
	 private BorrowingPrefectureListAdapter adapter;  
	 private ScrollView scrollView1;
 	  /**
 	   * Counts ACTION_MOVE events since the last release, so a plain tap (zero moves) never
 	   * triggers paging.
 	   */
 	  private int index = 0;
 	  private  ProgressBar  round_progressBar; 
 	 /**
 	  * Process-wide singleton; initImageLoader configures it before any grid cell asks it to
 	  * display an image.
 	  */
 	 protected ImageLoader imageLoader = ImageLoader.getInstance();
 	  DisplayImageOptions options;
 	 private Func func = new Func();
 	 private AsyncHttpClientModel client = new AsyncHttpClientModel();
 	  private int visibleLastIndex = 0;   //最后的可视项索引
 	  private int visibleItemCount; // 当前窗口可见项总数
 	 /**
 	  * Starts at 1, is incremented before each further request and decremented when a request
 	  * fails or the server reports an error.
 	  */
 	 private int page = 1;  // 当前页
 	 private int pageSize = 2;  // 每次请求的条数
 	 /**
 	  * Stays 0 until the first successful response; while it is 0, a release at the bottom shows
 	  * the no-more-data text, because 1 < 0 is false.
 	  */
 	 private int pageCount;  //总页数
 	 private Button loadMoreButton;  //加载更多
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_borrowingprefecture);
		initImageLoader(this);
		borrowingPrefecture_icon_imageButton =(ImageButton) findViewById(R.id.borrowingPrefecture_icon_imageButton);
		borrowingPrefecture_icon_imageView =(ImageView) findViewById(R.id.borrowingPrefecture_icon_imageView);
		borrowingPrefecture_content_listView=(ListView) findViewById(R.id.borrowingPrefecture_content_listView);
		borrowingPrefecture_wu_LinearLayout=(LinearLayout) findViewById(R.id.borrowingPrefecture_wu_LinearLayout);
		borrowingPrefecture_shangchuan_imageView1=(ImageView) findViewById(R.id.borrowingPrefecture_shangchuan_imageView1);
		round_progressBar=(ProgressBar) findViewById(R.id.round_progressBar);
		scrollView1=(ScrollView) findViewById(R.id.scrollView1);
		loadMoreButton=(Button) findViewById(R.id.loadMoreButton);
		// Hidden until a request starts; onStart in listBorrowApply makes it visible with the
		// loading text.
		loadMoreButton.setVisibility(View.GONE);
		// initAdapter sends the first page request and then builds the adapter around the
		// still-empty data list; rows appear when the response handler calls notifyDataSetChanged.
		initAdapter();
		borrowingPrefecture_content_listView.setAdapter(adapter);
		borrowingPrefecture_content_listView.setOnScrollListener(this);
		// A blank URI shows ic_empty and a failed load shows ic_error; the view is cleared before
		// each load so a recycled cell never shows its previous picture, and images fade in over
		// 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri( R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
 		
		initClick();
		
		
	}

	/**
	 * Lowers loader thread priority and uses a LIFO queue so the most recently requested cells
	 * load first; disc cache files are named by the MD5 of the URI, and only one size per image is
	 * kept in memory.
	 */
	public void initImageLoader(Context context ) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration. Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		 
		ImageLoader.getInstance().init(config);

	}
 	
	/**
	 * 初始化适配
	 */
	private void initAdapter(){
		// 初始化数据
		data = new ArrayList<BorrowingPrefectureEntity>();
		listBorrowApply();
		adapter = new BorrowingPrefectureListAdapter(data);
	}

	
	/**
	 * Moves to the next page and requests it; if that request fails, the response handler moves
	 * page back.
	 */
	private void loadData() {
		page++;
 		listBorrowApply();
	}
 	
	/**
	 * 滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Records the visible count and last visible position, e.g. first visible 3 with 4 visible
		// gives last index 6.
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem+visibleItemCount-1;
		
	}

	/**
	 * 获取滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount()-1; //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项  
 		
	}
	/**
	 * The back button finishes the activity; both upload views open UploadInformationActivity.
	 */
	private void initClick() {
		borrowingPrefecture_icon_imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		borrowingPrefecture_icon_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BorrowingPrefectureActivity.this, UploadInformationActivity.class);
				startActivity(intent);
			}
		});
		borrowingPrefecture_shangchuan_imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BorrowingPrefectureActivity.this, UploadInformationActivity.class);
				startActivity(intent);
			}
		});
		// Paging is driven by releases on the scroll view rather than by the list's scroll state.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}
				// Only a release that followed at least one move checks for the bottom; index is
				// reset so the next gesture counts afresh.
				if(event.getAction() == MotionEvent.ACTION_UP&&index > 0){
					index = 0;
					  View view = ((ScrollView)v).getChildAt(0);                        
                      // True when the content has been scrolled to its end, e.g. a child 2000 px
                      // tall, a view 800 px tall and scrollY 1200 give 2000 <= 2000.
                      if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
                    	  if(page< pageCount){  //当前页小于总页数时加载下一页
           						loadData(); 
           						// visibleLastIndex - visibleItemCount + 1 is the first visible
           						// position from onScroll, e.g. 6 - 4 + 1 = 3, so the list is
           						// returned to the row it was showing.
           						borrowingPrefecture_content_listView.setSelection(visibleLastIndex-visibleItemCount + 1);  //防止出现最后一项停住
           						loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
           						
           					}else{  //无更多数据提示
           						// A background thread waits three seconds and then posts an empty
           						// message; the handler hides the button on the main thread,
           						// because views must not be touched from the background thread.
           						loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
           						new Thread(){
           							public void run() {
           							
           							 
           							try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
           							  
           							Message m = new Message();
           					    	
           							handler.sendMessage(m);
           							
           							};
           						}.start();
           					}
                      }
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});
	}
	/**
	 * Resolves both paths canonically (removing ".." and links) and checks the file path starts
	 * with the base plus a separator, so base /a/b accepts /a/b/x.pdf but rejects /a/bc/x.pdf and
	 * /a/b/../c.pdf; a null base means the current directory, and any IOException yields false.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = (base != null ? base : new File("")).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
//无数据提示3秒后消失
	 public Handler handler = new Handler(){
	    		
				// The Handler is created with the activity on the main thread, so this runs there;
				// message content is ignored.
				public void handleMessage(Message msg) {
	    			loadMoreButton.setVisibility(View.GONE);
 	    		};
	    };

	/**
	 * Posts the session id saved in the "user" preferences, the current page and pageSize as a
	 * UTF-8 form; a missing session id is sent as a null value.
	 */
	private void listBorrowApply() {
		SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		list.add(new BasicNameValuePair("page",page+""));
		list.add(new BasicNameValuePair("pageSize",pageSize+""));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Callback order: onStart shows the loading text, then onSuccess or onFailure handles the
		// result, and onFinish updates the empty-state views.
		client.post(this, "https://www.p2p-lender.example/mobile/listBorrowApply.action", entity, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						
							loadMoreButton.setVisibility(View.VISIBLE);
							loadMoreButton.setText(getResources().getString(R.string.jiazaizhong));
							
						
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {

						// Only an HTTP 200 with a body is processed; the body's own code then
						// selects the path: 200 parses rows, 201 prompts for login, and any other
						// code rolls back page and shows the server's msg.
						if (statusCode == 200 && jo != null) {
							try {
								if (jo.getInt("code") == 200) {
									JSONArray ja=jo.getJSONArray("applyList");
									// Each application reads its fields with getString, which
									// throws JSONException when a key is missing; pictureList and
									// certificateList are rebuilt into image entities the same
									// way.
									for(int i=0;i<ja.length();i++){
										JSONObject bjo = ja.getJSONObject(i);
										BorrowingPrefectureEntity entity=new BorrowingPrefectureEntity();
										entity.setName(bjo.getString("name"));
										entity.setZone(bjo.getString("zone"));
										entity.setCreateTime(bjo.getString("createTime"));
										entity.setIsaudit(bjo.getString("isaudit"));
										entity.setComment(bjo.getString("comment"));
										entity.setAuditTime(bjo.getString("auditTime"));
										//物品图片
										List<BorrowingPrefectureImageEntity> picList = new ArrayList<BorrowingPrefectureImageEntity>();
										for(int j=0;j<(bjo.getJSONArray("pictureList")).length();j++){
											BorrowingPrefectureImageEntity picEntity = new BorrowingPrefectureImageEntity();
											JSONObject picjo = bjo.getJSONArray("pictureList").getJSONObject(j);
											picEntity.setName(picjo.getString("name"));
											picEntity.setPath(picjo.getString("path"));
											picEntity.setType(picjo.getString("type"));
											picList.add(picEntity);
										}
										entity.setPictureList(picList);
										//资质证书
										List<BorrowingPrefectureImageEntity> cerList = new ArrayList<BorrowingPrefectureImageEntity>();
										for(int j=0;j<(bjo.getJSONArray("certificateList")).length();j++){
											BorrowingPrefectureImageEntity picEntity = new BorrowingPrefectureImageEntity();
											JSONObject picjo = bjo.getJSONArray("certificateList").getJSONObject(j);
											picEntity.setName(picjo.getString("name"));
											picEntity.setPath(picjo.getString("path"));
											picEntity.setType(picjo.getString("type"));
											cerList.add(picEntity);
										}
										entity.setCertificateList(cerList);
										
										// Appended in server order, so page 2's rows follow page
										// 1's.
										data.add(entity);
									}
									// Read only after every row parsed, so a parse error leaves
									// the previous pageCount in place.
									pageCount = jo.getInt("pageCount");
									
									adapter.notifyDataSetChanged();
									loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
									
								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(BorrowingPrefectureActivity.this);
								} else {
									page--; // 失败的页下次重新加载
									func.showAlert(BorrowingPrefectureActivity.this,jo.getString("msg"));
								}
							} catch (JSONException e) {
								// Rows appended before the failing entry stay in data, and page is
								// not rolled back here.
								e.printStackTrace();
								adapter.notifyDataSetChanged(); // 已解析的申请照常显示
							}

						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						page--; // 失败的页下次重新加载
						func.showAlert(BorrowingPrefectureActivity.this, getResources().getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {

						// Runs after both success and failure; with no rows at all, the empty
						// placeholder is shown and the button hidden, and the round progress bar
						// is hidden after any completed request.
						if(data.size() > 0){
							borrowingPrefecture_wu_LinearLayout.setVisibility(View.GONE);
						}else{
							borrowingPrefecture_wu_LinearLayout.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.GONE);
						}
						round_progressBar.setVisibility(View.GONE);

					}

				});

	}
 	/**
 	 * Reads the same list object as the activity's data field, so getCount grows as pages are
 	 * appended.
 	 */
 	class BorrowingPrefectureListAdapter extends BaseAdapter{
 		private List<BorrowingPrefectureEntity> entities;
		public BorrowingPrefectureListAdapter (List<BorrowingPrefectureEntity> entities){
			this.entities = entities;
		}
		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows arrive with old content, so every view's text and visibility below is
			// set on each bind.
			if(convertView == null ){
				convertView = LayoutInflater.from(BorrowingPrefectureActivity.this).inflate(R.layout.borrowingprefecture_list_item, null);
				
			}
			
			BorrowingPrefectureEntity row = entities.get(position);
			TextView num_textView=(TextView) convertView.findViewById(R.id.num_textView);
			TextView mingzi_textView=(TextView) convertView.findViewById(R.id.mingzi_textView);
			TextView fabuquyu_textView=(TextView) convertView.findViewById(R.id.fabuquyu_textView);
			GridView wupintupian_gridView=(GridView) convertView.findViewById(R.id.wupintupian_gridView);
			GridView zizhizhengming_gridView=(GridView) convertView.findViewById(R.id.zizhizhengming_gridView);
			TextView shangchuanshijian_textView=(TextView) convertView.findViewById(R.id.shangchuanshijian_textView);
			TextView shenhezhuangtai_textView=(TextView) convertView.findViewById(R.id.shenhezhuangtai_textView);
			TextView shenheshijian_textView=(TextView) convertView.findViewById(R.id.shenheshijian_textView);
			TextView shenheyijian_textView=(TextView) convertView.findViewById(R.id.shenheyijian_textView);
			// Rows are numbered from 1.
			num_textView.setText(position+1+"");
			mingzi_textView.setText(getResources().getString(R.string.xingming)+row.getName());
			fabuquyu_textView.setText(getResources().getString(R.string.fabuquyu)+row.getZone());
			shangchuanshijian_textView.setText(getResources().getString(R.string.shangchuanshijian)+row.getCreateTime());
			String strName = "";
			// "0" hides the audit time and comment, "1" shows approved, and any other value shows
			// not approved.
			if(row.getIsaudit().equals("0")){
				strName = getResources().getString(R.string.shenhezhuangtai)+getResources().getString(R.string.weishenhe);
				shenheshijian_textView.setVisibility(View.GONE);
				shenheyijian_textView.setVisibility(View.GONE);
			}else if(row.getIsaudit().equals("1")){
				strName = getResources().getString(R.string.shenhezhuangtai)+getResources().getString(R.string.shenhetongguo);
				shenheshijian_textView.setVisibility(View.VISIBLE);
				shenheyijian_textView.setVisibility(View.VISIBLE);
			}else{
				strName = getResources().getString(R.string.shenhezhuangtai)+getResources().getString(R.string.shenheweitongguo);
				shenheshijian_textView.setVisibility(View.VISIBLE);
				shenheyijian_textView.setVisibility(View.VISIBLE);
			}
			SpannableString spanString2;  
			spanString2 = new SpannableString(strName);
			// The span runs from character 5 to the end, so the first five characters keep the
			// default colour and the rest are tinted.
			ForegroundColorSpan span2 = new ForegroundColorSpan(0xffc6af85);
	        spanString2.setSpan(span2, 5, spanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        shenhezhuangtai_textView.setText(spanString2);
	        shenheshijian_textView.setText(getResources().getString(R.string.shenheshijian)+row.getAuditTime());
	        shenheyijian_textView.setText(""); // 复用的行不留上一条申请的意见

			// The audit comment is built and tinted only when the comment is non-empty; otherwise
			// the cleared text stays.
			if(!row.getComment().isEmpty())
{				String yijian = getResources().getString(R.string.shenheyijian)+row.getComment();
			SpannableString spanString;
				spanString = new SpannableString(yijian);
				ForegroundColorSpan span = new ForegroundColorSpan(0xffc6af85);
		        spanString.setSpan(span, 5, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		        shenheyijian_textView.setText(spanString);
				
}
			// New image adapters are created on each bind, so a recycled row's grids always show
			// the current application's lists.
			wupintupian_gridView.setAdapter(new BorrowingPrefectureImageAdapter(row.getPictureList()));
			zizhizhengming_gridView.setAdapter(new BorrowingPrefectureImageAdapter(row.getCertificateList()));
			return convertView;
		}
		
 	}
 	/**
 	 * Backs one grid with a row's picture or certificate list; the list is the one built in
 	 * listBorrowApply.
 	 */
 	class BorrowingPrefectureImageAdapter extends BaseAdapter{
 		private List<BorrowingPrefectureImageEntity> images;
		public BorrowingPrefectureImageAdapter(List<BorrowingPrefectureImageEntity> images){
			this.images = images;
		}
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null ){
				convertView = LayoutInflater.from(BorrowingPrefectureActivity.this).inflate(R.layout.borrowingprefecture_grid_item, null);
				
			}
			final BorrowingPrefectureImageEntity row = images.get(position);
			SmartImageView grid_item_imageView1=(SmartImageView) convertView.findViewById(R.id.grid_item_imageView1);
			TextView grid_item_textView1 = (TextView) convertView.findViewById(R.id.grid_item_textView1);
 			final ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.loading); 

 			// Extension checks are exact and case-sensitive; document types show a fixed icon, and
 			// every other type is loaded as an image from its path.
 			if(row.getType().equals(".doc")||row.getType().equals(".docx")||row.getType().equals(".txt")){
				grid_item_imageView1.setImageDrawable(getResources().getDrawable(R.drawable.word_icon));
			}else if(row.getType().equals(".xlsx")||row.getType().equals(".xls")){
				grid_item_imageView1.setImageDrawable(getResources().getDrawable(R.drawable.excel_icon));
			}else if(row.getType().equals(".pdf")){
				grid_item_imageView1.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
			}else{
				
				// The spinner is shown while loading and hidden on either failure or completion.
				imageLoader.displayImage(row.getPath(), grid_item_imageView1, options, new SimpleImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				        spinner.setVisibility(View.VISIBLE);
				       }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				        spinner.setVisibility(View.GONE);
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				        spinner.setVisibility(View.GONE);
				        
				    }
				});
				
			}
			grid_item_textView1.setText(row.getName());
			final int itemPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String s = row.getType();
					// Only these six extensions open the pager, which gets the whole list and the
					// tapped position; the lists built in listBorrowApply are ArrayLists, which
					// are Serializable.
					if(s.equals(".jpg")||s.equals(".jpeg")||s.equals(".JPG")||s.equals(".JPEG")||s.equals(".PNG")||s.equals(".png")){
						Intent intent = new Intent(BorrowingPrefectureActivity.this,
								BorrowingprefectureImgPageActivity.class);
						intent.putExtra("Borrowing", (Serializable) images);
						intent.putExtra("position", itemPosition);
						startActivity(intent);

					}else{
						// The local copy is expected at name plus extension under
						// Func.getParentFile(); it is opened only when it lies inside that folder
						// and exists, otherwise the download screen receives the path, name and
						// type.
						File parentFile = Func.getParentFile();
						File file = new File(parentFile, row.getName()+s);
						// A name containing "../" can resolve outside the folder; isWithin then
						// returns false, and the download screen is used instead.
						if(isWithin(parentFile, file) && file.exists()){
							Intent intent;
							if(s.equals(".doc")||s.equals(".docx")||s.equals(".txt")){
								intent = Func.getWordFileIntent(file.getPath());
							}else if(s.equals(".xlsx")||s.equals(".xls")){
								intent = Func.getExcelFileIntent(file.getPath());
							}else{
								intent = Func.getPdfFileIntent(file.getPath());
							}
							startActivity(intent);
						}else{
							Intent intent = new Intent(BorrowingPrefectureActivity.this,
									FileDownloadPageActivity.class);
							intent.putExtra("filePath",row.getPath());
							intent.putExtra("fileName",row.getName());
							intent.putExtra("fileType",row.getType());
							startActivity(intent);
						}
					}
				
				}
			});
			return convertView;
		}
		
 	}
}
