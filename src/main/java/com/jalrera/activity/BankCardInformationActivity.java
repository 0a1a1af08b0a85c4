/*
 * Shows the signed-in user's bank card number, bank name and branch name fetched from the server.
 * onCreate binds the views, then getUserBank reads the session id saved in the "user" preferences
 * and posts it as a UTF-8 form. It fills the three text views from the reply's "userBank" object.
 * A reply code of 201 brings up Func's login alert, other codes show the server's message, and the
 * spinner stays up unless the fill succeeds.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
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

public class BankCardInformationActivity extends Activity {
	private TextView bankNum,bankName,title_textView,branchName;
	private ProgressBar round_progressBar;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bankcardinformation); 
		initView();
		getUserBank();
	}
	
	private void initView() {
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		bankNum = (TextView) findViewById(R.id.banknum_textView);
		bankName = (TextView) findViewById(R.id.bankname_textView);
		branchName = (TextView) findViewById(R.id.bankname_textView2);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		title_textView.setText(getResources().getString(R.string.yinhangkaxinxi));
	}
	
	/**
	 * The session id is read from the private "user" preferences; if none is stored, the form pair
	 * is built with a null value.
	 */
	private void getUserBank(){
		SharedPreferences sp = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lending.example/mobile/getUserBank.action", entity, null, new JsonHttpResponseHandler() {
    		@Override  
            public void onSuccess(int statusCode,JSONObject jo) {                
                // A non-200 status or a null body does nothing, leaving the spinner visible and
                // showing no alert.
                if(statusCode==200&&jo!=null){
                	try {
						int code =jo.getInt("code");
						// Code 200 fills the card fields, code 201 gets Func's login alert, and
						// any other code shows the reply's "msg" text.
						if(code==200){
							JSONObject bjo = jo.getJSONObject("userBank");
							bankNum.setText(bjo.getString("bankNum"));
							bankName.setText(bjo.getString("bankName"));
							branchName.setText(bjo.getString("branchName"));
							round_progressBar.setVisibility(View.GONE);
                    	}else if(code==201){
                    		func.showLoginAlert(BankCardInformationActivity.this);
                    	}else{
                    		func.showAlert(BankCardInformationActivity.this, jo.getString("msg"));
                    	}
					} catch (JSONException e) {
						e.printStackTrace();
						func.showAlert(BankCardInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
					}
                }
            }
            
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(BankCardInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
        });
	}

}
