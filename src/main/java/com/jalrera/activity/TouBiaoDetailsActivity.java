/*
 * Shows one loan offer, lets the user invest in it, and previews its repayment plan. onCreate
 * binds the views and listeners, then posts to investDetails.action; the JSON reply fills a
 * TouBiaoDetailsEntity and a UserEntity, inputData writes them into the labels, and the progress
 * bar gives way to the scroll view. When the amount field loses focus holding text, repaymentPlan
 * posts that amount and rebuilds the plan grid from the list `data` and the flat cell list
 * `data2`. The confirm button posts amount and payment password to saveInvest.action. All three
 * requests send the "borrowId" intent extra and the "jsessionId" kept in the "user"
 * SharedPreferences.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.entity.RepaymentPlanEntity;
import com.jalrera.entity.TouBiaoDetailsEntity;
import com.jalrera.entity.UserEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouBiaoDetailsActivity extends Activity {

	private Button quebiaodetails_button;

	private ImageButton title_ib;

	private EditText touzijine_editText;
	private EditText zhifumima_editText;

	private ProgressBar round_progressBar;

	private ScrollView scrollView1;

	private TextView xiangmumingcheng_textView;
	private TextView xiangmuguimo_textView;
	private TextView xiangmuzhouqi_textView;
	private TextView nianhuashouyi_textView2;
	private TextView huankuanfangshi_textView;
	private TextView rengouriqi_textView;
	private TextView yonghunicheng_textView;
	private TextView zhanghuyue_textView;
	private TextView touzifanwei_textView;

	private GridView toubiaoDetails_gridView;

	/**
	 * Parsed plan rows from the latest successful repaymentPlan reply; cleared and refilled there,
	 * then read in onFinish to build the grid cells.
	 */
	private List<RepaymentPlanEntity> data = new ArrayList<RepaymentPlanEntity>();
	/**
	 * Flat grid cells, each a map with the single key "content": four header cells, then four
	 * cells per plan row. With 3 plan rows it holds 4 + 12 = 16 maps.
	 */
	private List<Map<String, String>> data2 = new ArrayList<Map<String, String>>();

	private Func func = new Func();

	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	/**
	 * Both stay null until an investDetails reply holds a non-empty "borrow" or "account" object,
	 * and inputData dereferences both.
	 */
	private TouBiaoDetailsEntity tbd_Entity;
	private UserEntity u_Entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_toubiaodetails);
		// init must come first, because the investDetails callbacks write into the views that init
		// looks up.
		init();
		investDetails();
	}

	/**
	 * 输入数据
	 */
	private void inputData() {

		// Each label is the resource prefix text joined directly to the server value, with no
		// separator added in code.
		xiangmumingcheng_textView
				.setText(getResources().getString(R.string.xiangmumingcheng)
						+ tbd_Entity.getCaption());
		xiangmuguimo_textView.setText(getResources().getString(
				R.string.xiangmuguimo)
				+ tbd_Entity.getAmount());
		xiangmuzhouqi_textView.setText(getResources().getString(
				R.string.xiangmuzhouqi)
				+ tbd_Entity.getDuration()
				+ getResources().getString(R.string.ge)
				+ tbd_Entity.getTermName());
		nianhuashouyi_textView2.setText(tbd_Entity.getApr()
				+ getResources().getString(R.string.PAH_symbol));
		huankuanfangshi_textView.setText(getResources().getString(
				R.string.huankuangfangshi)
				+ tbd_Entity.getPayName());

		// The subscription date shown is the device's current date, not a server value, formatted
		// with an unpadded month and day.
		Date d1 = new Date();
		DateFormat df = new SimpleDateFormat("yyyy年M月d日");
		rengouriqi_textView.setText(getResources().getString(
				R.string.rengouriqi)
				+ df.format(d1));

		yonghunicheng_textView.setText(getResources().getString(
				R.string.yonghunicheng)
				+ u_Entity.getUserName());

		zhanghuyue_textView.setText(getResources().getString(
				R.string.zhanghuyue)
				+ u_Entity.getBalance()
				+ getResources().getString(R.string.yuan));

		touzifanwei_textView.setText(getResources().getString(
				R.string.touzifanwei)
				+ u_Entity.getUserName());

		// A bound equal to the string "0" is shown as the buxian resource instead of a number. For
		// example min "100" and max "0" yield the label, "100 - ", then buxian; both "0" yields
		// buxian on each side. A null bound would throw here.
		if (tbd_Entity.getInvestMax().equals("0")) {
			if (tbd_Entity.getInvestMin().equals("0")) {
				touzifanwei_textView.setText(getResources().getString(
						R.string.touzifanwei)
						+ getResources().getString(R.string.buxian)
						+ " - "
						+ getResources().getString(R.string.buxian));
			} else {
				touzifanwei_textView.setText(getResources().getString(
						R.string.touzifanwei)
						+ tbd_Entity.getInvestMin()
						+ " - "
						+ getResources().getString(R.string.buxian));
			}
		} else {
			if (tbd_Entity.getInvestMin().equals("0")) {
				touzifanwei_textView.setText(getResources().getString(
						R.string.touzifanwei)
						+ getResources().getString(R.string.buxian)
						+ " - " + tbd_Entity.getInvestMax());
			} else {
				touzifanwei_textView.setText(getResources().getString(
						R.string.touzifanwei)
						+ tbd_Entity.getInvestMin()
						+ " - "
						+ tbd_Entity.getInvestMax());
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		title_ib = (ImageButton) findViewById(R.id.toubiaodetails_icon_imageButton);

		toubiaoDetails_gridView = (GridView) findViewById(R.id.querentouzihuibao_gridView);

		xiangmumingcheng_textView = (TextView) findViewById(R.id.xiangmumingcheng_textView);
		xiangmuguimo_textView = (TextView) findViewById(R.id.xiangmuguimo_textView);
		xiangmuzhouqi_textView = (TextView) findViewById(R.id.xiangmuzhouqi_textView);
		nianhuashouyi_textView2 = (TextView) findViewById(R.id.nianhuashouyi_textView2);
		huankuanfangshi_textView = (TextView) findViewById(R.id.huankuanfangshi_textView);
		rengouriqi_textView = (TextView) findViewById(R.id.rengouriqi_textView);
		yonghunicheng_textView = (TextView) findViewById(R.id.yonghunicheng_textView);
		zhanghuyue_textView = (TextView) findViewById(R.id.zhanghuyue_textView);
		touzifanwei_textView = (TextView) findViewById(R.id.touzifanwei_textView);

		touzijine_editText = (EditText) findViewById(R.id.touzijine_editText);
		zhifumima_editText = (EditText) findViewById(R.id.zhifumima_editText);

		quebiaodetails_button = (Button) findViewById(R.id.quebiaodetails_button);

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);

		// The title icon only closes the screen; no request is cancelled.
		title_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		quebiaodetails_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling before the request stops repeated taps from sending the investment
				// twice; saveInvest's onFinish turns it back on.
				quebiaodetails_button.setEnabled(false);
				saveInvest();
			}
		});

		touzijine_editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The plan is fetched only when focus leaves a non-empty amount field, so editing
				// alone sends nothing and every focus loss sends a new request.
				if (!hasFocus) {
					if (!TextUtils
							.isEmpty(touzijine_editText.getText().toString())) {
						repaymentPlan();
					}
				}
			}
		});
	}

	/**
	 * 投资详情
	 */
	private void investDetails() {

		// A missing session yields a null "jsessionId" value, which is still added to the form.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("borrowId", getIntent()
				.getStringExtra("borrowId")));
		list.add(new BasicNameValuePair("jsessionId", sp.getString(
				"jsessionId", null)));

		UrlEncodedFormEntity entity = null;

		try {
			// UTF-8 is always available, so the catch branch leaves entity null only in theory.
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.post(TouBiaoDetailsActivity.this,
				"https://www.p2p.example/mobile/investDetails.action", entity, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// Only HTTP 200 with a body is handled; any other status passed to
						// onSuccess is silently ignored.
						if (statusCode == 200) {
							if (jo != null) {
								try {
									// The server's own "code" field decides the outcome: 200 is
									// success, 201 asks the user to log in again, and anything
									// else shows the server's "msg".
									if (jo.getInt("code") == 200) {

										// get throws JSONException when "borrow" is absent, so the
										// catch below is reached and the progress bar stays
										// visible.
										JSONObject bjo = (JSONObject) jo
												.get("borrow");

										// An empty object leaves the entity unset, which keeps
										// inputData from running.
										if (bjo != null && bjo.length() > 0) {
											tbd_Entity = new TouBiaoDetailsEntity();

											tbd_Entity.setCaption(bjo
													.getString("caption"));
											tbd_Entity.setAmount(bjo
													.getString("amount"));
											tbd_Entity.setDuration(bjo
													.getString("duration"));
											tbd_Entity.setTermName(bjo
													.getString("termName"));
											tbd_Entity.setApr(bjo
													.getString("apr"));
											tbd_Entity.setPayName(bjo
													.getString("payName"));
											tbd_Entity.setInvestMax(bjo
													.getString("investMax"));
											tbd_Entity.setInvestMin(bjo
													.getString("investMin"));
										}

										JSONObject ajo = (JSONObject) jo
												.get("account");

										if (ajo != null && ajo.length() > 0) {
											u_Entity = new UserEntity();

											u_Entity.setUserName(ajo
													.getString("userName"));
											u_Entity.setBalance(ajo
													.getString("balance"));
										}

										// inputData reads both tbd_Entity and u_Entity, so it runs
										// only when the response filled both.
										if (tbd_Entity != null && u_Entity != null) {
											inputData();
										}

										// The content is revealed whenever code is 200, even if
										// inputData was skipped, in which case the labels keep
										// their layout text.
										round_progressBar.setVisibility(View.GONE);
										scrollView1
												.setVisibility(View.VISIBLE);

									} else if (jo.getInt("code") == 201) {
										func.showLoginAlert(TouBiaoDetailsActivity.this);
									} else {
										// showAlert gets the server's "msg" text as is; a missing
										// "msg" throws and is only logged.
										func.showAlert(
												TouBiaoDetailsActivity.this,
												jo.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// Transport failures of any kind show the same connection-error string and
						// leave the progress bar spinning.
						func.showAlert(
								TouBiaoDetailsActivity.this,
								getResources().getString(
										R.string.lianjiechucuo));
					}
				});
	}

	/**
	 * 保存投资
	 */
	private void saveInvest() {

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("borrowId", getIntent()
				.getStringExtra("borrowId")));
		list.add(new BasicNameValuePair("jsessionId", sp.getString(
				"jsessionId", null)));
		// The amount and password are sent exactly as typed; no format or range check happens on
		// the device.
		list.add(new BasicNameValuePair("amount", touzijine_editText.getText()
				.toString()));
		list.add(new BasicNameValuePair("payPwd", zhifumima_editText.getText()
				.toString()));

		UrlEncodedFormEntity entity = null;

		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.post(TouBiaoDetailsActivity.this,
				"https://www.p2p.example/mobile/saveInvest.action", entity, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200) {
							if (jo != null) {
								try {
									if (jo.getInt("code") == 200) {

										// A bare AlertDialog is created only to host the custom
										// layout below.
										final Dialog dialog = new AlertDialog.Builder(
												TouBiaoDetailsActivity.this)
												.create();

										// 点击dialog外部是否会消失
										dialog.setCanceledOnTouchOutside(false);
										// show() comes before setContentView because the
										// AlertDialog installs its own content when first shown,
										// which would replace mydialog if set earlier.
										dialog.show();
										dialog.getWindow().setContentView(
												R.layout.mydialog);

										TextView tv = (TextView) dialog
												.getWindow().findViewById(
														R.id.textView1);
										// The success dialog displays the server's "msg" text.
										tv.setText(jo.getString("msg"));

										dialog.getWindow()
												.findViewById(
														R.id.button_back_mydialog)
												.setOnClickListener(
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// Closing the dialog also finishes the activity, so
																// a successful investment always leaves this screen.
																dialog.dismiss();
																finish();
															}
														});

									} else {
										func.showAlert(
												TouBiaoDetailsActivity.this,
												jo.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(
								TouBiaoDetailsActivity.this,
								getResources().getString(
										R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the button is usable again
						// after every attempt.
						quebiaodetails_button.setEnabled(true);
					}
				});
	}

	/**
	 * 还款计划
	 */
	private void repaymentPlan() {

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("borrowId", getIntent()
				.getStringExtra("borrowId")));
		list.add(new BasicNameValuePair("jsessionId", sp.getString(
				"jsessionId", null)));
		list.add(new BasicNameValuePair("amount", touzijine_editText.getText()
				.toString()));

		UrlEncodedFormEntity entity = null;

		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.post(TouBiaoDetailsActivity.this,
				"https://www.p2p.example/mobile/repaymentPlan.action", entity, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200) {
							if (jo != null) {
								try {
									if (jo.getInt("code") == 200) {

										JSONArray ja = jo
												.getJSONArray("repaymentPlanList");

										// Old rows are dropped only after a code-200 reply, so an
										// error reply keeps the previous plan in `data`.
										if (data.size() > 0) {
											data.clear();
										}

										for (int i = 0; i < ja.length(); i++) {
											RepaymentPlanEntity rp_Entity = new RepaymentPlanEntity();

											JSONObject bjo = ja.getJSONObject(i);

											rp_Entity.setTermTime(bjo
													.getString("termTime"));
											// Receivable principal plus interest is computed here,
											// e.g. amount 1000.0 and interest 12.5 give 1012.5.
											rp_Entity.setAmount_interest(bjo
													.getDouble("amount")
													+ bjo.getDouble("interest"));
											rp_Entity.setInterest(bjo
													.getDouble("interest"));
											rp_Entity.setAmount(bjo
													.getDouble("amount"));

											data.add(rp_Entity);
										}
									} else {
										func.showAlert(
												TouBiaoDetailsActivity.this,
												jo.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(
								TouBiaoDetailsActivity.this,
								getResources().getString(
										R.string.lianjiechucuo));
					}

					@Override
					public void onFinish() {
						// onFinish also runs after failure or an error code, so the grid is
						// rebuilt every time; in that case it shows the headers plus whatever rows
						// `data` still holds from an earlier call.
						if (data2.size() > 0) {
							data2.clear();
						}

						Map<String, String> p1 = new HashMap<String, String>();
						p1.put("content", "还款日期");

						Map<String, String> p2 = new HashMap<String, String>();
						p2.put("content", "应收本息(元)");

						Map<String, String> p3 = new HashMap<String, String>();
						p3.put("content", "应收利息(元)");

						Map<String, String> p4 = new HashMap<String, String>();
						p4.put("content", "应收本金(元)");

						data2.add(p1);
						data2.add(p2);
						data2.add(p3);
						data2.add(p4);

						// Cells are appended row by row in the same order as the four headers, so
						// the grid's column count in its layout decides how they line up.
						for (int i = 0; i < data.size(); i++) {
							Map<String, String> p11 = new HashMap<String, String>();
							p11.put("content", data.get(i).getTermTime());

							Map<String, String> p12 = new HashMap<String, String>();
							// The Double values turn into text with Double.toString, so 1012.5
							// shows as "1012.5" and 1000 as "1000.0".
							p12.put("content", data.get(i).getAmount_interest()
									.toString());

							Map<String, String> p13 = new HashMap<String, String>();
							p13.put("content",
									data.get(i).getInterest().toString());

							Map<String, String> p14 = new HashMap<String, String>();
							p14.put("content", data.get(i).getAmount()
									.toString());

							data2.add(p11);
							data2.add(p12);
							data2.add(p13);
							data2.add(p14);
						}

						// The "content" key of every map is bound to textView1 of the item layout,
						// one map per grid cell.
						SimpleAdapter adapter = new SimpleAdapter(
								TouBiaoDetailsActivity.this,
								data2,
								R.layout.toubiaodetails_gridview_item,
								new String[] { "content" },
								new int[] { R.id.textView1 });

						toubiaoDetails_gridView.setAdapter(adapter);
					}
				});
	}
}
