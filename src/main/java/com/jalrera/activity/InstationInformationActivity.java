/*
 * Shows the user's in-site messages as a paged expandable list, where each group row is a message
 * header and its single child is the message body rendered as HTML. messageList posts the session
 * id, page and page size. It appends each header to parents, puts an empty placeholder at the same
 * index in childs, and calls messageDetail for each header to fill that placeholder and refresh
 * the adapter. Stopping a scroll on the footer advances page and fetches the next batch. A
 * confirmed long press on a body calls deleteMessage, which empties both lists and reloads page 1.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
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

/**
 * Implements OnScrollListener itself, so the list's scroll callbacks feed visibleLastIndex and
 * trigger paging.
 */
public class InstationInformationActivity extends Activity implements
		OnScrollListener {
	private MyExpandableListAdapter adapter;
	private ExpandableListView eListView;
	/**
	 * Message headers, one map per message with keys senderName, sendTime, subject, isRead and
	 * messageId; the adapter is handed this same list object, so appends show up once
	 * notifyDataSetChanged is called.
	 */
	private List<Map<String, String>> parents;
	/**
	 * Child lists indexed like parents: empty until that message's detail arrives, then a one-item
	 * list holding content and messageId.
	 */
	private List<List<Map<String, String>>> childs;
	private TextView title_textView;
	/**
	 * Flat position of the lowest row on screen, counting expanded children and the footer;
	 * compared with the footer's position to detect the end of the list.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * 1-based page last requested; it is incremented before a request and decremented when that
	 * request fails, so the same page is asked for again.
	 */
	private int page = 1; // 页数
	/**
	 * Stays 0 until the first list response sets it, so before then page < pageCount is false and
	 * reaching the footer only shows the no-more text.
	 */
	private int pageCount; // 页码总数
	private int pageSize = 7; // 每页条数
	/**
	 * Visible row count from the latest onScroll, used to restore the first visible position after
	 * loading.
	 */
	private int visibleItemCount;
	private Button loadMoreButton;
	private View loadMoreView;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private ProgressBar round_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_instationinformation);
		initView();

	}

	private void initView() {
		// 初始化顶部标题控件
		title_textView = (TextView) this
				.findViewById(R.id.detailstitle_textView);
		// 初始化展开列表控件
		eListView = (ExpandableListView) this
				.findViewById(R.id.instationinformation_expandableListView1);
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

		// Starts the first page request and builds the adapter; it has to run before setAdapter,
		// which needs adapter set.
		initAdapter();
		// 设置adapter
		eListView.setAdapter(adapter);

		// 设置监听
		eListView.setOnScrollListener(this);

		// 设置不显示组指示图标
		eListView.setGroupIndicator(null);

		title_textView.setText(getResources().getString(R.string.zhanneixiaoxi));
	}

	private void initAdapter() {
		// Fresh lists are created here and passed to the adapter below, so the adapter and the
		// response callbacks work on the same objects.
		parents = new ArrayList<Map<String, String>>();
		childs = new ArrayList<List<Map<String, String>>>();

		// 发送消息
		messageList();

		// The request completes later through its callbacks, so the adapter exists before any
		// response adds rows.
		adapter = new MyExpandableListAdapter(parents, childs);
	}

	private void loadData() {
		// Advances to the next page first, because messageList reads page when building its form.
		page++;

		messageList();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: firstVisibleItem 3 with 5 visible rows gives 7, the flat index of the lowest
		// visible row.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = eListView.getCount() - 2; // 数据集最后一项的平面索引（含展开的子项）
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项;
		// Acts only once scrolling stops with the footer as the bottom row. Example: 7 collapsed
		// groups plus the footer give getCount 8, so lastIndex is 7.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {

			if (page < pageCount) {
				// 清除展开列表
				for (int i = 0; i < parents.size(); i++) {
					// Every group is collapsed before the next page arrives, so the flat row count
					// drops back to one row per message plus the footer.
					eListView.collapseGroup(i);
				}
				// loadData only starts the request and returns; the setSelection below moves to
				// visibleLastIndex - visibleItemCount + 1, the old first visible row (7 - 5 + 1 =
				// 3), so the view keeps its place.
				loadData();

				// 重新调整展开列表的位置，使加载的时候更新后的ListView下拉不变
				eListView.setSelection(visibleLastIndex - visibleItemCount + 1);

				loadMoreButton.setText(getResources().getString(
						R.string.jiazaigengduo));

			} else {
				// No further page: show the no-more text now and hide the button after a delay.
				loadMoreButton.setText(getResources().getString(
						R.string.yiwugengduoshuju));
				// The background thread only sleeps 3000 ms and posts an empty message; the view
				// change itself runs in handler on the main thread, since views may only be
				// touched there.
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
	 * Created during construction on the main thread, so handleMessage runs there; any message it
	 * receives hides the load-more button.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			loadMoreButton.setVisibility(View.GONE);
		}

	};

	// 发送消息列表请求
	private void messageList() {
		// The session id is read from the private "user" preferences on each request; a missing
		// key gives null.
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
				"https://www.lending-app.example/mobile/messageList.action", entity,
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// Non-200 statuses and null bodies are ignored; otherwise the code field
						// inside the JSON chooses the branch.
						if (statusCode == 200 && jo != null) {
							try {
								// Code 200 is success, 201 opens the login prompt, and any other
								// code shows msg and rolls page back.
								if (jo.getInt("code") == 200) {
									JSONArray ja = jo
											.getJSONArray("messageList");
									// An empty messageList shows the no-data text on the footer
									// and leaves pageCount unchanged.
									if (ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject bjo = ja.getJSONObject(i);
											Map<String, String> p = new HashMap<String, String>();
											p.put("senderName",
													bjo.getString("senderName"));
											p.put("sendTime",
													bjo.getString("sendTime"));
											p.put("subject",
													bjo.getString("subject"));
											p.put("isRead",
													bjo.getString("isRead"));
											p.put("messageId",
													bjo.getString("messageId"));
											// Header and placeholder are appended together, so
											// index i in parents matches index i in childs.
											parents.add(p);
											// 详情到达前先占位，详情按messageId放回这条消息下
											childs.add(new ArrayList<Map<String, String>>());

											// 启动获取消息详细信息请求
											messageDetail(bjo
													.getString("messageId"));
										}

										// Total page count from the server, which
										// onScrollStateChanged compares with page. The adapter is
										// not notified here; rows redraw when detail responses
										// arrive.
										pageCount = jo.getInt("pageCount");

									} else {
										loadMoreButton.setText(getResources()
												.getString(R.string.wushuju));// 无
										loadMoreView
												.setVisibility(View.VISIBLE);
									}

								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(InstationInformationActivity.this);
								} else {
									page--; // 失败的页下次重新加载
									func.showAlert(
											InstationInformationActivity.this,
											jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						page--; // 失败的页下次重新加载
						func.showAlert(InstationInformationActivity.this,
								getResources().getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						round_progressBar.setVisibility(View.GONE);
					}
				});
	}

	// 发送获取消息详细信息请求
	private void messageDetail(String s) {
		// Sends the same session and paging fields as the list request, plus the messageId of the
		// header whose body is wanted.
		SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId",
				null)));
		list.add(new BasicNameValuePair("messageId", s));
		list.add(new BasicNameValuePair("page", page + ""));
		list.add(new BasicNameValuePair("pageSize", pageSize + ""));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(this,
				"https://www.lending-app.example/mobile/messageDetail.action", entity,
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200 && jo != null) {
							try {
								if (jo.getInt("code") == 200) {
									// The detail carries its own messageId, which is used to find
									// the matching header.
									JSONObject bjo = jo.getJSONObject("message");

									// Each body becomes a one-item child list, so a group expands
									// to one row.
									List<Map<String, String>> group = new ArrayList<Map<String, String>>();
									Map<String, String> group_child = new HashMap<String, String>();
									group_child.put("content",
											bjo.getString("content"));
									group_child.put("messageId",
											bjo.getString("messageId"));
									group.add(group_child);
									// 详情返回的先后不一定与列表顺序相同
									for (int i = 0; i < parents.size(); i++) {
										// The scan covers every header, so duplicate ids all
										// receive this group, and an id matching no header changes
										// nothing.
										if (bjo.getString("messageId").equals(parents.get(i).get("messageId"))) {
											childs.set(i, group);
										}
									}

									// The footer is shown and the list refreshed once per detail
									// response, so rows appear as bodies arrive.
									loadMoreView.setVisibility(View.VISIBLE);
									// notifyDataSetChanged()作用就是通知其绑定的adapter该数据源已经更新，
									// 如果ListView正在显示就会刷新其内容
									adapter.notifyDataSetChanged();

								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(InstationInformationActivity.this);
								} else {
									func.showAlert(
											InstationInformationActivity.this,
											jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// A failed detail only shows an alert; its header keeps the empty
						// placeholder and expands to nothing.
						func.showAlert(InstationInformationActivity.this,
								getResources().getString(R.string.lianjiechucuo));
					}
				});
	}

	/**
	 * Reads the activity's shared parents and childs lists by group index and builds each row from
	 * the map at that index.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private List<Map<String, String>> parents2;
		private List<List<Map<String, String>>> childs2;

		MyExpandableListAdapter(List<Map<String, String>> parents2,
				List<List<Map<String, String>>> childs2) {
			this.parents2 = parents2;
			this.childs2 = childs2;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs2.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns zero for a message whose detail has not arrived, because its child list is
			// still the empty placeholder.
			return childs2.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in and inflates the item layout only
			// otherwise.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(InstationInformationActivity.this);
				convertView = inflater.inflate(
						R.layout.instationinformation_elist_item, null);
			}

			WebView wv = (WebView) convertView
					.findViewById(R.id.item_instationinformation_webView);

			// A transparent colour plus zero background alpha lets the row background show through
			// the WebView.
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

			List<Map<String, String>> group = childs2.get(groupPosition);
			// Final so that the dialog's confirm button can read this message's id later.
			final Map<String, String> group_child = group.get(childPosition);
			// The body is loaded as an HTML string with no base URL, so only the content field is
			// rendered.
			wv.loadDataWithBaseURL(null, group_child.get("content"),
					"text/html", "utf-8", null);

			// Returning true consumes the long press, so no further long-click handling runs.
			wv.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 显示自定义确认对话框
					final Dialog dialog = new AlertDialog.Builder(
							InstationInformationActivity.this).create();

					dialog.show();
					// The custom layout goes into the dialog window after show(); the text and
					// button lookups below search that layout.
					dialog.getWindow().setContentView(R.layout.mydialog2);
					TextView tv = (TextView) dialog.getWindow().findViewById(
							R.id.textView1);
					tv.setText(getResources().getString(
							R.string.tishi6));

					// 取消
					dialog.getWindow()
							.findViewById(R.id.button_back_mydialog)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

					// 确认
					dialog.getWindow().findViewById(R.id.button_ok_mydialog)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// 按确定启动删除请求
									deleteMessage(group_child.get("messageId"));
									// 关闭对话框
									dialog.dismiss();
								}
							});

					return true;
				}
			});

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parents2.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parents2.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// 获得视图
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(InstationInformationActivity.this);
				convertView = inflater.inflate(
						R.layout.instationinformation_elist_pitem, null);
			}

			// 填值
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.elist_pitem_name_textView);
			TextView tv2 = (TextView) convertView
					.findViewById(R.id.elist_pitem_time_textView);
			TextView tv3 = (TextView) convertView
					.findViewById(R.id.elist_pitem_zhuangtai_textView);

			Map<String, String> p = parents2.get(groupPosition);

			tv1.setText(p.get("senderName"));
			tv2.setText(p.get("sendTime"));
			tv3.setText(p.get("subject"));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 删除消息
		private void deleteMessage(String s) {
			// Posts only the session id and messageId, with no paging fields.
			SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("jsessionId", sp.getString(
					"jsessionId", null)));
			list.add(new BasicNameValuePair("messageId", s));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(list, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			client.post(InstationInformationActivity.this,
					"https://www.lending-app.example/mobile/deleteMessage.action",
					entity, null, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jo) {
							if (statusCode == 200 && jo != null) {
								try {
									if (jo.getInt("code") == 200) {
										// 重新加载数据
										parents.clear();
										childs.clear();
										page = 1;
										messageList();
									} else {
										func.showAlert(
												InstationInformationActivity.this,
												jo.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							// A failed delete leaves the list as it is and only shows an alert.
							func.showAlert(InstationInformationActivity.this,
									getResources().getString(
											R.string.lianjiechucuo));
						}
					});

		}
	}
}
