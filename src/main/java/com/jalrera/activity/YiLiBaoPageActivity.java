/*
 * Shows a screen with a left drawer and a header that opens a full-width detail popup filled from
 * the getArtli endpoint. onCreate registers the activity with Func, looks up its views, then
 * builds the sort labels, the sort popup and the detail popup in that order, because the sort
 * popup's adapter reads moreList. Both popups share huise_rl: opening the detail popup makes it
 * visible, and each popup's dismiss listener hides it. Each header tap that opens the popup sends
 * a fresh request, and its callbacks write into the popup's text and progress views.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YiLiBaoPageActivity extends Activity {

	/**
	 * Sort labels, one single-key map per row under "share_key", in display order; the adapter and
	 * the click toast both index into it by position.
	 */
	private List<Map<String, String>> moreList;
	private ListView shaixuanPopupLV;
	private TextView textView, textView2,xiangqing_text_textView;
	private LinearLayout yilibaopage_head_ll;
	private ProgressBar round_progressBar;
	private ImageButton yilibaoPage_icon_imageButton;
	private DrawerLayout drawerLayout;
	private Button guanbi_button;
	private PopupWindow pwMyPopWindow, pwMyPopWindow2;
	private RelativeLayout huise_rl;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yilibaopage);	

		// Stores this instance under the key "YiLiBaoPageActivity" in the map returned by
		// Func.getHomePageActivity().
		Func.getHomePageActivity().put("YiLiBaoPageActivity", this);

		yilibaoPage_icon_imageButton = (ImageButton) findViewById(R.id.yilibaoPage_icon_imageButton);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		huise_rl = (RelativeLayout) findViewById(R.id.huise_bg_rl);
		yilibaopage_head_ll = (LinearLayout) findViewById(R.id.yilibaopage_head_ll);
		textView2 = (TextView) findViewById(R.id.yilibaoPage_shaixuan_textView);
		yilibaopage_head_ll = (LinearLayout) findViewById(R.id.yilibaopage_head_ll);

		yilibaoPage_icon_imageButton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						drawerLayout.openDrawer(Gravity.LEFT);
					}
				});

		// initData must run before initPopupWindow, which binds moreList to its adapter, and
		// initPopupWindow2 must run before the header listener can fire, since that listener reads
		// pwMyPopWindow2.
		initData();
		initPopupWindow();
		initPopupWindow2();

		yilibaopage_head_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The header tap toggles the popup. When the popup is closed, the tap shows
				// huise_rl, requests the content and drops the popup 14 pixels below the header.
				// When it is open, the tap dismisses it, and the dismiss listener hides huise_rl.
				if (!pwMyPopWindow2.isShowing()){
					huise_rl.setVisibility(View.VISIBLE);
					getArtli();
					pwMyPopWindow2.showAsDropDown(yilibaopage_head_ll, 0, 14);
				} else {
					pwMyPopWindow2.dismiss();
				}
			}
		});
		textView2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds five rows in a fixed order, with position 0 as the default entry.
	 */
	private void initData() {
		moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "默认排序");
		moreList.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("share_key", "年化率最高");
		moreList.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("share_key", "期限最短");
		moreList.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("share_key", "金额最小");
		moreList.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("share_key", "金额最大");
		moreList.add(map4);
	}

	private void initPopupWindow2() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.yilibao_detail_popupwindow,
				null);
		xiangqing_text_textView = (TextView) layout.findViewById(R.id.xiangqing_text_textView);
		guanbi_button = (Button) layout.findViewById(R.id.guanbi_button);
		round_progressBar = (ProgressBar) layout
				.findViewById(R.id.round_progressBar);
		guanbi_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwMyPopWindow2.dismiss();
				huise_rl.setVisibility(View.INVISIBLE);
			}
		});
		// The popup is created without a size, so setWidth and setHeight below are needed before
		// it can show with nonzero dimensions.
		pwMyPopWindow2 = new PopupWindow(layout);
		pwMyPopWindow2.setFocusable(true);
		// Hides huise_rl on every kind of dismissal: an outside touch, a header re-tap or the
		// close button.
		pwMyPopWindow2.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				huise_rl.setVisibility(View.INVISIBLE);
			}
		});
		pwMyPopWindow2.setWidth(LayoutParams.FILL_PARENT);
		pwMyPopWindow2.setHeight(LayoutParams.WRAP_CONTENT);
		// Giving the popup a background drawable lets setOutsideTouchable close it when the user
		// touches outside it.
		pwMyPopWindow2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yilibao_popwindow_bg));
		pwMyPopWindow2.setOutsideTouchable(true);
	}
	
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.shaixuan_detail_popupwindow,
				null);
		shaixuanPopupLV = (ListView) layout
				.findViewById(R.id.lv_popup_shaixuan);
		pwMyPopWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				huise_rl.setVisibility(View.INVISIBLE);
			}
		});
		SimpleAdapter adapter = new SimpleAdapter(this,
				moreList,
				R.layout.shaixuan_list_item_popupwindow, new String[] {
						"share_key" }, new int[] { R.id.shuaixuan_tv_list_item });
		shaixuanPopupLV.setAdapter(adapter);
		// Selecting a row shows its label as a long toast and closes the popup; the dismiss
		// listener then hides huise_rl.
		shaixuanPopupLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(YiLiBaoPageActivity.this,
						moreList.get(position).get("share_key"),
						Toast.LENGTH_LONG).show();
				pwMyPopWindow.dismiss();
			}
		});
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shaixuan_bg));
		pwMyPopWindow.setOutsideTouchable(true);
	}
	
	// 加载详情弹窗内容
		private void getArtli() {

			client.post("http://app.example/mobile/getArtli.action", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jo) {
							// A reply that is not HTTP 200, or that has no JSON body, is ignored,
							// and the popup text and progress bar keep their current state.
							if(statusCode==200&&jo!=null){
								try {
									int code=jo.getInt("code");
									if(code==200){
										// 去掉首尾的段落标记；短于它们的内容原样显示
										String content = jo.getString("content");
										// Worked cases: a length of 8 is shown whole; a length of
										// 9 gives substring(3, 3), which is empty; a length of 20
										// keeps indices 3 to 13. The leading spaces indent the
										// first line.
										xiangqing_text_textView.setText("        "+(content.length() < 9 ? content : content.substring(3, content.length()-6)));
										round_progressBar.setVisibility(View.GONE);
									}else{
										// If "msg" is missing, this call throws JSONException, so
										// the catch below shows the generic connection-error
										// string instead.
										func.showAlert(YiLiBaoPageActivity.this, jo.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									func.showAlert(YiLiBaoPageActivity.this, getResources().getString(R.string.lianjiechucuo));
								}
							}
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							// A failed request also hides the progress bar, so the spinner does
							// not keep turning behind the alert.
							round_progressBar.setVisibility(View.GONE);
							func.showAlert(YiLiBaoPageActivity.this, getResources().getString(R.string.lianjiechucuo));
						}
					});
		}
}
