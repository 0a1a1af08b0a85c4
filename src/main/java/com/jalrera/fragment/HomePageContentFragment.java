/*
 * Shows the home page grid of four tiles and, on first display, restores a login if needed.
 * onCreateView runs in order: find the tiles, attach their listeners, set a 10-second request
 * timeout, then read two preference files. "user" holds loginType, userName, jsessionId and
 * headPic; "autoLogin" holds the auto flag and password. If loginType is not "ok", either the
 * saved credentials are posted to the login service, or "user" is wiped. A successful reply writes
 * the session data back into "user" for other screens to read.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.activity.BorrowingPrefectureActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.YiLiBaoPageActivity;
import com.jalrera.activity.YiMaiMaiPageActivity;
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
 * @Description TODO(首页内容ViewPager的每一个页面设置)
 * @FileName com.jalrera.fragment.HomePageContentFragment.java
 */
public class HomePageContentFragment extends Fragment{
	
	private View view;		//加载布局View
	private AsyncHttpClient client = new AsyncHttpClient();
	private Func func = new Func();	//调用Func类
	
	private int timeout;	//异步网络请求超时时间
	
    private RelativeLayout content_rl1;
    private RelativeLayout content_rl2;
    private RelativeLayout content_rl3;
    private RelativeLayout content_rl4;
	
    private Resources resources;
	private Drawable drawable;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepage_content, null);
		
			//首页内容获取
			initView();
			//首页内容Click事件
			initClick();
			//超时时间设置
			timeout = 10000;
			// AsyncHttpClient takes milliseconds, so 10000 gives 10 seconds. It is set before
			// login() below so the request uses it.
			client.setTimeout(timeout);
			
			//获取自动登陆返回值
			SharedPreferences spf = getActivity().getApplicationContext().getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
			//获取登陆信息
			SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
				//如果当前未登录
				if(!"ok".equals(sp.getString("loginType", null))){
					//自动登陆
					if("auto".equals(spf.getString("auto", null))){
						// Missing values fall back to "0". The userName comes from "user", but the
						// password comes from "autoLogin", which survives the clear below.
						login(sp.getString("userName", "0"), spf.getString("password", "0"));
					//清除登陆信息
					}else{
						SharedPreferences.Editor edit = sp.edit();
						// clear() removes every key in "user", including any stale jsessionId or
						// userName. commit() writes it synchronously before the view is returned.
						edit.clear();
						edit.commit();
					}
				}
		return view;
	}
	
	/**
	 * 登录
	 */
	private void login(String userName,String password){
		// Sends userName and password as a UTF-8 form body. UTF-8 is a charset every Java platform
		// must support, so the catch branch is not expected to run.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName",userName));
		params.add(new BasicNameValuePair("password", password));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The null content-type argument leaves the header to the form entity. Callbacks arrive
		// later on the main thread, possibly after this fragment has been removed.
		client.post(getActivity(), "https://www.app.example/mobile/login.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				/* 判断返回状态是否为200（首页已离开时不再处理） */
				if (statusCode == 200 && isAdded()) {
					try {
						/* 判断返回的code，如果是200则表示登陆成功，否则失败 */
						if (jo.getInt("code") == 200) {
							// This is the same "user" file read in onCreateView. Preference files
							// are keyed by name per application, so application and activity
							// contexts share it.
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("jsessionId", jo.getString("jsessionId"));
							// headPic and userName are read from the nested "User" object. If it
							// or a key is missing, JSONException is thrown before commit(), so
							// none of the puts are saved.
							edit.putString("headPic", jo.getJSONObject("User").getString("headPic"));
							edit.putString("userName", jo.getJSONObject("User").getString("userName"));
							edit.putString("loginType", "ok");
							edit.commit();
						}else{
							func.showAlert(getActivity(), jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Covers network errors and timeouts. A fixed connection-error string is shown
				// instead of anything from errorResponse.
				if (isAdded()) {
					func.showAlert(getActivity(), getResources().getString(R.string.lianjiechucuo));
				}
			}
		});
	}
	
	/**
	 * 首页内容初始化
	 */
	private void initView(){
        content_rl1 = (RelativeLayout) view.findViewById(R.id.homepage_relativeLayout2_01);
        content_rl2 = (RelativeLayout) view.findViewById(R.id.homepage_relativeLayout2_02);
        content_rl3 = (RelativeLayout) view.findViewById(R.id.homepage_relativeLayout2_03);
        content_rl4 = (RelativeLayout) view.findViewById(R.id.homepage_relativeLayout2_04);
		
	}
	
	/**
	 * 首页内容Click事件
	 */
	private void initClick(){
		content_rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//控制按钮按下颜色
				resources = getActivity().getApplicationContext().getResources();
				drawable = resources.getDrawable(R.drawable.homepage_content_bg1_02);
				v.setBackgroundDrawable(drawable);
				Intent i = new Intent(getActivity(), YiLiBaoPageActivity.class);
				startActivity(i);
			}
		});
		
		content_rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tile 2 opens no page and only shows a notice from the string resource.
				func.showAlert(getActivity(), getResources().getString(R.string.jingqingqidai));
			}
		});
		
		content_rl3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//控制按钮按下颜色
				resources = getActivity().getApplicationContext().getResources();
				drawable = resources.getDrawable(R.drawable.homepage_content_bg3_02);
				v.setBackgroundDrawable(drawable);
				Intent i = new Intent(getActivity(), YiMaiMaiPageActivity.class);
				startActivity(i);
			}
		});
		
		content_rl4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//控制按钮按下颜色
				resources = getActivity().getApplicationContext().getResources();
				drawable = resources.getDrawable(R.drawable.homepage_content_bg4_02);
				v.setBackgroundDrawable(drawable);
				// startActivity here is the fragment's own method. It launches through the host
				// activity.
				Intent i = new Intent(getActivity(), BorrowingPrefectureActivity.class);
				startActivity(i);
			}
		});
	}

}
