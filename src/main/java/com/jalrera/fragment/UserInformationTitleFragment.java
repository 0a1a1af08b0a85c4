/*
 * Runs the title bar of the user information screen: the left button closes the host activity, and
 * the right button asks for confirmation in a custom dialog before posting a logout request with
 * the saved session id. A successful reply clears the "user" and "autoLogin" preferences, writes
 * userinformation_type "1" into the "userinformation" preferences, brings
 * PersonalCenterPageActivity forward and finishes the current activity. Any other code shows the
 * server's msg, and a network failure shows the connection-error text.
 */
package com.jalrera.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.activity.PersonalCenterPageActivity;
import com.jalrera.activity.R;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息页面Title
 * */
public class UserInformationTitleFragment extends Fragment{

	private View view; 						//当前Fragment视图
	
	private TextView homePage_tv; 			//首页的文字
	/**
	 * left_ib closes the screen; right_ib starts the logout confirmation.
	 */
	private ImageButton right_ib,left_ib;   //右/左ImageButton
	
	private Func func = new Func();						//工具
	private AsyncHttpClientModel client = new AsyncHttpClientModel();//网络请求框架
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_userinformationtitle, null);
		
		// Needs view assigned first, since it looks up the buttons inside it.
		initView();
		return view;
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		homePage_tv = (TextView) view.findViewById(R.id.homePage_textView);
		left_ib = (ImageButton) view.findViewById(R.id.userinformation_icon_imageButton);
		right_ib = (ImageButton) view.findViewById(R.id.userinformation_user_icon_imageButton);
		left_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		right_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new AlertDialog.Builder(
						getActivity()).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The layout is set after show() so the AlertDialog's own content does not replace
				// it.
				dialog.getWindow().setContentView(R.layout.mydialog2);
				TextView tv = (TextView) dialog.getWindow().findViewById(R.id.textView1);
				tv.setText(getResources().getString(R.string.tishi7));
				dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog; no request is sent.
						dialog.dismiss();
					}
				});
				dialog.getWindow().findViewById(R.id.button_ok_mydialog).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the request so it is not left open when the
						// activity finishes on success.
						dialog.dismiss();
						logout();
					}
				});
			}
		});
	}
	
	private void logout(){
		SharedPreferences sp = this.getActivity().getApplicationContext()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The logout applies to the session whose id is stored in the "user" preferences; a
		// missing id is sent as a null value.
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(getActivity(), "https://www.lender.example/mobile/logout.action", entity, 
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// 页面已离开（碎片已脱离）时不再处理回复
						if (statusCode == 200 && jo != null && isAdded()) {
							try {
								if (jo.getInt("code") == 200) {//退出成功
									SharedPreferences spf = getActivity().getApplicationContext()
											.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
									SharedPreferences sp = getActivity().getApplicationContext()
											.getSharedPreferences("user", Context.MODE_PRIVATE);
									SharedPreferences spd = getActivity().getApplicationContext()
											.getSharedPreferences("userinformation", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sp.edit();
									SharedPreferences.Editor edit2 = spf.edit();
									SharedPreferences.Editor edit3 = spd.edit();
									// "user" and "autoLogin" are emptied completely, while
									// "userinformation" is not cleared and only gains the type
									// key, so its other entries remain.
									edit.clear();
									edit2.clear();
									edit.commit();
									edit2.commit();
									edit3.putString("userinformation_type", "1");//类型1:退出登录
									edit3.commit();
									Intent intent = new Intent(getActivity(), 
											PersonalCenterPageActivity.class);
									// With REORDER_TO_FRONT, an existing
									// PersonalCenterPageActivity in the task is moved to the front
									// instead of a second one being created.
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									getActivity().startActivity(intent);
									// Finishing removes the user information screen so back does
									// not return to it.
									getActivity().finish();
								} else {
									func.showAlert(getActivity(), jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// The error text is read from resources only while attached, since
						// getResources needs a host activity.
						if (isAdded()) {
							func.showAlert(getActivity(), getResources().getString(R.string.lianjiechucuo));
						}
					}
			
		});
	}
}
