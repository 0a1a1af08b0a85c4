/*
 * Handles a withdrawal. onCreate binds the views in init and shows the balance passed in the
 * "balance" intent extra, then getUserBank fetches the user's bound card. Both requests send the
 * jsessionId stored in the "user" SharedPreferences file. A button click sends the amount and the
 * payment password through withdraw, but only when both fields are non-empty. On success a custom
 * dialog shows the server message, and its button closes both the dialog and this screen. Server
 * errors show the returned "msg", and network failures show a generic connection alert.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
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
 * 提现界面
 */
public class TiXianActivity extends Activity{
	//界面标题
	private TextView title_textView;
	//卡号
	private TextView bankNum;
	//开户银行
	private TextView bankName;
	//开户支行
	private TextView branchName;
	//银行卡logo区域
	private RelativeLayout bank_rl;
	//持卡人
	private TextView chikaren_textView;
	//可提现金额textview
	private TextView ketixianjine_textView2;
	//提现金额
	private EditText tianxianjine_editText;
	//支付密码
	private EditText zhifumima_editText;
	//提现Button
	private Button tixian_button;

	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();	  //网络操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);
		init();
		// Runs after init because its callback writes into the TextViews that init binds.
		getUserBank();
	}
	
	private void init(){
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		bankNum = (TextView) findViewById(R.id.banknum_textView);
		bankName = (TextView) findViewById(R.id.bankname_textView);
		branchName = (TextView) findViewById(R.id.bankname_textView2);
		chikaren_textView = (TextView) findViewById(R.id.chikaren_textView);
		ketixianjine_textView2 = (TextView) findViewById(R.id.ketixianjine_textView2);
		tianxianjine_editText = (EditText) findViewById(R.id.tianxianjine_editText);
		zhifumima_editText = (EditText) findViewById(R.id.zhifumima_editText);
		tixian_button = (Button) findViewById(R.id.tixian_button);
		
		title_textView.setText(getResources().getString(R.string.tixian));//标题
		// If the extra is absent, getStringExtra returns null and the balance field shows empty.
		ketixianjine_textView2.setText(getIntent().getStringExtra("balance"));//可提现金额
		
		tixian_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty checks only for null or zero length, so any other text, such
				// as " " or "abc", is sent as-is and the server's reply decides the outcome.
				if(!TextUtils.isEmpty(tianxianjine_editText.getText()) && !TextUtils.isEmpty(zhifumima_editText.getText())){
					withdraw();
				}else{
					func.showAlert(TiXianActivity.this, getResources().getString(R.string.tishi4));
				}
			}
		});
	}
	
	private void getUserBank(){
		SharedPreferences sp = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
        // If no jsessionId was ever stored, the default null is put into the form.
        list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));//获得Android上的jsessionId
		UrlEncodedFormEntity entity = null;
		try {
			// The form is URL-encoded as UTF-8. If the charset were unsupported, the catch leaves
			// entity null and that null is still passed to post.
			entity = new UrlEncodedFormEntity(list,"utf-8"); //转码格式
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/getUserBank.action",entity,null, new JsonHttpResponseHandler(){
			@Override
    		public void onSuccess(int statusCode, JSONObject jo) {
				if(statusCode == 200 && jo != null){
    				try {
						if(jo.getInt("code") == 200 ){
							// Expects a nested "userBank" object. A missing key throws
							// JSONException, which is caught below, and the card fields keep their
							// layout defaults.
							JSONObject bjo = jo.getJSONObject("userBank");
							bankNum.setText(bjo.getString("bankNum"));
							bankName.setText(bjo.getString("bankName"));
							branchName.setText(bjo.getString("branchName"));
							// The cardholder line is the localized label with the user's name
							// appended.
							chikaren_textView.setText(getResources().getString(R.string.chikaren)+bjo.getString("userName"));
						}else{
							func.showAlert(TiXianActivity.this, jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(TiXianActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
	
	private void withdraw(){
		SharedPreferences sp = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));//获得Android上的jsessionId
		// The amount and the password go out as the raw field text, with no formatting or hashing
		// here.
		list.add(new BasicNameValuePair("amount", tianxianjine_editText.getText().toString()));//提现金额
		list.add(new BasicNameValuePair("payPwd", zhifumima_editText.getText().toString()));//支付密码
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list,"utf-8"); //转码格式
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/withdraw.action",entity,null, new JsonHttpResponseHandler(){
			@Override
    		public void onSuccess(int statusCode, JSONObject jo) {
				if(statusCode == 200 && jo != null){
    				try {
						if(jo.getInt("code") == 200 ){
							// setContentView is called only after show(), so the custom layout
							// replaces the content that the AlertDialog installs when it is shown.
							final Dialog dialog = new AlertDialog.Builder(TiXianActivity.this).create();
							// This blocks only outside touches. The back key can still cancel the
							// dialog, and then the screen stays open.
							dialog.setCanceledOnTouchOutside(false);//点击非对话框时，对话框不消失
							dialog.show();
							dialog.getWindow().setContentView(R.layout.mydialog);
							TextView tv = (TextView)dialog.getWindow().findViewById(R.id.textView1);
							tv.setText(jo.getString("msg"));//提示信息
							
							dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Closing the screen after a successful withdrawal returns the
									// user to the previous activity.
									TiXianActivity.this.finish();
								}
							});
						}else{
							func.showAlert(TiXianActivity.this, jo.getString("msg"));//非200消息提示信息
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Every transport-level failure gets the same alert, and the form keeps its input
				// so the user can retry.
				func.showAlert(TiXianActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
}
