/*
 * Runs the screen for resetting a payment password. The phone field is filled from the "user"
 * preferences and locked, the user asks for a code by text or by voice, then enters that code and
 * the new password twice. The two code buttons read shoujiyanzhengma_code, which getMobileCode
 * sets to 3 when the server accepts a request; a background thread sets it back to 2 sixty seconds
 * later. The submit button calls savePayPwd only when all three fields are filled and both
 * passwords match. savePayPwd posts the form and closes the screen when the server replies with
 * code 200.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class RetrievePayPwdActivity extends Activity {

	private TextView title_textView;
	private ImageButton left_ib;
	private RelativeLayout title_rl;
	private Fragment title_fragment;
	private ImageView chongshesanbuqu_imageView2;
	private ImageView xinmima1_yanjing_imageView;
	private ImageView xinmima2_yanjing_imageView;
	private Button retrieve_button;
	private EditText shouji_editText;
	private ImageView duanxinyanzhengma_imageView;
	private ImageView yuyinyanzhengma_imageView;
	private EditText yanzhengma_editText;
	private EditText xinmima1_editText;
	private EditText xinmima2_editText;
	
	/**
	 * Volatile because the cooldown thread in getMobileCode writes it while click handlers on the
	 * UI thread read it.
	 */
	private volatile int shoujiyanzhengma_code = 2;			//2表示可以获取验证码，3表示不可以
	/**
	 * Parity counter for the first eye icon: an even value means the next tap shows the password,
	 * an odd value means it hides it. Starting at 2, the first tap shows plain text and moves it
	 * to 3, and the second tap hides it again at 4.
	 */
	private int yanjin1_code = 2;
	private int yanjin2_code = 2;

	/**
	 * One client instance serves both the code request and the password save.
	 */
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private Func func = new Func();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏自带的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_retrievepaypwd);
		// Runs after setContentView, since every findViewById in init needs the inflated layout.
		init();
	}

	private void init() {
		title_textView = (TextView) this.findViewById(R.id.detailstitle_textView);
		left_ib = (ImageButton) this.findViewById(R.id.detailstitle_icon_imageButton);
		title_rl = (RelativeLayout) this.findViewById(R.id.detailstitle_relativeLayout);
		title_fragment=getFragmentManager().findFragmentById(R.id.retrievePasswork_fragment);
		
		chongshesanbuqu_imageView2 = (ImageView) this.findViewById(R.id.chongshesanbuqu_imageView2);
		xinmima1_yanjing_imageView = (ImageView) this.findViewById(R.id.xinmima1_yanjing_imageView);
		xinmima2_yanjing_imageView = (ImageView) this.findViewById(R.id.xinmima2_yanjing_imageView);
		retrieve_button = (Button) this.findViewById(R.id.retrieve_button);
		shouji_editText = (EditText) this.findViewById(R.id.shouji_editText);
		duanxinyanzhengma_imageView = (ImageView) this.findViewById(R.id.duanxinyanzhengma_imageView);
		yuyinyanzhengma_imageView = (ImageView) this.findViewById(R.id.yuyinyanzhengma_imageView);
		yanzhengma_editText = (EditText) this.findViewById(R.id.yanzhengma_editText);
		xinmima1_editText = (EditText) this.findViewById(R.id.xinmima1_editText);
		xinmima2_editText = (EditText) this.findViewById(R.id.xinmima2_editText);
		
		
		title_textView.setText(getResources().getString(R.string.zhaohuizhifumima));//设置title
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// If no "mobile" key is stored, the field is left empty and, being disabled, cannot be
		// typed into, so both code buttons then show the enter-phone alert.
		shouji_editText.setText(sp.getString("mobile", null));
		shouji_editText.setEnabled(false);
		xinmima1_yanjing_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alternates between the visible-password and hidden-password input types on each
				// tap, using the counter's parity.
				if(yanjin1_code%2==0){
					xinmima1_editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);                
				}else{
					xinmima1_editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT );                
				}
				yanjin1_code++;
			}
		});
		xinmima2_yanjing_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same parity toggle as the first eye icon, with its own counter, so the two
				// fields switch independently.
				if(yanjin2_code%2==0){
					xinmima2_editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);                
				}else{
					xinmima2_editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT );                
				}
				yanjin2_code++;
			}
		});
		
		//验证码输入框获取焦点更换背影
		yanzhengma_editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Focusing the code field swaps the progress image to the step-two icon;
					// losing focus does not change it back.
					chongshesanbuqu_imageView2.setImageResource(R.drawable.chongshedierbu_icon);
				}
			}
		});
		xinmima1_editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Focusing the first new-password field shows the step-three icon.
					chongshesanbuqu_imageView2.setImageResource(R.drawable.chongshedisanbu_icon);
				}
			}
		});
	
		//获取验证码
		duanxinyanzhengma_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cooldown is checked before the phone number, so during the sixty seconds the
				// wait alert appears even if the phone field is empty.
				if(shoujiyanzhengma_code==2){
					if(!TextUtils.isEmpty(shouji_editText.getText().toString())){
						// Type 1 asks for an SMS code; the voice button below sends type 0.
						getMobileCode(1);
					}else{
						func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.qingshurunindeshoujihao));
					}
				}else{
					func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.tishi11));
				}
			}
		});
		yuyinyanzhengma_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shoujiyanzhengma_code==2){
					if(!TextUtils.isEmpty(shouji_editText.getText().toString())){
						getMobileCode(0);
					}else{
						func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.qingshurunindeshoujihao));
					}
				}else{
					func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.tishi11));
				}
			}
		});
		
		retrieve_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; only then are the two passwords compared.
				if(TextUtils.isEmpty(yanzhengma_editText.getText().toString())==false&&TextUtils.isEmpty(xinmima1_editText.getText().toString())==false&&TextUtils.isEmpty(xinmima2_editText.getText().toString())==false){
					if(xinmima1_editText.getText().toString().equals(xinmima2_editText.getText().toString())){
						//1、发送修改成功以后相应的业务操作
						savePayPwd();
					}else{
						func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.mimabuyizhi));
					}
				}else{
					func.showAlert(RetrievePayPwdActivity.this, getResources().getString(R.string.tishi1));
				}
			}
		});
		
	}
	//获取手机验证码
	private void getMobileCode(int type) {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		UrlEncodedFormEntity entity = null;
		// The type chooses the form fields. Voice (0) sends type and mobile; SMS (1) also sends
		// the stored jsessionId. Any other value leaves entity null.
		switch (type) {
		case 0:																			//语音验证码
			List<NameValuePair> params0 = new ArrayList<NameValuePair>();
			params0.add(new BasicNameValuePair("type", "0"));
			params0.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
			try {
				entity = new UrlEncodedFormEntity(params0, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 encoding fails, entity stays null and the post below is still sent.
				e.printStackTrace();
			}
			break;
		case 1:																			//短信验证码																	
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("type", "1"));
			params1.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
			params1.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
			try {
				entity = new UrlEncodedFormEntity(params1, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
		client.post(RetrievePayPwdActivity.this, "https://www.lender-app.example/mobile/getMobileCode.action", entity, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (statusCode == 200) {
					try {
						// The server's msg is shown before code is checked, so both accepted and
						// rejected requests display it.
						func.showAlert(RetrievePayPwdActivity.this, response.get("msg").toString());	
						// The cooldown starts only when the body's code is 200, not merely the
						// HTTP status.
						if(response.getInt("code")==200){
							shoujiyanzhengma_code = 3;										//2表示可以获取验证码，3表示不可以
							// A plain thread sleeps 60 * 1000 = 60000 ms and then re-enables
							// requests; an interruption only ends the wait early, and the flag is
							// still reset.
							new Thread(){
								public void run() {
									try {
										sleep(60*1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									shoujiyanzhengma_code = 2;								//2表示可以获取验证码，3表示不可以
								};
							}.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}												
				}else{
					try {
						// A non-200 HTTP status still carries a JSON body here, and its msg is
						// shown.
						func.showAlert(RetrievePayPwdActivity.this, response.get("msg").toString());										// 返回值不为200时,说明服务器连接错误
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
					// Transport or parse failures show one fixed connection-error string, whatever
					// the response holds.
					func.showAlert(RetrievePayPwdActivity.this,getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
	
	//找回支付密码
	private void savePayPwd() {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the session id, the locked phone number, the typed code and the new password in
		// one form.
		params.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		params.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
		params.add(new BasicNameValuePair("mobileCode", yanzhengma_editText.getText().toString()));
		params.add(new BasicNameValuePair("payPwd", xinmima1_editText.getText().toString()));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(RetrievePayPwdActivity.this, "https://www.lender-app.example/mobile/savePayPwd.action",entity,null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// With an HTTP status other than 200, nothing is shown and the screen stays open.
				if (statusCode == 200) {
					try {
						if(response.getInt("code")==200){
							func.showToast(RetrievePayPwdActivity.this, response.getString("msg"));
							// The screen closes only on body code 200; otherwise the alert leaves
							// all fields filled for another try.
							RetrievePayPwdActivity.this.finish();
						}else{
							func.showAlert(RetrievePayPwdActivity.this, response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}												
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				// Connection failures show the same fixed string as in getMobileCode.
				func.showAlert(RetrievePayPwdActivity.this,getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
}
