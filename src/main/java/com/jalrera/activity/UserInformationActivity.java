/*
 * Shows the signed-in user's profile. init loads the avatar from the stored headPic path through
 * ImageUtils, or shows a fixed drawable when no path is stored. getUserInfo then posts the stored
 * session id, and a code-200 reply fills the name, id number, phone and email fields and reveals
 * the scroll view. Code 201 asks the user to log in again, other codes show the server's message,
 * and the spinner hides once the request finishes either way.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.jalrera.model.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationActivity extends Activity {

	private ImageView gerenzhongxin_circleImageView1;
	private TextView title_textView;
	private TextView username_textView2;
	private TextView name_textView2;
	private TextView zhengjiannum_textView2;
	private TextView shoujinum_textView2;
	private TextView youxiangdizhi_textView2;
	private ScrollView scrollView1;
	private SmartImageView erweima_imageView;
	private Func func = new Func();
	private ProgressBar round_progressBar;
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinformation);
		init();
		getUserInfo();
	}

	/**
	 * Views are looked up first because both the avatar callback and the reply handler write into
	 * them.
	 */
	private void init() {
		gerenzhongxin_circleImageView1 = (ImageView) findViewById(R.id.gerenzhongxin_circleImageView1);
		title_textView = (TextView) findViewById(R.id.userinformation_textView);
		username_textView2 = (TextView) findViewById(R.id.username_textView2);
		name_textView2 = (TextView) findViewById(R.id.name_textView2);
		zhengjiannum_textView2 = (TextView) findViewById(R.id.zhengjiannum_textView2);
		shoujinum_textView2 = (TextView) findViewById(R.id.shoujinum_textView2);
		youxiangdizhi_textView2 = (TextView) findViewById(R.id.youxiangdizhi_textView2);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		// The avatar is loaded asynchronously by path; a null bitmap leaves the view as it is,
		// with no fallback image.
		if (sp.getString("headPic", null) != null) {
			ImageUtils.onLoadImage(sp.getString("headPic", null),
					new ImageUtils.OnLoadImageListener() {
						@Override
						public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
							if (bitmap != null) {
								gerenzhongxin_circleImageView1
										.setImageBitmap(bitmap);
							}
						}
					});
		} else {
			gerenzhongxin_circleImageView1.setImageResource(R.drawable.demo);
		}
	}

	/**
	 * The posted form holds only the session id from the "user" preferences, which is null when
	 * none has been saved.
	 */
	private void getUserInfo() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId",sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity=null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/getUserInfo.action",
				entity, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess( int statusCode,JSONObject jo) {
						// Non-200 statuses and null bodies change nothing; the scroll view stays
						// in its layout state and only the spinner hides.
						if (statusCode == HttpStatus.SC_OK && jo != null) {
							try {
								if (jo.getInt("code") == 200) {
									JSONObject bjo = jo.getJSONObject("user");
									username_textView2.setText(bjo
											.getString("userName"));
									name_textView2.setText(bjo
											.getString("realName"));
									zhengjiannum_textView2
											.setText(bjo.getString("idcardNum"));
									shoujinum_textView2.setText(bjo
											.getString("mobile"));
									youxiangdizhi_textView2.setText(bjo
											.getString("email"));
									// Revealed only after every field has been filled, so a
									// JSONException part-way through leaves it as the layout set
									// it.
									scrollView1.setVisibility(View.VISIBLE);
								} else if (jo.getInt("code") == 201) {
									func.showLoginAlert(UserInformationActivity.this);
								} else {
									func.showAlert(UserInformationActivity.this,
											jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(UserInformationActivity.this, getResources()
								.getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						round_progressBar.setVisibility(View.GONE);
					}
				});
	}
}
