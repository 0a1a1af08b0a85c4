/*
 * Shows the signed-in user's investment records as an expandable list, fetched page by page from
 * the server. getinvestList posts the session id, page, page size and a paid-status filter, then
 * appends each returned record to the shared parents and childs lists that back the adapter.
 * Scrolling to the footer at rest requests the next page while page is below pageCount; otherwise
 * the footer says there is no more data and hides its button three seconds later. Picking a popup
 * entry sets type, resets paging, clears both lists and fetches page 1 again.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiRecordActivity extends Activity implements AbsListView.OnScrollListener {

	private TextView title_textView;
	private TextView shaixuan_textView;
	private ExpandableListView eListView;
	private SimpleExpandableListAdapter adapter;
	private ProgressBar round_progressBar;
	private RelativeLayout huise_rl;
	private int NUM_OF_VISIBLE_LIST_ROWS = 2;
	private int type = 2;// 刷选项目，有三种状态，状态0 刷选待收回款，状态1刷选已收回款，状态2刷选全部
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	/**
	 * The 1-based page to request; loadData raises it before each further request and the error
	 * paths lower it again.
	 */
	private int page = 1;
	/**
	 * Starts at 1, meaning no further pages, until a successful reply sets it from the server's
	 * pageCount.
	 */
	private int pageCount = 1;
	private int pageSize = 7;
	private PopupWindow pwMyPopWindow;
	private ListView shaixuanPopupLV;
	private List<Map<String, String>> moreList;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Runs on the main thread, so the sleeping thread in onScrollStateChanged posts an empty
	 * message here instead of touching the button itself; any message hides the button.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadMoreButton.setVisibility(View.GONE);
		}
	};
	/**
	 * The adapter's backing lists: entry i of parents and entry i of childs describe the same
	 * record, and each group in childs holds exactly one child map.
	 */
	private List<Map<String, String>> parents = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_touzirecord);
		init();
		initData();
		initPopupWindow();
		shaixuan_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwMyPopWindow.isShowing()) {
					huise_rl.setVisibility(View.GONE);
					pwMyPopWindow.dismiss();// 关闭

				} else {
					huise_rl.setVisibility(View.VISIBLE);
					pwMyPopWindow.showAsDropDown(shaixuan_textView, -100, 0);
				}
			}
		});
	}

	/**
	 * Starts the first request before building the adapter; the reply fills parents and childs and
	 * then calls notifyDataSetChanged on the adapter field, which is assigned as soon as this
	 * method returns.
	 */
	private void initAdapter() {
		getinvestList();
		adapter = new SimpleExpandableListAdapter(
				this,
				parents,
				R.layout.rechargerecord_elist_pitem,
				new String[] { "caption", "interest", "investTime" },
				new int[] { R.id.pitem_chongzhifangshi_textView,
						R.id.pitem_chongzhijine_textView,
						R.id.pitem_chongzhishijian_textView },

				childs,
				R.layout.rechargerecord_elist_item,
				new String[] { "benjin", "interest", "qishu", "termTime",
						"isPaid" },
				new int[] { R.id.item_daozhangjine_textView,
						R.id.item_zhanghuyue_textView,
						R.id.item_chongzhiqudao_textView,
						R.id.item_chongzhishijian_textView,
						R.id.item_chongzhizhuangtai_textView });
	}

	/**
	 * Advances to the next page and appends it; the new rows are added to the existing lists, not
	 * put in place of them.
	 */
	private void loadData() {
		page++;
		getinvestList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible row 3 with 5 rows on screen gives 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits one past the last flat row, expanded children included. Example: 7
		// collapsed groups put the footer at 7.
		int itemsLastIndex = eListView.getCount() - 2; // 数据集最后一项的平面索引
		int lastIndex = itemsLastIndex + 1;
		// Only a scroll that comes to rest with the footer as the last visible row triggers
		// loading.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (page < pageCount) {
				// Collapsing every group brings the flat list back to one row per group, so the
				// footer position computed above stays in step with the group count.
				for (int i = 0; i < parents.size(); i++) {
					eListView.collapseGroup(i);
				}
				loadData();
				// visibleLastIndex - visibleItemCount + 1 is the first visible row, so the list
				// stays where it was; e.g. 7 - 5 + 1 = 3.
				eListView.setSelection(visibleLastIndex - visibleItemCount + 1);
				loadMoreButton.setText(getResources().getString(
						R.string.jiazaigengduo));
			} else {
				loadMoreButton.setText(getResources().getString(
						R.string.yiwugengduoshuju));
				// Sleeps off the main thread, then lets handler hide the button after the "no more
				// data" text has been visible for three seconds.
				new Thread() {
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

	private void init() {
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		shaixuan_textView = (TextView) findViewById(R.id.detailstitle_shaixuan_textView);
		eListView = (ExpandableListView) findViewById(R.id.rechargerecord_expandableListView1);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		huise_rl = (RelativeLayout) findViewById(R.id.huise_bg_rl);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// The footer is added before setAdapter so the list wraps the adapter with footer support.
		eListView.addFooterView(loadMoreView);
		// Hidden until the first reply arrives, whether or not that reply contains records.
		loadMoreView.setVisibility(View.INVISIBLE);
		initAdapter();
		eListView.setAdapter(adapter);
		eListView.setOnScrollListener(this);
		eListView.setGroupIndicator(null);
		title_textView.setText(getResources().getString(R.string.touzijilu));
		shaixuan_textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the form from the session id stored in the "user" preferences (null if none is saved)
	 * plus paging and filter values, and posts it asynchronously; the callbacks change the shared
	 * lists, page, pageCount and the footer.
	 */
	private void getinvestList() {
		SharedPreferences sp = this.getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId",
				null)));
		list.add(new BasicNameValuePair("page", page + ""));
		list.add(new BasicNameValuePair("pageSize", pageSize + ""));
		// type 0 and 1 send isPaid with that value; any other type, including the starting value
		// 2, sends isPaid2=2.
		if (type == 0) {
			list.add(new BasicNameValuePair("isPaid", 0 + ""));
		} else if (type == 1) {
			list.add(new BasicNameValuePair("isPaid", 1 + ""));
		} else {
			list.add(new BasicNameValuePair("isPaid2", 2 + ""));
		}
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A reply for a filter that is no longer chosen is dropped.
		final int requestType = type;
		client.post(this, "https://www.lender.example/mobile/investList.action",
				entity, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						try {
							// Non-200 statuses, null bodies and replies for an earlier filter are
							// ignored, apart from the progress bar that onFinish still hides.
							if (statusCode == HttpStatus.SC_OK && jo != null && requestType == type) {
								if (jo.getInt("code") == 200) {
									JSONArray ja = jo.getJSONArray("investList");
									// An empty investList on a code-200 reply adds no rows and
									// only sets the footer text to the no-data string.
									if (ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject bjo = ja.getJSONObject(i);
											Map<String, String> p = new HashMap<String, String>();
											p.put("caption",
													bjo.getString("caption"));
											p.put("interest",
													"+"
															+ bjo.getString("interest"));
											p.put("investTime",
													bjo.getString("investTime"));
											// Each record becomes one group row (caption,
											// "+"-prefixed interest, invest time) and one child
											// row with labelled amount, interest, term
											// "temp/tempTotal", due date and paid state.
											parents.add(p);
											List<Map<String, String>> group = new ArrayList<Map<String, String>>();
											Map<String, String> group_child = new HashMap<String, String>();
											group_child
													.put("benjin",
															getResources()
																	.getString(
																			R.string.benjin)
																	+ bjo.getString("amount"));
											group_child
													.put("interest",
															getResources()
																	.getString(
																			R.string.lixi)
																	+ "+"
																	+ bjo.getString("interest"));
											group_child
													.put("qishu",
															getResources()
																	.getString(
																			R.string.qishu)
																	+ bjo.getString("temp")
																	+ "/"
																	+ bjo.getString("tempTotal"));
											group_child
													.put("termTime",
															getResources()
																	.getString(
																			R.string.yingshouriqi)
																	+ bjo.getString("termTime"));
											// Only "0" counts as unpaid; any other isPaid value is
											// shown with the yishou text.
											if (bjo.getString("isPaid").equals(
													"0")) {
												group_child
														.put("isPaid",
																getResources()
																		.getString(
																				R.string.daishou));

											} else {
												group_child
														.put("isPaid",
																getResources()
																		.getString(
																				R.string.yishou));
											}
											group.add(group_child);
											childs.add(group);
											// Read from the top-level reply, so every record of a
											// page writes the same count.
											pageCount = jo.getInt("pageCount");
										}
									} else {
										loadMoreButton
												.setText(getResources()
														.getString(
																R.string.wushuju));
									}
									loadMoreView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(TouZiRecordActivity.this);
								} else {
									page--; // The failed page is asked for again on the next scroll.
									func.showAlert(TouZiRecordActivity.this,
											jo.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						page--; // The failed page is asked for again on the next scroll.
						func.showAlert(
								TouZiRecordActivity.this,
								getResources().getString(
										R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						// Called after success or failure, so the spinner hides whatever the
						// outcome.
						round_progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The share_key text of these two entries is compared in onItemClick, so a change to a label
	 * here must also be made there.
	 */
	private void initData() {
		moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "已收款明细");
		moreList.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("share_key", "待收款明细");
		moreList.add(map1);
	}

	// 筛选弹出框
	private void initPopupWindow() {
		View layout = ((LayoutInflater) TouZiRecordActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.shaixuan_touzijilul_popupwindow, null);
		shaixuanPopupLV = (ListView) layout.findViewById(R.id.lv_popup_shaixuan);
		// Focusable, outside-touchable and given a background below, so a tap outside dismisses
		// the popup, and onDismiss then hides the grey overlay.
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		SimpleAdapter adapter = new SimpleAdapter(this, moreList,
				R.layout.shaixuan_list_item_popupwindow,
				new String[] { "share_key", }, new int[] {
						R.id.shuaixuan_tv_list_item, });
		pwMyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				huise_rl.setVisibility(View.GONE);
			}
		});
		shaixuanPopupLV.setAdapter(adapter);
		shaixuanPopupLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Paging restarts at page 1 for the new filter; pageCount keeps its old value
				// until the reply arrives.
				visibleLastIndex = 0;
				page = 1;
				// The first entry selects type 1 and the other selects type 0; type 2 cannot be
				// chosen again from the popup.
				if (moreList.get(position).get("share_key").equals("已收款明细")) {
					type = 1;
					parents.clear();
					childs.clear();
					getinvestList();
				} else {
					type = 0;
					parents.clear();
					childs.clear();
					getinvestList();
				}
				// The list must hear of the cleared rows before it scrolls or lays out again.
				TouZiRecordActivity.this.adapter.notifyDataSetChanged();
				pwMyPopWindow.dismiss();

			}
		});
		// Measuring with unspecified specs gives the list's natural width, which is then used as
		// the popup's width.
		shaixuanPopupLV.measure(0, 0);
		pwMyPopWindow.setWidth(shaixuanPopupLV.getMeasuredWidth());
		pwMyPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.touzirecord_shaixuan_bg));
		pwMyPopWindow.setOutsideTouchable(true);
	}

}
