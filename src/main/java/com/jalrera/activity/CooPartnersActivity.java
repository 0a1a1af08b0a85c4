/*
 * Lists partner entries fetched from the server a page at a time, six per request, and opens a
 * detail screen for a tapped row. The data list is shared by reference with the adapter.
 * cooPartners posts the current page number, appends the parsed rows to that list and refreshes
 * the adapter. The scroll listener advances the page and asks again when scrolling stops on the
 * footer row. pageCount, taken from each successful reply, gates further loads; once it is reached
 * the footer shows an end message, and the handler hides the button three seconds later.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.entity.CooPartnersEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooPartnersActivity extends Activity implements AbsListView.OnScrollListener {
	private TextView title_textView;
	private ListView coopartners_listView;
	private CooPartnersAdapter adapter;
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleLastIndex = 0;// 最后的可视的index
	private int visibleItemCount; // 当前窗口显示的items
	private List<CooPartnersEntity> data;
	private int page = 1;
	private int pageSize = 6;
	private ProgressBar round_progressBar;
	/**
	 * Stays zero until the first non-empty reply, so reaching the footer before then shows the end
	 * message instead of loading.
	 */
	private int pageCount;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the background
	 * thread only sends it an empty message rather than touching the button itself.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadMoreButton.setVisibility(View.GONE);
		}
	};
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coopartners);
		init();
	}
	
	private void init() {
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		coopartners_listView = (ListView) findViewById(R.id.coopartners_listView);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton); 
		// The footer is added before setAdapter, which older Android versions require, and stays
		// invisible until a first non-empty page arrives.
		coopartners_listView.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.INVISIBLE);
		initAdapter();
		coopartners_listView.setAdapter(adapter);
		coopartners_listView.setOnScrollListener(this);
		title_textView.setText(getResources().getString(R.string.hezuohuoban));
	}
	private void initAdapter() {
		data = new ArrayList<CooPartnersEntity>();
		// cooPartners only starts the request; the adapter is assigned right after, and the reply
		// handler relies on it when it calls notifyDataSetChanged.
		cooPartners();
		adapter = new CooPartnersAdapter(this, data);
	}
	/**
	 * page is advanced before the request so cooPartners sends the next number; the reply handlers
	 * step it back if that page fails.
	 */
	private void loadData() {
		page++;
		cooPartners();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		// The footer sits right after the data rows, so its position equals data.size(); with six
		// rows it is 6. Loading triggers only when scrolling stops with that row as the last one
		// visible, for example with first visible 3 and four rows shown (3 + 4 - 1 = 6).
		int itemsLastIndex = data.size() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (page < pageCount) {
				loadData();
				// Reselects the row that was first visible (6 - 4 + 1 = 3 in the example above) so
				// the list stays in place while the next page loads.
				coopartners_listView.setSelection(visibleLastIndex - visibleItemCount + 1);
				loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
			} else {
				loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
				// Sleeps three seconds off the main thread, then messages the handler, which hides
				// the button.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3 * 1000);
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
	class CooPartnersAdapter extends BaseAdapter {
		private Context context;
		private List<CooPartnersEntity> data1;
		private LayoutInflater inflater;

		public CooPartnersAdapter(Context context, List<CooPartnersEntity> data1) {
			this.context = context;
			this.data1 = data1;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		@Override
		public Object getItem(int position) {
			return data1.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through convertView. Each bind sets the image URL, the title and the
		 * digit-converted summary, and replaces the click listener so a reused row opens the
		 * detail for its current entry's articleID.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CooPartnersActivity.this).inflate(
						R.layout.coopartners_list_item, null);
			}
			final CooPartnersEntity row = data1.get(position);
			SmartImageView iv = (SmartImageView) convertView
					.findViewById(R.id.coopartners_list_item_imageView);
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.coopartners_list_item_textView1);
			TextView tv2 = (TextView) convertView
					.findViewById(R.id.coopartners_list_item_textView2);
			iv.setImageUrl(row.getImagePath());
			tv1.setText(row.getTitle());
			tv2.setText(StringFilter(row.getSummary()));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CooPartnersActivity.this, CooPartnersDetailActivity.class);
					i.putExtra("articleID", row.getArticleID());
					startActivity(i);
				}
			});
			return convertView;
		}
	}
	private void cooPartners(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(page)).toString()));
		list.add(new BasicNameValuePair("pageSize", new StringBuilder(String.valueOf(pageSize)).toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "http://www.lending.example/mobile/cooPartners.action", entity, null, new JsonHttpResponseHandler() {
			@Override  
            public void onSuccess(int statusCode,JSONObject jo) {                
                if(statusCode==200&&jo!=null){
                	try {
						  if(jo.getInt("code")==200){
							  JSONArray ja = jo.getJSONArray("partnersList");
							  // An empty array adds nothing and leaves pageCount and the footer
							  // unchanged, though the spinner is still hidden.
							  if(ja.length()>0){
								 for (int i = 0; i < ja.length(); i++) {
									 CooPartnersEntity pt_Entity = new CooPartnersEntity();
									 JSONObject bjo = ja.getJSONObject(i);
									 pt_Entity.setArticleID(bjo.getString("articleID"));
									 pt_Entity.setImagePath(bjo.getString("imagePath"));
									 pt_Entity.setSummary(bjo.getString("summary"));
									 pt_Entity.setTitle(bjo.getString("title"));
									 data.add(pt_Entity); 
								 }
								 // pageCount is read after the rows, so if it is missing the rows
								 // are already in data and the catch below refreshes the list.
								 pageCount = jo.getInt("pageCount");
								 adapter.notifyDataSetChanged();
								 loadMoreView.setVisibility(View.VISIBLE);
							  }
                    		  round_progressBar.setVisibility(View.GONE);
                    	  }else{
                    		page--; // 失败的页下次重新加载
                    		func.showAlert(CooPartnersActivity.this, jo.getString("msg"));
                    	  }  
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged(); // 已解析的伙伴照常显示
						round_progressBar.setVisibility(View.GONE);
					}
                }
            }
            
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				page--; // 失败的页下次重新加载
				func.showAlert(CooPartnersActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
        });
	}
	/**
	 * Replaces each ASCII digit with its full-width form, for example "Rate 12%" becomes "Rate
	 * １２%"; other characters pass through unchanged.
	 */
	public static String StringFilter(String str) {
		str = str.replaceAll("1", "１").replaceAll("2", "２").replaceAll("3", "３").replaceAll("4", "４").replaceAll("5", "５").replaceAll("6", "６").replaceAll("7", "７").replaceAll("8", "８").replaceAll("9", "９").replaceAll("0", "０");
		return str;
	}
}
