/*
 * Shows the user's transaction records as a paged expandable list: each group row shows logName,
 * amount and createTime, and its single child shows the info text. accountList posts the session
 * id, page and page size. For each record it appends one header map and one one-item child list,
 * then refreshes the adapter. Stopping a scroll on the footer advances page and fetches the next
 * page until pageCount is reached, after which the load-more button is hidden after a delay.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYiRecordActivity extends Activity implements OnScrollListener {
	private SimpleExpandableListAdapter adapter;
	private ExpandableListView eListView;
	/**
	 * Header maps and their child lists are appended in step, so index i in both belongs to the
	 * same record; the adapter is built on these same list objects.
	 */
	List<Map<String, String>> parents = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	private TextView title_textView;

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * 1-based page last requested; a failed request decrements it so the same page is asked for
	 * again.
	 */
	private int page = 1; // 页数
	/**
	 * Starts at 1, so before the first response page < pageCount is false and reaching the footer
	 * only shows the no-more text.
	 */
	private int pageCount = 1; // 页码总数
	private int pageSize = 7; // 每页条数
	private int visibleItemCount;
	private Button loadMoreButton;
	private View loadMoreView;
	private Func func = new Func();

	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private ProgressBar round_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_jiaoyirecord);
		init();

	}

	private void init() {
		// 初始化顶部标题控件
		title_textView = (TextView) this
				.findViewById(R.id.detailstitle_textView);
		// 初始化展开列表控件
		eListView = (ExpandableListView) this
				.findViewById(R.id.jiaoyirecord_expandableListView1);
		// 圈圈
		round_progressBar = (ProgressBar) this
				.findViewById(R.id.round_progressBar);

		// 初始化更多控件
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);

		// 添加底部视图注意要在setAdapter前调用
		eListView.addFooterView(loadMoreView);
		// hide的作用是既能实现跟gone一样的不显示,还保留其位置
		loadMoreView.setVisibility(View.INVISIBLE);

		// Starts the first request, then builds the adapter, which has to exist before setAdapter
		// below.
		initAdapter();
		// 设置adapter
		eListView.setAdapter(adapter);

		// 设置监听
		eListView.setOnScrollListener(this);

		// 设置不显示组指示图标
		eListView.setGroupIndicator(null);

		title_textView.setText(getResources().getString(R.string.jiaoyijilu));
	}

	private void initAdapter() {
		accountList();

		// Keys map by position onto view ids: logName, amount and createTime fill the three group
		// text views, and info fills the child text view.
		adapter = new SimpleExpandableListAdapter(this, parents,
				R.layout.rechargerecord_elist_pitem, // 组布局
				new String[] { "logName", "amount", "createTime" }, // 组对应的键
				new int[] { R.id.pitem_chongzhifangshi_textView,
						R.id.pitem_chongzhijine_textView,
						R.id.pitem_chongzhishijian_textView }, // 组布局对应的控件id
				childs, R.layout.jiaoyirecord_elist_item, // 子视图
				new String[] { "info" }, // 子视图对应的键
				new int[] { R.id.item_jiaoyirecord_textView }); // 子视图布局id
	}

	private void loadData() {
		page++;

		accountList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: firstVisibleItem 4 with 6 visible rows gives 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = eListView.getCount() - 2; // 数据集最后一项的平面索引（含展开的子项）
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项;
		// Acts when scrolling stops with the footer as the bottom row; getCount includes the
		// footer, so lastIndex is the footer's flat position.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {

			if (page < pageCount) {
				// 清除展开列表
				for (int i = 0; i < parents.size(); i++) {
					eListView.collapseGroup(i);
				}

				// Only starts the request; setSelection below restores the old first visible row,
				// visibleLastIndex - visibleItemCount + 1 (9 - 6 + 1 = 4).
				loadData();

				// 重新调整展开列表的位置，使加载的时候更新后的ListView下拉不变
				eListView.setSelection(visibleLastIndex - visibleItemCount + 1);

				loadMoreButton.setText(getResources().getString(
						R.string.jiazaigengduo));
			} else {
				loadMoreButton.setText(getResources().getString(
						R.string.yiwugengduoshuju));
				// The thread just waits 3000 ms and posts to handler, which was created on the
				// main thread and hides the button there.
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

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			loadMoreButton.setVisibility(View.GONE);
		}

	};

	private void accountList() {
		SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId",
				null)));
		list.add(new BasicNameValuePair("page", page + ""));
		list.add(new BasicNameValuePair("pageSize", pageSize + ""));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(this,
				"https://www.lending-app.example/mobile/accountList.action", entity,
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {

						try {
							// Status and body are checked inside the try, so a malformed body ends
							// in the JSONException handler.
							if (statusCode == 200 && jo != null) {
								if (jo.getInt("code") == 200) {
									// 更新数据
									JSONArray ja = jo
											.getJSONArray("accountList");
									// An empty accountList keeps pageCount as it was and sets the
									// no-data text, but the footer is still shown below.
									if (ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject bjo = ja.getJSONObject(i);
											// 解析Map对象
											Map<String, String> p = new HashMap<String, String>();
											p.put("logName",
													bjo.getString("logName"));
											p.put("amount",
													bjo.getString("amount"));
											p.put("createTime",
													bjo.getString("createTime"));
											parents.add(p);

											List<Map<String, String>> group = new ArrayList<Map<String, String>>();
											Map<String, String> group_child = new HashMap<String, String>();
											group_child.put("info",
													bjo.getString("info"));
											group.add(group_child);
											// Each record's info becomes its only child, so every
											// group expands to one row.
											childs.add(group);
										}
										// Updated on each page; onScrollStateChanged compares page
										// with it before requesting more.
										pageCount = jo.getInt("pageCount");
									} else {
										loadMoreButton.setText(getResources()
												.getString(R.string.wushuju));// 无
									}
									loadMoreView.setVisibility(View.VISIBLE);
									// 更新视图
									adapter.notifyDataSetChanged();
								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(JiaoYiRecordActivity.this);
								} else {
									page--; // 失败的页下次重新加载
									func.showAlert(JiaoYiRecordActivity.this,
											jo.getString("msg"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						page--; // 失败的页下次重新加载
						func.showAlert(JiaoYiRecordActivity.this,
								getResources().getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						// Runs after either outcome, so the spinner is hidden on success and on
						// failure.
						round_progressBar.setVisibility(View.GONE);
					}
				});
	}
}
