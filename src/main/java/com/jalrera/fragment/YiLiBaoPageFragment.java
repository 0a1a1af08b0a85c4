/*
 * Shows a paged list of lending projects fetched from a server, and loads the next page when the
 * user scrolls the list to its footer. onCreateView builds the list with a footer and starts the
 * first request through initAdapter. onScrollStateChanged calls loadData, which bumps page and
 * posts again through init. init's response handler parses borrowList into entities, appends them
 * to data (the list the adapter also holds), records pageCount and refreshes the list. The inner
 * adapter draws each project with positioned progress indicators and status-dependent text, and
 * opens a details screen on tap.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.activity.ProjectDetailsActivity;
import com.jalrera.activity.R;
import com.jalrera.entity.YiLiBaoProductEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiLiBaoPageFragment extends Fragment implements
		OnScrollListener {
	private View view;
	private List<YiLiBaoProductEntity> data;
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private Func func = new Func();
	private YiLiBaoProductListAdapter adapter;
	private ListView yilibao_listView;
	private ProgressBar round_progressBar;
	/**
	 * Adapter position of the last row on screen, counting the footer; rewritten on every onScroll
	 * and compared in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * 1-based page number sent to the server; raised before each extra request and lowered again
	 * when a request fails, so the same page is asked for next time.
	 */
	private int page = 1;
	private int pageSize = 4;
	/**
	 * Total page count reported by the server; it is 0 until the first successful response, so
	 * before then a scroll to the footer takes the "no more data" branch.
	 */
	private int pageCount;
	private View loadMoreView;
	private Button loadMoreButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yilibaopage, null);
		yilibao_listView = (ListView) view
				.findViewById(R.id.yilibaopage_listview1);
		round_progressBar = (ProgressBar) view
				.findViewById(R.id.round_progressBar);
		loadMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		yilibao_listView.addFooterView(loadMoreView);
		// The footer stays invisible until a page arrives successfully, where the response handler
		// shows it.
		loadMoreView.setVisibility(View.INVISIBLE);
		initAdapter();
		yilibao_listView.setAdapter(adapter);
		yilibao_listView.setOnScrollListener(this);
		return view;
	}

	private void initAdapter() {
		// data must exist before init runs, because the response handler appends to this list; the
		// adapter built next wraps the same list.
		data = new ArrayList<YiLiBaoProductEntity>();
		init();
		adapter = new YiLiBaoProductListAdapter(getActivity(), data);
	}

	/** 加载更多数据 */
	private void loadData() {
		page++;
		init();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: firstVisibleItem 5 and visibleItemCount 4 give visibleLastIndex 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount excludes the footer, so lastIndex is the footer's position; with 8 items the
		// footer sits at 8, and the branch runs only when scrolling stops with the footer as the
		// last visible row.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if(page < pageCount) {
				//加载更多数据
				loadData();
				//设置选中状态
				yilibao_listView.setSelection(visibleLastIndex - visibleItemCount
						+ 1);
				loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
			} else{
				loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
				// A background thread waits 3 seconds and then posts an empty message, so the "no
				// more data" text stays readable before the handler hides the button.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						handler.sendMessage(m);
					}
				}.start();
			}
		}
	}

	/**
	 * Messages arrive here on the thread whose looper the handler was created with, so hiding the
	 * button happens there rather than on the sleeping thread.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadMoreButton.setVisibility(View.GONE);
		}
	};
	
	private void init() {
		// page and pageSize are sent as a UTF-8 URL-encoded form body.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page", new StringBuilder().append(page)
				.toString()));
		list.add(new BasicNameValuePair("pageSize", new StringBuilder().append(
				pageSize).toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(getActivity(),
						"http://www.p2p-lending.example/mobile/borrowList.action",
						entity, null, new JsonHttpResponseHandler() {
							public void onSuccess(int statusCode,
									JSONObject jo) {
								// 页面已离开（碎片已脱离）时不再处理回复
								if (statusCode == 200 && jo != null && isAdded()) {
									try {
										// The body's own code field is checked apart from the HTTP
										// status; any other value rolls page back and shows the
										// server's msg text.
										if(jo.getInt("code") == 200){
											JSONArray ja = (JSONArray) jo.get("borrowList");
											// An empty or absent list still records pageCount and
											// shows the footer below.
											if(ja != null && ja.length() > 0){
												// Every listed key is read with getString, which
												// throws JSONException when a key is missing; that
												// ends the loop, and entries already added remain in
												// data.
												for (int i = 0; i < ja.length(); i++) {
													YiLiBaoProductEntity ylb = new YiLiBaoProductEntity();
													JSONObject obj = ja.getJSONObject(i);
													ylb.setCaption(obj.getString("caption"));
													ylb.setImagePath(obj.getString("imagePath"));
													ylb.setCompanyName(obj.getString("companyName"));
													ylb.setAmountPercent(obj.getString("amountPercent"));
													ylb.setAmount(obj.getString("amount"));
													ylb.setAmountInvest(obj.getString("amountInvest"));
													ylb.setApr(obj.getString("apr"));
													ylb.setInvestMin(obj.getString("investMin"));
													ylb.setInvestMax(obj.getString("investMax"));
													ylb.setDuration(obj.getString("duration"));
													ylb.setBorrowId(obj.getString("borrowId"));
													ylb.setTermName(obj.getString("termName"));
													ylb.setNstatus(obj.getString("nstatus"));
													ylb.setInvestCount(obj.getString("investCount"));
													data.add(ylb);
												}
											}
											pageCount = jo.getInt("pageCount");
											adapter.notifyDataSetChanged();
											loadMoreView.setVisibility(View.VISIBLE);
										}else{
											page--; // 失败的页下次重新加载
											func.showAlert(getActivity(), jo.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										adapter.notifyDataSetChanged(); // 已解析的项目照常显示
									}      
								}
							}

							@Override
							public void onFailure(Throwable e, JSONObject errorResponse) {
								page--; // 失败的页下次重新加载
								if (isAdded()) {
									func.showAlert(getActivity(), getResources().getString(
											R.string.lianjiechucuo));
								}
							}

							@Override
							public void onFinish() {
								// Runs after either outcome, so the spinner is hidden whether the
								// request succeeds or fails.
								round_progressBar.setVisibility(View.GONE);
							}
						});
	}

	/**
	 * Keeps the reference passed in, so entries that init adds to the fragment's data appear here
	 * after notifyDataSetChanged.
	 */
	public class YiLiBaoProductListAdapter extends BaseAdapter {
		private Context context;
		private List<YiLiBaoProductEntity> items;
		private LayoutInflater inflater;

		public YiLiBaoProductListAdapter(Context context,
				List<YiLiBaoProductEntity> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public YiLiBaoProductEntity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; every view below is reset on each bind, so no value from an
			// earlier row is left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.product_list_item, null);
			}

			TextView xiangmumingcheng_textView = (TextView) convertView
					.findViewById(R.id.xiangmumingcheng_textView);
			SmartImageView yangpin_img_imageView = (SmartImageView) convertView
					.findViewById(R.id.yangpin_img_imageView);
			TextView qitoujine_textView1 = (TextView) convertView
					.findViewById(R.id.qitoujine_textView1);
			TextView nianhuashouyilv_textView1 = (TextView) convertView
					.findViewById(R.id.nianhuashouyilv_textView1);

			TextView baolijigou_textView = (TextView) convertView
					.findViewById(R.id.baolijigou_textView);
			TextView xiangmuqixian_textView = (TextView) convertView
					.findViewById(R.id.xiangmuqixian_textView);

			TextView touzijindu_textView2 = (TextView) convertView
					.findViewById(R.id.touzijindu_textView2);
			TextView ketoujine_textView2 = (TextView) convertView
					.findViewById(R.id.ketoujine_textView2);

			final ProgressBar touzijindu_progressBar = (ProgressBar) convertView
					.findViewById(R.id.touzijindud_progressBar);
			final ImageView touzijindud_indicator_imageView = (ImageView) convertView
					.findViewById(R.id.touzijindud_indicator_imageView);
			final ProgressBar ketoujine_progressBar = (ProgressBar) convertView
					.findViewById(R.id.ketoujine_progressBar);
			final ImageView ketoujine_indicator_imageView = (ImageView) convertView
					.findViewById(R.id.ketoujine_indicator_imageView);
			final ImageView huankuanzhong_imageView = (ImageView) convertView
					.findViewById(R.id.huankuanzhong_imageView);

			final YiLiBaoProductEntity row = items.get(position);
			xiangmumingcheng_textView.setText(row.getCaption());
			yangpin_img_imageView.setImageUrl(row.getImagePath());
			qitoujine_textView1.setText(new StringBuilder().append(
					getResources().getString(R.string.RNB_symbol)).append(
					row.getInvestMin()).toString());
			nianhuashouyilv_textView1.setText(new StringBuilder().append(row.getApr()).append(getResources().getString(R.string.PAH_symbol)).toString());

			// The percent string is parsed and truncated for the bar, e.g. "37.5" gives progress
			// 37.
			touzijindu_progressBar.setProgress((int) Double.parseDouble(row.getAmountPercent()));
			ViewTreeObserver vto1 = touzijindu_progressBar.getViewTreeObserver(); 
			// Widths are 0 before layout, so the indicator is placed in a pre-draw callback; a 400
			// px bar at 37.5% gets 150 px of left padding, which moves the indicator to that
			// point.
			vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			
			public boolean onPreDraw() { 
				int width = touzijindu_progressBar.getMeasuredWidth();
				touzijindud_indicator_imageView.setPadding((int) (width * (Double.parseDouble(row.getAmountPercent()) / 100)), 2, 0, 0);
				touzijindu_progressBar.getViewTreeObserver().removeOnPreDrawListener(this); // 每次绑定只定位一次
				return true; 
				} 
			}); 
			touzijindu_textView2.setText(new StringBuilder().append(row.getAmountPercent()).append(getResources().getString(R.string.PAH_symbol)).toString());

			baolijigou_textView.setText(new StringBuilder().append(
					getResources().getString(R.string.baolijigou)).append(
							row.getCompanyName()).toString());
			xiangmuqixian_textView.setText(new StringBuilder().append(
					getResources().getString(R.string.xiangmuqixian)).append(
					row.getDuration()).append(row.getTermName()).toString());

			
			// Status "2" shows the amount still open for investment with no icon, "4" and "5" show
			// their own icon with the investor count, and any other status shows the count with
			// the icon hidden.
			if (row.getNstatus().equals("2")) {
				huankuanzhong_imageView.setVisibility(View.INVISIBLE);
				// Remaining amount is amount minus amountInvest, rounded half-up to 2 places
				// through BigDecimal; 10000 - 3500.456 = 6499.544 shows as 6499.54.
				Double s = Double.parseDouble(row.getAmount())
						- Double.parseDouble(row.getAmountInvest());
				BigDecimal bd = new BigDecimal(s.toString());
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

				ketoujine_textView2.setText(new StringBuilder().append(
						getResources().getString(R.string.RNB_symbol)).append(
						bd.toString()).toString());
			} else if (row.getNstatus().equals("4")) {
				huankuanzhong_imageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.huankuanzhong_icon));
				huankuanzhong_imageView.setVisibility(View.VISIBLE);
				ketoujine_textView2.setText(new StringBuilder().append(
						row.getInvestCount()).append(
						getResources().getString(R.string.rentouzigaixiangmu))
						.toString());
			} else if (row.getNstatus().equals("5")) {
				huankuanzhong_imageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.yihaikuan));
				huankuanzhong_imageView.setVisibility(View.VISIBLE);
				ketoujine_textView2.setText(new StringBuilder().append(
						row.getInvestCount()).append(
						getResources().getString(R.string.rentouzigaixiangmu))
						.toString());
			} else {
				huankuanzhong_imageView.setVisibility(View.INVISIBLE);
				ketoujine_textView2.setText(new StringBuilder().append(
						row.getInvestCount()).append(
						getResources().getString(R.string.rentouzigaixiangmu))
						.toString());
			}

			// Percentage already invested: amount 10000 with 2500 invested leaves 7500, which is
			// 75% remaining, so progress is 100 - 75 = 25.
			int v = (int) (100 - ((Double.parseDouble(row.getAmount()) - Double
					.parseDouble(row.getAmountInvest())) / Double.parseDouble(row
					.getAmount())) * 100);
			ketoujine_progressBar.setProgress(v);

			ViewTreeObserver vto2 = ketoujine_progressBar.getViewTreeObserver(); 
			vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			
			public boolean onPreDraw() { 
				// d is the fraction still open, so 1 - d is the invested fraction; with d = 0.75
				// on a 400 px bar the indicator moves 100 px right.
				Double d = (Double.parseDouble(row.getAmount()) - Double
						.parseDouble(row.getAmountInvest())) / Double.parseDouble(row
						.getAmount());
				
				int width = ketoujine_progressBar.getMeasuredWidth();
				ketoujine_indicator_imageView.setPadding((int) (width * (1 - d)), 2, 0, 0);
				ketoujine_progressBar.getViewTreeObserver().removeOnPreDrawListener(this); // 每次绑定只定位一次
				return true; 
				} 
			}); 
			
			// The details screen receives borrowId and nstatus as string extras from this row's
			// entity.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							ProjectDetailsActivity.class);
					i.putExtra("borrowId", row.getBorrowId());
					i.putExtra("nstatus", row.getNstatus());
					startActivity(i);
				}
			});

			return convertView;
		}

		/**
		 * Appends to the shared list without notifying; the list shows the new item only after
		 * notifyDataSetChanged is called.
		 */
		public void addItem(YiLiBaoProductEntity item) {
			items.add(item);
		}
	}

}
