/*
 * Shows the signed-in user's account and security details from the server, and lets the user
 * change the email address, login password and payment password. onCreate inflates the layout and
 * binds views and click handlers in init, then posts the stored session id to load the details.
 * The "user" shared preferences supply the jsessionId used by every request and captcha load here,
 * plus the avatar location. Each of three "modify" labels toggles a collapsible form between zero
 * height and WRAP_CONTENT, tracked by an int flag; opening the payment-password form also loads a
 * captcha image. Each submit button checks its fields locally before posting a URL-encoded form,
 * and server code 201 always leads to the login prompt.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.jalrera.model.ImageUtils;
import com.jalrera.model.ImageUtils.OnLoadImageListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecuritySettingActivity extends Activity {
	/**
	 * Avatar view, filled in onCreate from the stored headPic location, or from the bundled demo
	 * drawable when none is stored.
	 */
	private ImageView gerenzhongxin_circleImageView1;
	/**
	 * Made visible only after the details request returns code 200, so the details are shown only
	 * once they have been filled in.
	 */
	private ScrollView scrollView1;
	//title
	private TextView title_textView;
	//个人认证信息
	// 个人中心用户名
	private TextView gerenzhongxin_username_textView;
	// 用户名
	private TextView username_textView2;
	// 姓名
	private TextView name_textView2;
	// 证件号码
	private TextView zhengjiannum_textView2;
	// 绑定手机
	private TextView shoujinum_textView2;
	// 邮箱地址
	private TextView youxiangxiugai_textView2;
	// 登录密码
	private TextView denglumima_textView2;
	// 支付密码
	private TextView zhifumima_textView2;
	
	/**
	 * Collapsible email-change form; the youxiangxiugai_tv handler switches its height between 0
	 * and WRAP_CONTENT.
	 */
	private RelativeLayout youxiangxiugai_rl;
	
	private RelativeLayout denglumima_rl;
	
	private RelativeLayout zhifumima_rl;
	
	private TextView youxiangxiugai_tv;
	/**
	 * Open state of the email form: 0 collapsed, 1 expanded. It starts at 0, so the first tap sets
	 * WRAP_CONTENT.
	 */
	private int YOUXIANGXIUGAI_TAG=0;
	private TextView denglumima_tv;
	/**
	 * Same 0/1 open flag for the login-password form held in denglumima_rl.
	 */
	private int DENGLUMIMA_TAG=0;
	private TextView zhifumima_tv;
	/**
	 * Same 0/1 open flag for the payment-password form; changing it to 1 also triggers a captcha
	 * load.
	 */
	private int ZHIFUMIMA_TAG=0;
	
	private EditText yuanyouxiangdizhi_editText;
	private EditText xinyouxiangdizhi_editText;
	private Button fasongyanzhengyoujian_button;
	
	private EditText yuandenglumima_editText;
	private EditText xindenglumima_editText1;
	private EditText xindenglumima_editText2;
	private Button xiugaidenglumima_button;
	
	private EditText yuanzhifumima_editText;
	private EditText xinzhifumima_editText1;
	private EditText xinzhifumima_editText2;
	private Button xiugaizhifumima_button;
	private EditText yanzhengma_editText;
	
	/**
	 * Captcha image for the payment-password change; it is reloaded each time that form opens and
	 * each time the image is tapped.
	 */
	private SmartImageView yanzhengma_imageView;
	/**
	 * Hidden in onFinish of the details request, so it disappears whether that request succeeds or
	 * fails.
	 */
	private ProgressBar round_progressBar;
	private Func func=new Func();
	private AsyncHttpClientModel client=new AsyncHttpClientModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_securitysetting);
		// init must run before securitySetting, since the response callbacks write into view
		// fields that init assigns.
		init();
		securitySetting();
		
		SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		
		// A null bitmap from the loader leaves the avatar unchanged; the demo drawable is used
		// only when no headPic is stored at all.
		if (sp.getString("headPic", null)!=null) {
			ImageUtils.onLoadImage(sp.getString("headPic", null), new OnLoadImageListener() {
				@Override
				public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
					if(bitmap!=null){
						gerenzhongxin_circleImageView1.setImageBitmap(bitmap);
					}
				}
			});
			
		}else {
			gerenzhongxin_circleImageView1.setImageResource(R.drawable.demo);
		}
		
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the captcha bitmap reference so it can be collected; System.gc only hints to the
		// runtime and does not force a collection.
		yanzhengma_imageView.setImageBitmap(null);
		System.gc();
	}
	
	private void init(){
		
		title_textView = (TextView) findViewById(R.id.userinformation_textView);
		gerenzhongxin_username_textView = (TextView) findViewById(R.id.gerenzhongxin_username_textView);
		gerenzhongxin_circleImageView1 = (ImageView) findViewById(R.id.gerenzhongxin_circleImageView1);
		
		youxiangxiugai_rl=(RelativeLayout) findViewById(R.id.youxiangxiugai_relativeLayout2);
		youxiangxiugai_tv=(TextView) findViewById(R.id.youxiangxiugai_xiugai_textView);
		
		denglumima_rl=(RelativeLayout) findViewById(R.id.denglumima_relativeLayout2);
		denglumima_tv=(TextView) findViewById(R.id.denglumima_xiugai_textView);
		
		zhifumima_rl=(RelativeLayout) findViewById(R.id.zhifumima_relativeLayout2);
		zhifumima_tv=(TextView) findViewById(R.id.zhifumima_xiugai_textView);
		
		username_textView2 = (TextView) findViewById(R.id.username_textView2);
		name_textView2 = (TextView) findViewById(R.id.name_textView2);
		zhengjiannum_textView2 = (TextView) findViewById(R.id.zhengjiannum_textView2);
		shoujinum_textView2 = (TextView) findViewById(R.id.shoujinum_textView2);
		youxiangxiugai_textView2 = (TextView) findViewById(R.id.youxiangxiugai_textView2);
		denglumima_textView2 = (TextView) findViewById(R.id.denglumima_textView2);
		zhifumima_textView2 = (TextView) findViewById(R.id.zhifumima_textView2);
		
		yuanyouxiangdizhi_editText=(EditText) findViewById(R.id.yuanyouxiangdizhi_editText);
		xinyouxiangdizhi_editText=(EditText) findViewById(R.id.xinyouxiangdizhi_editText);
		
		yuandenglumima_editText=(EditText) findViewById(R.id.yuandenglumima_editText);
		xindenglumima_editText1=(EditText) findViewById(R.id.xindenglumima_editText1);
		xindenglumima_editText2=(EditText) findViewById(R.id.xindenglumima_editText2);
		
		yuanzhifumima_editText=(EditText) findViewById(R.id.yuanzhifumima_editText);
		xinzhifumima_editText1=(EditText) findViewById(R.id.xinzhifumima_editText1);
		xinzhifumima_editText2=(EditText) findViewById(R.id.xinzhifumima_editText2);
		yanzhengma_editText=(EditText) findViewById(R.id.yanzhengma_editText);
		
		fasongyanzhengyoujian_button=(Button) findViewById(R.id.fasongyanzhengyoujian_button);
		xiugaidenglumima_button=(Button) findViewById(R.id.xiugaidenglumima_button);
		xiugaizhifumima_button=(Button) findViewById(R.id.xiugaizhifumima_button);
		
		yanzhengma_imageView=(SmartImageView) findViewById(R.id.yanzhengma_imageView);
		
		scrollView1=(ScrollView) findViewById(R.id.scrollView1);
		
		round_progressBar=(ProgressBar) findViewById(R.id.round_progressBar);
		
		title_textView.setText(getResources().getString(R.string.anquanshezhi));
		
		youxiangxiugai_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the parent of youxiangxiugai_rl to be a RelativeLayout,
				// because the params type follows the parent; another parent would throw
				// ClassCastException.
				LayoutParams layoutParams=(LayoutParams) youxiangxiugai_rl.getLayoutParams();
				// Toggle: with the flag at 0, the height becomes WRAP_CONTENT and the flag becomes
				// 1; the next tap sets the height to 0 and the flag back to 0.
				if (YOUXIANGXIUGAI_TAG==0) {
					layoutParams.height=LayoutParams.WRAP_CONTENT;
					youxiangxiugai_rl.setLayoutParams(layoutParams);
					YOUXIANGXIUGAI_TAG=1;
				}else {
					layoutParams.height=0;
					youxiangxiugai_rl.setLayoutParams(layoutParams);
					YOUXIANGXIUGAI_TAG=0;
				}
				
			}
		});
		
		denglumima_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutParams layoutParams=(LayoutParams) denglumima_rl.getLayoutParams();
				if (DENGLUMIMA_TAG==0) {
					layoutParams.height=LayoutParams.WRAP_CONTENT;
					denglumima_rl.setLayoutParams(layoutParams);
					DENGLUMIMA_TAG=1;
				}else {
					layoutParams.height=0;
					denglumima_rl.setLayoutParams(layoutParams);
					DENGLUMIMA_TAG=0;
				}
				
			}
		});
		
		zhifumima_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutParams layoutParams=(LayoutParams) zhifumima_rl.getLayoutParams();
				// Read here for the session id that the captcha URL carries.
				SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
				if (ZHIFUMIMA_TAG==0) {
					layoutParams.height=LayoutParams.WRAP_CONTENT;
					zhifumima_rl.setLayoutParams(layoutParams);
					ZHIFUMIMA_TAG=1;
					// The captcha is requested only on expand. Collapsing keeps the last image, so
					// reopening the form fetches a new one.
					ImageUtils.onLoadImage("https://www.lender.example/randomcode.action?jsessionId="+sp.getString("jsessionId", null), new OnLoadImageListener() {
						@Override
						public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
							if (bitmap!=null) {
								yanzhengma_imageView.setImageBitmap(bitmap);
							}
						}
					});
				}else {
					layoutParams.height=0;
					zhifumima_rl.setLayoutParams(layoutParams);
					ZHIFUMIMA_TAG=0;
				}
				
			}
		});
		
		yanzhengma_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
				
				// Clears the old image before the request, so if the new load returns null the
				// view stays empty rather than showing a stale code.
				yanzhengma_imageView.setImageBitmap(null);
				System.gc();
				ImageUtils.onLoadImage("https://www.lender.example/randomcode.action?jsessionId="+sp.getString("jsessionId", null), new OnLoadImageListener() {
					@Override
					public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
						if (bitmap!=null) {
							yanzhengma_imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		
		fasongyanzhengyoujian_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the new-address field is checked and sent; the original-address field plays
				// no part in the request.
				if(!TextUtils.isEmpty(xinyouxiangdizhi_editText.getText())){
					modityEmail();
				}else {
					func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.tishi5));
				}
			}
		});
		
		xiugaidenglumima_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trace: an empty old password gives the tishi3 alert; new entries "abc" and "abd"
				// give mimabuyizhi; modifyPwd runs only when all three fields are filled and the
				// two new entries match exactly, including case.
				if(!TextUtils.isEmpty(yuandenglumima_editText.getText())
						&&!TextUtils.isEmpty(xindenglumima_editText1.getText())
						&&!TextUtils.isEmpty(xindenglumima_editText2.getText())){
					if (xindenglumima_editText1.getText().toString().equals(xindenglumima_editText2.getText().toString())) {
						modifyPwd();
					}else {
						func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.mimabuyizhi));
					}
				}else {
					func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.tishi3));
				}
			}
		});
		
		xiugaizhifumima_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same checks as the login form, except that the captcha field must also be
				// filled, because modifyPayPwd sends it as randomcode.
				if(!TextUtils.isEmpty(yuanzhifumima_editText.getText())
						&&!TextUtils.isEmpty(xinzhifumima_editText1.getText())
						&&!TextUtils.isEmpty(xinzhifumima_editText2.getText())
						&&!TextUtils.isEmpty(yanzhengma_editText.getText())){
					if (xinzhifumima_editText1.getText().toString().equals(xinzhifumima_editText2.getText().toString())) {
						modifyPayPwd();
					}else {
						func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.mimabuyizhi));
					}
				}else {
					func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.tishi3));
				}
			}
		});
	}
	
	
	
	/**
	 * Posts only the session id and fills the detail rows from the returned userDetail object; the
	 * spinner and scroll view depend on this reply.
	 */
	private void securitySetting(){
		SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 form encoding keeps non-ASCII values intact; UTF-8 is always supported, so the
			// catch below is not expected to run.
			entity=new UrlEncodedFormEntity(list,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/securitySetting.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				try {
					// Only HTTP 200 with a non-null body is handled; any other success status
					// leaves the screen unchanged apart from the spinner being hidden.
					if (statusCode==200) {
						if (jo!=null) {
							// Server codes: 200 fills the details, 201 shows the login prompt, and
							// any other code shows the server's msg text.
							if (jo.getInt("code")==200) {
								JSONObject bjo=jo.getJSONObject("userDetail");
								username_textView2.setText(bjo.getString("userName"));
								gerenzhongxin_username_textView.setText(bjo.getString("userName"));
								// This value is overwritten right away by the statusRealname
								// branch: 0 gives weirenzheng, 1 realName, 2 shimingrenzhengzhong,
								// and any other value, for example 3, gives
								// shimingrenzhengweitongguo.
								name_textView2.setText(bjo.getString("realName"));
								if (bjo.getInt("statusRealname")==0) {
									name_textView2.setText(getResources().getString(R.string.weirenzheng));
								}else if (bjo.getInt("statusRealname")==1) {
									name_textView2.setText(bjo.getString("realName"));
								}else if (bjo.getInt("statusRealname")==2) {
									name_textView2.setText(getResources().getString(R.string.shimingrenzhengzhong));
								}else {
									name_textView2.setText(getResources().getString(R.string.shimingrenzhengweitongguo));
								}
								zhengjiannum_textView2.setText(bjo.getString("idcardNum"));
								// Only statusPhone 1 shows the number; any other value shows
								// weirenzheng.
								if (bjo.getInt("statusPhone")==1) {
									shoujinum_textView2.setText(bjo.getString("mobile"));
								}else {
									shoujinum_textView2.setText(getResources().getString(R.string.weirenzheng));
								}
								// Only statusEmail 1 shows the address; any other value shows
								// weibangding.
								if (bjo.getInt("statusEmail")==1) {
									youxiangxiugai_textView2.setText(bjo.getString("email"));
								}else {
									youxiangxiugai_textView2.setText(getResources().getString(R.string.weibangding));
								}
								// statusPassword controls the payment-password row: 1 shows
								// yishezhi, and anything else shows weishezhi.
								if (bjo.getInt("statusPassword")==1) {
									zhifumima_textView2.setText(getResources().getString(R.string.yishezhi));
								}else {
									zhifumima_textView2.setText(getResources().getString(R.string.weishezhi));
								}
								scrollView1.setVisibility(View.VISIBLE);
							}else if (jo.getInt("code")==201) {
								func.showLoginAlert(SecuritySettingActivity.this);
							}else {
								func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
							}
						}
					}
				} catch (JSONException e) {
					// A missing key or wrong type stops the remaining assignments. Rows set before
					// the failure keep their new text, and the scroll view stays hidden.
					e.printStackTrace();
					func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.lianjiechucuo));
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Covers transport errors and unparseable replies. onFinish still runs afterward,
				// so the spinner is hidden.
				func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
			@Override
			public void onFinish() {
				round_progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Posts the session id and the new email address; whatever the server does, it reports back
	 * only through the msg text shown in an alert.
	 */
	private void modityEmail(){
		SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		list.add(new BasicNameValuePair("email",xinyouxiangdizhi_editText.getText().toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity=new UrlEncodedFormEntity(list,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/modityEmail.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// A non-200 HTTP status or a null body produces no message at all.
				if (statusCode==200) {
					if (jo!=null) {
						try {
							if (jo.getInt("code")==200) {
								func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
							}else if (jo.getInt("code")==201) {
								func.showLoginAlert(SecuritySettingActivity.this);
							}else {
								func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
			
		});
	}
	
	/**
	 * Sends the old password and the first new entry. The confirmation entry is used only for the
	 * local match check in init.
	 */
	private void modifyPwd(){
		SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		list.add(new BasicNameValuePair("oldPwd",yuandenglumima_editText.getText().toString()));
		list.add(new BasicNameValuePair("newPwd",xindenglumima_editText1.getText().toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity=new UrlEncodedFormEntity(list,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply is handled like modityEmail's: 200 and other codes show msg, and 201 prompts
		// login.
		client.post(this, "https://www.lender.example/mobile/modifyPwd.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
					if (statusCode==200) {
						if (jo!=null) {
							try {
								if (jo.getInt("code")==200) {
									func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
								}else if (jo.getInt("code")==201) {
									func.showLoginAlert(SecuritySettingActivity.this);
								}else {
									func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
	
	/**
	 * Uses the same oldPwd and newPwd keys as modifyPwd plus randomcode, so the endpoint URL alone
	 * separates a payment-password change from a login-password change.
	 */
	private void modifyPayPwd(){
		SharedPreferences sp=getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		list.add(new BasicNameValuePair("oldPwd",yuanzhifumima_editText.getText().toString()));
		list.add(new BasicNameValuePair("newPwd",xinzhifumima_editText1.getText().toString()));
		list.add(new BasicNameValuePair("randomcode",yanzhengma_editText.getText().toString()));
		Log.d("data", "data:"+yanzhengma_editText.getText().toString());
		UrlEncodedFormEntity entity = null;
		try {
			entity=new UrlEncodedFormEntity(list,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply is handled like the other modify calls. Nothing here reloads the captcha
		// afterward, so a second attempt reuses the current image unless the user taps it.
		client.post(this, "https://www.lender.example/mobile/modifyPayPwd.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
					if (statusCode==200) {
						if (jo!=null) {
							try {
								if (jo.getInt("code")==200) {
									func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
								}else if (jo.getInt("code")==201) {
									func.showLoginAlert(SecuritySettingActivity.this);
								}else {
									func.showAlert(SecuritySettingActivity.this, jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(SecuritySettingActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
}
