/*
 * Signs a user in, either with phone number and password through login(), or with phone number and
 * a requested verification code through getMobileCode() and then mobileLogin(). The click handlers
 * share parity counters (even means off, odd means on) that choose the login mode, the auto-login
 * choice and the eye toggle, and each mode swaps which login button is visible. All requests go
 * through one AsyncHttpClient with a 10-second timeout. A successful login writes the session and
 * user details to the "user" preferences, opens either the project details screen or the home
 * screen, and then finishes this activity.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private TextView title_right, login_zidongdenglu_textView, login_wangjimima_textView; // 右上角 注册按钮
																																												// 自动登录
																																												// 忘记密码按钮
	private EditText passwork_et, login_shouji_editText; // 密码输入框、手机号输入框
	private RelativeLayout suijimima_rl, login_tubiaoxuanze_rl1, login_tubiaoxuanze_rl2; // 随机密码按钮布局
																																												// 自动登录
																																												// 忘记密码按钮
	private ImageView yanjing_iv, suijimima_iv, login_zidongdenglu_imageView, login_wangjimima_imageView; // 眼睛
																																																				// 随机密码图标imageView
																																																				// 自动登录
																																																				// 忘记密码图标
	private Button suijimima_button, login_button, login_button2; // 随机密码按钮
																																// 登录按钮
	private TextView suijimima_tv; // 随机密码文字
	private ImageButton logintitle_icon_imageButton; // 返回键
	private ProgressBar round_progressBar; // 圆形进度条
	/**
	 * Eye toggle counter. It starts even, so the first tap shows the password; each tap adds one,
	 * so the parity alternates between visible and hidden.
	 */
	private int i = 2;
	/**
	 * suijimima_code and zidongdenglu_code are read only by parity. shoujiyanzhengma_code is
	 * compared with exactly 2, and it is volatile because the cooldown thread in getMobileCode
	 * writes it from off the UI thread.
	 */
	private volatile int suijimima_code = 2, zidongdenglu_code = 2, shoujiyanzhengma_code = 2; // 随机密码开关
																																										// 自动登录开关
																																										// 手机验证码定时器开关(注：双数为关，单数为开)
	private AsyncHttpClient client = new AsyncHttpClient(); // AsyncHttp
																													// 请求类对象
	private Func func = new Func(); // Func公用方法
	/**
	 * Connection timeout in milliseconds: 10 * 1000 = 10 seconds, applied to client in onCreate.
	 */
	private int timeout = 10 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_login);
		client.setTimeout(timeout); // 设置连接超时
		SharedPreferences spf = getSharedPreferences("autoLogin",
				Context.MODE_PRIVATE);
		// When an earlier login saved the "auto" marker, a login is sent at once before the views
		// are wired. login() then takes the credentials from preferences, not from the input
		// fields.
		String autoLogin = spf.getString("auto", null);
		if ("auto".equals(autoLogin)) {
			login();
		}
		init();
	}

	// 初始化控件
	private void init() {
		title_right = (TextView) findViewById(R.id.logintitle_zhuce_textView); // 顶部导航右上角按钮(注册)
		passwork_et = (EditText) findViewById(R.id.login_passwork_editText); // 密码/验证码/手机验证码
		login_shouji_editText = (EditText) findViewById(R.id.login_shouji_editText); // 手机号输入框
		suijimima_rl = (RelativeLayout) findViewById(R.id.login_tubiaoxuanze_rl3); // 随机密码按钮布局
		login_tubiaoxuanze_rl1 = (RelativeLayout) findViewById(R.id.login_tubiaoxuanze_rl1); // 自动登录按钮布局
		login_tubiaoxuanze_rl2 = (RelativeLayout) findViewById(R.id.login_tubiaoxuanze_rl2); // 忘记密码按钮布局
		suijimima_button = (Button) findViewById(R.id.login_huoqusuijiyanzhengma_button2); // 随机密码按钮
		suijimima_iv = (ImageView) findViewById(R.id.login_suijimima_imageView); // 随机密码图标
		suijimima_tv = (TextView) findViewById(R.id.login_suijimima_textView); // 随机密码 文字
		yanjing_iv = (ImageView) findViewById(R.id.login_passwork_yanjing_imageView); // 密码眼睛
		login_button = (Button) findViewById(R.id.login_button); // 登录
		login_button2 = (Button) findViewById(R.id.login_button2); // 手机登录
		login_zidongdenglu_imageView = (ImageView) findViewById(R.id.login_zidongdenglu_imageView); // 自动登录按钮
		login_zidongdenglu_textView = (TextView) findViewById(R.id.login_zidongdenglu_textView); // 自动登录 文字
		login_wangjimima_imageView = (ImageView) findViewById(R.id.login_wangjimima_imageView); // 忘记密码按钮
		login_wangjimima_textView = (TextView) findViewById(R.id.login_wangjimima_textView); // 忘记密码按钮
		logintitle_icon_imageButton = (ImageButton) findViewById(R.id.logintitle_icon_imageButton); // 顶部导航返回键
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar); // 圆形进度条

		// 注册点击事件
		title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(i);
			}
		});

		// 返回键 返回到项目详情页或首页
		logintitle_icon_imageButton.setOnClickListener(new OnClickListener() {

			// Back returns to the project details screen only when the caller passed the int extra
			// "ProjectDetailsActivity" equal to 1, and it forwards borrowId and nstatus. Otherwise
			// the home screen is brought forward with REORDER_TO_FRONT, which reuses an existing
			// instance in the task instead of stacking a new one. In both cases this activity
			// finishes.
			@Override
			public void onClick(View v) {
				// 判断是否由项目详情页过来
				if (getIntent().getIntExtra("ProjectDetailsActivity", 0) == 1) {
					// 从项目详情页过来
					Intent i = new Intent(LoginActivity.this,
							ProjectDetailsActivity.class);
					i.putExtra("borrowId",
							getIntent().getStringExtra("borrowId"));
					i.putExtra("nstatus", getIntent().getStringExtra("nstatus"));
					startActivity(i);
				} else {
					// 不是从项目详情页过来
					Intent i = new Intent(LoginActivity.this,
							HomePageActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
				}
				finish();
			}
		});

		// 注册眼睛点击事件（隐藏/显示密码）
		yanjing_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace: i starts at 2, so the first tap takes this branch and shows plain text,
				// and i becomes 3. The second tap takes the else branch and masks the text again.
				if (i % 2 == 0) { // i为双数 显示密码
					passwork_et
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else { // i为单数 不显示密码
					passwork_et
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				i++;
			}
		});

		// 获取手机验证码按钮点击事件
		suijimima_button.setOnClickListener(new OnClickListener() {

			// A code request is sent only when no cooldown is running (value exactly 2) and the
			// phone field is not empty. During the 60-second cooldown that getMobileCode starts, a
			// reminder is shown instead.
			@Override
			public void onClick(View v) {
				// shoujiyanzhengma_code 双数 验证码时间已过 单数 验证码还在验证时间内
				if (shoujiyanzhengma_code == 2) {
					if (!TextUtils.isEmpty(login_shouji_editText.getText())) { // 手机号输入框不为空，发送请求
						getMobileCode();	
					} else { // 手机号输入框内容为空
						// 弹出提示
						func.showAlert(LoginActivity.this, LoginActivity.this.getResources()
								.getString(R.string.shoujihaomatishi));
					}
				} else {
					func.showAlert(LoginActivity.this, LoginActivity.this.getResources()
							.getString(R.string.tishi11));
				}
			}
		});

		// 随机密码按钮 点击事件（登录方式切换，密码登录 / 手机号登录）
		suijimima_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An even value means password mode is current, so this branch switches to code
				// mode. It shows the get-code button and the second login button, hides the eye,
				// and greys the auto-login and forgot-password controls. The else branch restores
				// password mode. The counter is bumped after either branch, so 2 to 3 enters code
				// mode and 3 to 4 returns to password mode.
				if (suijimima_code % 2 == 0) { // suijimima_code双数 为密码登录
					if (zidongdenglu_code % 2 == 0) { // 自动登录双数 未选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon4); // 自动登录图标
					} else { // 自动登录单数 已选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon2); // 自动登录图标
					}

					yanjing_iv.setVisibility(View.INVISIBLE); // 隐藏眼睛
					suijimima_button.setVisibility(View.VISIBLE); // 显示获取手机验证码按钮
					passwork_et.setHint(R.string.shuruyanzhengma); // 输入框显示 输入验证码提示内容
					// While in code mode the typed code is shown in plain text, and the eye is
					// hidden so it cannot mask it.
					passwork_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 输入框显示输入信息，改为输入手机验证码格式
					suijimima_iv.setImageResource(R.drawable.suijimima_icon2); // 随机密码图标再点击时状态
					suijimima_tv.setTextColor(0xfff6b13b); // 随机密码文字颜色
					login_zidongdenglu_textView.setTextColor(0xffd1d1d1); // 自动登录文字颜色
					login_wangjimima_imageView
							.setImageResource(R.drawable.wangjimima_icon2); // 忘记密码图标
					login_wangjimima_textView.setTextColor(0xffd1d1d1); // 忘记密码文字颜色
					login_button.setVisibility(View.INVISIBLE); // 隐藏登录(密码登录)按钮
					login_button2.setVisibility(View.VISIBLE); // 显示登录(手机登录)按钮
				} else { // suijimima_code单数 为手机登录
					// This switch does not change zidongdenglu_code, so the auto-login icon gets
					// back its earlier checked or unchecked look.
					if (zidongdenglu_code % 2 == 0) { // 自动登录双数 未选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon3); // 自动登录图标
					} else { // 自动登录单数 已选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon1); // 自动登录图标
					}

					yanjing_iv.setVisibility(View.VISIBLE); // 显示眼睛
					suijimima_button.setVisibility(View.INVISIBLE); // 隐藏获取手机验证码按钮
					passwork_et.setHint(R.string.mima); // 输入框显示 输入密码提示内容
					passwork_et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 输入框隐藏输入信息，改为输入密码格式
					suijimima_iv.setImageResource(R.drawable.suijibima_icon1); // 随机密码图标再点击时状态
					suijimima_tv.setTextColor(0xffffffff); // 随机密码文字颜色
					login_zidongdenglu_textView.setTextColor(0xffffffff); // 自动登录文字颜色
					login_wangjimima_imageView
							.setImageResource(R.drawable.wangjimima_icon1); // 忘记密码图标
					login_wangjimima_textView.setTextColor(0xffffffff); // 忘记密码文字颜色
					login_button.setVisibility(View.VISIBLE); // 显示登录(密码登录)按钮
					login_button2.setVisibility(View.INVISIBLE); // 隐藏登录(手机登录)按钮
				}
				suijimima_code++;
			}
		});

		// (自动登录按钮) 点击事件
		login_tubiaoxuanze_rl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto-login can be toggled only in password mode. In code mode the counter is
				// left as it is and an alert is shown.
				if (suijimima_code % 2 == 0) { // suijimima_code双数 为密码登录
					if (zidongdenglu_code % 2 == 0) { // 自动登录双数 未选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon1); // 改为选中状态
					} else { // 自动登录单数 已选中
						login_zidongdenglu_imageView
								.setImageResource(R.drawable.zidongdenglu_icon3); 	 		// 改为未选中状态
					}
					// An odd value after the increment means checked. login() reads this parity
					// after a successful response to decide whether to save the auto-login marker.
					zidongdenglu_code++;
				} else { // suijimima_code单数 为手机验证码登录
					func.showAlert(LoginActivity.this, LoginActivity.this.getResources()
							.getString(R.string.wufadianji));
				}
			}
		});

		// 忘记密码按钮点击事件
		login_tubiaoxuanze_rl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password recovery screen opens only in password mode (even suijimima_code).
				// In code mode an alert is shown instead.
				if (suijimima_code % 2 == 0) { // suijimima_code双数 为密码登录
					// 点击之后进入 忘记密码活动页面
					Intent intent = new Intent(LoginActivity.this,
							RetrievePassworkActivity.class);
					startActivity(intent);
				} else {	// 手机验证码登录没有此功能
					func.showAlert(LoginActivity.this, LoginActivity.this.getResources()
							.getString(R.string.wufadianji));
				}
			}
		});

		// 点击登录（密码登录）事件
		login_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until the request's onFinish enables it again, so
				// repeated taps cannot send overlapping logins.
				login_button.setEnabled(false);
				login();
			}
		});

		// 点击登录（手机登录）事件
		login_button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled for the same reason as login_button; mobileLogin's onFinish enables it
				// again.
				login_button2.setEnabled(false);
				mobileLogin();
			}
		});
	}

	/**
	 * 登录 验证
	 */
	private void login() {

		// Credentials come from preferences when the auto marker is set: userName from "user" and
		// password from "autoLogin", each defaulting to "0". Otherwise they come from the two
		// input fields.
		List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
		SharedPreferences spf = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences autoSpf = getSharedPreferences("autoLogin",
				Context.MODE_PRIVATE);
		String autoLogin = autoSpf.getString("auto", null);
		if ("auto".equals(autoLogin)) {
			reqEntity.add(new BasicNameValuePair("userName", spf.getString(
					"userName", "0")));
			reqEntity.add(new BasicNameValuePair("password", autoSpf.getString(
					"password", "0")));
		} else {
			reqEntity.add(new BasicNameValuePair("userName",
					login_shouji_editText.getText().toString()));
			reqEntity
					.add(new BasicNameValuePair("password", passwork_et
							.getText().toString()));
		}
		// UTF-8 support is required on every Java platform, so the catch below is not expected to
		// run. If it did, entity would stay null.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(reqEntity, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// onStart shows the spinner. onFinish hides it and enables login_button again, whether the
		// request succeeded or failed.
		client.post(LoginActivity.this, "https://www.lendhub.example/mobile/login.action", entity, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						round_progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						try {
							// A login counts only when the HTTP status is 200 and the body code is
							// also 200. Any other body code shows the server's msg, and any other
							// HTTP status shows nothing here.
							if (statusCode == 200) {
								if (jo.getInt("code") == 200) {
									// Here the user object is read under the key "User". headPic
									// is written only when it is non-empty, so an earlier stored
									// picture value stays otherwise.
									SharedPreferences sp = getSharedPreferences(
											"user", Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									edit.putString("jsessionId",
											jo.getString("jsessionId"));
									edit.putString("mobile", jo
											.getJSONObject("User").getString(
													"mobile"));
									if (!TextUtils.isEmpty(jo.getJSONObject(
											"User").getString("headPic"))) {
										edit.putString(
												"headPic",
												jo.getJSONObject("User")
														.getString("headPic"));
									}
									edit.putString(
											"userName",
											jo.getJSONObject("User").getString(
													"userName"));
									edit.putString("loginType", "ok");

									SharedPreferences spf = getSharedPreferences(
											"autoLogin", Context.MODE_PRIVATE);
									Editor edit2 = spf.edit();
									// An odd zidongdenglu_code means auto-login is checked, and
									// the marker and the typed password are written only if the
									// marker is not already set. An even value clears the whole
									// "autoLogin" file, removing both the marker and the stored
									// password.
									if (zidongdenglu_code % 2 != 0) {
										String autoLogin = spf.getString(
												"auto", null);
										if (!"auto".equals(autoLogin)) {
											edit2.putString("auto", "auto");
											edit2.putString("password",
													passwork_et.getText()
															.toString());

										}
									} else {
										edit2.clear();
									}
									// Both editors are committed before navigation, so the next
									// screen reads the new session. commit writes synchronously.
									edit.commit();
									edit2.commit();

									// Same destination rule as the back button: return to the
									// project details screen with its borrowId and nstatus when
									// opened from it, otherwise bring the home screen forward.
									if (getIntent().getIntExtra(
											"ProjectDetailsActivity", 0) == 1) {
										Intent i = new Intent(
												LoginActivity.this,
												ProjectDetailsActivity.class);
										i.putExtra(
												"borrowId",
												getIntent().getStringExtra(
														"borrowId"));
										i.putExtra("nstatus", getIntent()
												.getStringExtra("nstatus"));
										startActivity(i);
									} else {
										Intent i = new Intent(
												LoginActivity.this,
												HomePageActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(i);
									}
									finish();
								} else {
									func.showAlert(LoginActivity.this,
												jo.getString("msg"));
								}
							}
						} catch (JSONException e) {
							// A missing key or a wrong value type in the body lands here, and the
							// connection error text is shown instead of signing in.
							e.printStackTrace();
							func.showAlert(LoginActivity.this, LoginActivity.this
									.getResources().getString(R.string.lianjiechucuo));
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// Network errors and responses the handler cannot parse as JSON end here.
						func.showAlert(LoginActivity.this, LoginActivity.this
								.getResources().getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						round_progressBar.setVisibility(View.GONE);
						login_button.setEnabled(true);
					}
				});
	}

	/**
	 * Requests a verification code for the typed phone number with type "1". No spinner is shown
	 * and suijimima_button stays enabled, so repeated requests are held back only by the cooldown
	 * flag.
	 */
	private void getMobileCode() {

		List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
		reqEntity.add(new BasicNameValuePair("mobile", login_shouji_editText
				.getText().toString()));
		reqEntity.add(new BasicNameValuePair("type", "1"));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(reqEntity, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(LoginActivity.this, "https://www.lendhub.example/mobile/getMobileCode.action",
				entity, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200) {
							try {
								// The server's msg is shown for every HTTP 200 response, whether
								// the body code is 200 or not.
								func.showAlert(LoginActivity.this,
										jo.get("msg").toString());
								if (jo.getInt("code") == 200) {
									// The value 3 blocks new requests in suijimima_button's
									// handler. The background thread sleeps 60 * 1000 ms = 60
									// seconds and then writes 2 back; if the sleep is interrupted,
									// the flag is reset at once.
									shoujiyanzhengma_code = 3; // 改变标志
									// 验证码定时器
									new Thread() {
										@Override
										public void run() {
											try {
												Thread.sleep(60 * 1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											shoujiyanzhengma_code = 2; // 改变标志
										}
									}.start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								func.showAlert(LoginActivity.this,
										jo.get("msg").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(LoginActivity.this, LoginActivity.this
								.getResources().getString(R.string.lianjiechucuo));
					}
				});
	}

	/**
	 * Sends the phone number and the typed code. On success it stores the same "user" fields as
	 * login() but never reads or writes the "autoLogin" preferences.
	 */
	private void mobileLogin() {
		List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
		reqEntity.add(new BasicNameValuePair("mobile", login_shouji_editText
				.getText().toString()));
		reqEntity.add(new BasicNameValuePair("mobileCode", passwork_et
				.getText().toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(reqEntity, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(LoginActivity.this, "https://www.lendhub.example/mobile/mobileLogin.action",
				entity, null, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						round_progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200) {
							try {
								if (jo.getInt("code") == 200) {
									SharedPreferences sp = getSharedPreferences(
											"user", Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									edit.putString("jsessionId",
											jo.getString("jsessionId"));
									// Here the user object is read under the lowercase key "user",
									// unlike the "User" key in login().
									edit.putString("mobile",
											jo.getJSONObject("user").getString(
													"mobile"));
									if (!TextUtils.isEmpty(jo.getJSONObject(
											"user").getString("headPic"))) {
										edit.putString(
												"headPic",
												jo.getJSONObject("user")
														.getString("headPic"));
									}
									edit.putString(
											"userName",
											jo.getJSONObject("user").getString(
													"userName"));
									edit.putString("loginType", "ok");
									edit.commit();

									if (getIntent().getIntExtra(
											"ProjectDetailsActivity", 0) == 1) {
										Intent i = new Intent(
												LoginActivity.this,
												ProjectDetailsActivity.class);
										i.putExtra(
												"borrowId",
												getIntent().getStringExtra(
														"borrowId"));
										i.putExtra("nstatus", getIntent()
												.getStringExtra("nstatus"));
										startActivity(i);
									} else {
										Intent i = new Intent(
												LoginActivity.this,
												HomePageActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(i);
									}
									finish();
								} else {
									func.showAlert(LoginActivity.this,
												jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								func.showAlert(LoginActivity.this, LoginActivity.this
										.getResources().getString(R.string.lianjiechucuo));
							}
						} else {
							// For any non-200 status the whole JSON body is shown in a toast, not
							// just its msg.
							Toast.makeText(LoginActivity.this, jo.toString(),
									3000).show();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(LoginActivity.this, LoginActivity.this
								.getResources().getString(R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so login_button2, disabled in its click
						// handler, is always enabled again.
						round_progressBar.setVisibility(View.GONE);
						login_button2.setEnabled(true);
					}
				});
	}
}
