/*
 * Shows the same header-and-popup screen as the yilibao page, but for the getYimm endpoint: the
 * title becomes the yimaimai string and the filter label is hidden. Its only popup reuses the
 * yilibao detail layout. A header tap shows huise_rl, requests the content and drops the popup
 * below the header, and any dismissal hides huise_rl again. The icon button opens the drawer from
 * the left.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import org.json.JSONException;
import org.json.JSONObject;

public class YiMaiMaiPageActivity extends Activity {

	private TextView xiangqing_text_textView,yilibaoPage_shaixuan_textView,
			yilibaoPage_yilibao_textView;
	private LinearLayout yilibaopage_head_ll;
	private ProgressBar round_progressBar;
	private ImageButton yilibaoPage_icon_imageButton;
	private DrawerLayout drawerLayout;
	private Button guanbi_button;
	private PopupWindow pwMyPopWindow2;
	private RelativeLayout huise_rl;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yimaimaipage);	

		yilibaoPage_shaixuan_textView = (TextView) findViewById(R.id.yilibaoPage_shaixuan_textView);
		yilibaoPage_yilibao_textView = (TextView) findViewById(R.id.yilibaoPage_yilibao_textView);
		yilibaoPage_icon_imageButton = (ImageButton) findViewById(R.id.yilibaoPage_icon_imageButton);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		huise_rl = (RelativeLayout) findViewById(R.id.huise_bg_rl);
		yilibaopage_head_ll = (LinearLayout) findViewById(R.id.yilibaopage_head_ll);

		// The filter label is hidden because this page builds no sort popup.
		yilibaoPage_shaixuan_textView.setVisibility(View.INVISIBLE);
		yilibaoPage_yilibao_textView.setText(getResources().getString(R.string.yimaimai));
		
		// This must run before the header listener can fire, since that listener reads
		// pwMyPopWindow2.
		initPopupWindow2();
		
		yilibaoPage_icon_imageButton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						drawerLayout.openDrawer(Gravity.LEFT);
					}
				});

		yilibaopage_head_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each opening sends a new request; a tap while the popup is showing dismisses it
				// instead.
				if (!pwMyPopWindow2.isShowing()){
					huise_rl.setVisibility(View.VISIBLE);
					getYimm();
					pwMyPopWindow2.showAsDropDown(yilibaopage_head_ll, 0, 14);
				} else {
					pwMyPopWindow2.dismiss();
				}
			}
		});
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
		// Created without a size, so the width and height set below are needed before showing. The
		// background drawable lets setOutsideTouchable close the popup on an outside touch.
		pwMyPopWindow2 = new PopupWindow(layout);
		pwMyPopWindow2.setFocusable(true);
		pwMyPopWindow2.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				huise_rl.setVisibility(View.INVISIBLE);
			}
		});
		pwMyPopWindow2.setWidth(LayoutParams.FILL_PARENT);
		pwMyPopWindow2.setHeight(LayoutParams.WRAP_CONTENT);
		pwMyPopWindow2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yilibao_popwindow_bg));
		pwMyPopWindow2.setOutsideTouchable(true);
	}

	// 加载详情弹窗内容
		private void getYimm() {

			client.post("http://app.example/mobile/getYimm.action", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jo) {
							if(statusCode==200&&jo!=null){
								try {
									int code=jo.getInt("code");
									if(code==200){
										// The content is shown as received, without the trimming
										// the yilibao page applies, and is prefixed with spaces as
										// an indent.
										xiangqing_text_textView.setText("        "+jo.getString("content"));
										round_progressBar.setVisibility(View.GONE);
									}else{
										func.showAlert(YiMaiMaiPageActivity.this, jo.getString("msg"));
									}
								} catch (JSONException e) {
									// A malformed body, including a non-200 code that has no
									// "msg", is only logged; no alert appears and the progress bar
									// keeps its state.
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							// On failure only an alert is shown; the progress bar's visibility is
							// not changed here.
							func.showAlert(YiMaiMaiPageActivity.this, getResources().getString(R.string.lianjiechucuo));
						}
					});
		}
}
