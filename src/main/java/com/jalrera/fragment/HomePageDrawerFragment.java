/*
 * Left drawer menu that shows the logged-in user's avatar and name and routes taps to the main
 * pages or to logout. Login state lives in the "user" SharedPreferences, where a loginType of "ok"
 * means logged in. showUser reads that state on every onResume and again after a successful
 * logout, so the header follows changes made elsewhere. Navigation brings an existing page to the
 * front instead of stacking a new one, then closes the drawer. Logout posts the session ID and
 * clears local login data only when the server answers with code 200.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.activity.AboutUsPageActivity;
import com.jalrera.activity.HomePageActivity;
import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.NewsAndTrendsPageActivity;
import com.jalrera.activity.PersonalCenterPageActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.ZaiXianZiXunPageActivity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.jalrera.model.ImageUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 左侧抽屉菜单：用户头像和用户名，首页、新闻动态、个人中心、在线咨询、关于我们、退出登录
 */
public class HomePageDrawerFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ImageView circleImageView1;	//头像
	private TextView username_tv;		//用户名
	private Func func = new Func();
	/**
	 * Async client with a 10-second timeout, used here only by logout.
	 */
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepagdrawer, null);
		circleImageView1 = (ImageView) view.findViewById(R.id.circleImageView1);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		// The six rows share this fragment as their listener; onClick tells them apart by view ID.
		int[] rows = { R.id.drawer_son_shouye_rl, R.id.drawer_son_xinwendongtai_rl, R.id.drawer_son_gerenzhongxin_rl,
				R.id.drawer_son_zaixianzixun_rl, R.id.drawer_son_guanyuwomen_rl, R.id.drawer_son_tuichudenglu_rl };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	/**
	 * 登录后显示头像和用户名
	 */
	private void showUser() {
		SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Resets to the default avatar first, so a previous user's picture does not remain after
		// logout or when no headPic is stored.
		circleImageView1.setImageResource(R.drawable.demo);
		// Any value other than "ok", including a missing key, counts as logged out.
		if (!"ok".equals(sp.getString("loginType", null))) {
			username_tv.setText(getResources().getString(R.string.login));
			return;
		}
		// Falls back to a placeholder text when no userName is stored.
		username_tv.setText(sp.getString("userName", getResources().getString(R.string.weitianjia)));
		if (sp.getString("headPic", null) != null) {
			// Loads on a background thread; on failure the callback gets null and the default
			// avatar stays.
			ImageUtils.onLoadImage(sp.getString("headPic", null), new ImageUtils.OnLoadImageListener() {
				@Override
				public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
					if (bitmap != null) {
						circleImageView1.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawer_son_shouye_rl:
			open(HomePageActivity.class);
			break;
		case R.id.drawer_son_xinwendongtai_rl:
			open(NewsAndTrendsPageActivity.class);
			break;
		case R.id.drawer_son_gerenzhongxin_rl:
			SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			// Personal center needs a login; when logged out, the login page opens instead.
			open("ok".equals(sp.getString("loginType", null)) ? PersonalCenterPageActivity.class : LoginActivity.class);
			break;
		case R.id.drawer_son_zaixianzixun_rl:
			open(ZaiXianZiXunPageActivity.class);
			break;
		case R.id.drawer_son_guanyuwomen_rl:
			open(AboutUsPageActivity.class);
			break;
		case R.id.drawer_son_tuichudenglu_rl:
			logout();
			break;
		default:
			break;
		}
	}

	private void open(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		// REORDER_TO_FRONT moves an already running instance of the page to the top instead of
		// creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		closeDrawer();
	}

	/**
	 * The host activity's layout must contain a DrawerLayout with id drawer_layout.
	 */
	private void closeDrawer() {
		((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
	}

	/**
	 * 退出登录：通知服务器，清除登录信息和自动登录信息
	 */
	private void logout() {
		SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The server identifies the session to end by the stored jsessionId.
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity = null;
		try {
			// Java always supports utf-8, so this catch is not expected to run.
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(getActivity(), "https://www.lender.example/mobile/logout.action", entity, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// isAdded guards against the fragment having been detached while the
						// request was pending, because getActivity and getResources need it
						// attached.
						if (statusCode == 200 && jo != null && isAdded()) {
							try {
								if (jo.getInt("code") == 200) {
									// Clears both the login store and the auto-login store, as
									// Func.showLoginAlert does.
									getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
									getActivity().getSharedPreferences("autoLogin", Context.MODE_PRIVATE).edit().clear().commit();
									// Redraws the header, which now shows the login prompt.
									showUser();
									closeDrawer();
								} else {
									// When the server refuses, local login data stays intact and
									// the server's message is shown.
									func.showAlert(getActivity(), jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (isAdded()) {
							func.showAlert(getActivity(), getResources().getString(R.string.lianjiechucuo));
						}
					}
				});
	}
}
