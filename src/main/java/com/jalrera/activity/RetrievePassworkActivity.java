/*
 * Runs the screen for resetting a forgotten password with a phone verification code. The user
 * enters a phone number and asks for a code by SMS or voice, and both requests go to the same
 * server action. After the server accepts a request, a background thread blocks further code
 * requests for 60 seconds through a shared flag. Focus on each input swaps a step indicator image,
 * and the eye icons switch the password fields between hidden and shown text. On submit the code
 * and both passwords are checked, the form is posted, and success opens LoginActivity.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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

//找回密码
public class RetrievePassworkActivity extends Activity{
	
	private TextView title_textView;
	private ImageButton left_ib;
	private RelativeLayout title_rl;
	
	private Fragment title_fragment;
	/**
	 * Step indicator image. Focus on the phone, code and first password fields switches it between
	 * three drawables.
	 */
	private ImageView chongshesanbuqu_imageView2;
	private ImageView xinmima1_yanjing_imageView;//密码眼睛
	private ImageView xinmima2_yanjing_imageView;//密码眼睛
	private Button retrieve_button;
	
	private EditText shouji_editText;//手机号
	private ImageView duanxinyanzhengma_imageView;//获取短信验证码图标
	private ImageView yuyinyanzhengma_imageView;//获取语音验证码图标
	private EditText yanzhengma_editText;//手机验证码
	private EditText xinmima1_editText;//新密码
	private EditText xinmima2_editText;//重复输入
	
	/**
	 * Volatile because the timer thread started in getMobileCode writes it while click handlers on
	 * the UI thread read it. The SMS and voice buttons share this one cooldown.
	 */
	private volatile int shoujiyanzhengma_code = 2;//手机验证码一分钟内只能点一次(2:可点  3:不可点)
	
	/**
	 * Parity counter. It starts even, so the first tap shows the text: 2 shows, 3 hides, 4 shows
	 * again.
	 */
	private int yanjin1_code = 2;//偶数:点击后显示密码  奇数:点击后隐藏密码
	private int yanjin2_code = 2;//偶数:点击后显示再次密码  奇数:点击后隐藏再次密码

	
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private Func func = new Func();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_retrievepasswork);
		
		init();

	}
	
	private void init(){
		title_textView = (TextView)findViewById(R.id.detailstitle_textView);
		left_ib = (ImageButton)findViewById(R.id.detailstitle_icon_imageButton);
		title_rl = (RelativeLayout)findViewById(R.id.detailstitle_relativeLayout);
		title_fragment = this.getFragmentManager().findFragmentById(R.id.retrievePasswork_fragment);
		chongshesanbuqu_imageView2 = (ImageView) findViewById(R.id.chongshesanbuqu_imageView2);
		xinmima1_yanjing_imageView = (ImageView) findViewById(R.id.xinmima1_yanjing_imageView);
		xinmima2_yanjing_imageView = (ImageView) findViewById(R.id.xinmima2_yanjing_imageView);
		retrieve_button = (Button) findViewById(R.id.retrieve_button);
		
		shouji_editText = (EditText) findViewById(R.id.shouji_editText);
		duanxinyanzhengma_imageView = (ImageView) findViewById(R.id.duanxinyanzhengma_imageView);
		yuyinyanzhengma_imageView = (ImageView) findViewById(R.id.yuyinyanzhengma_imageView);
		yanzhengma_editText = (EditText) findViewById(R.id.yanzhengma_editText);
		xinmima1_editText = (EditText) findViewById(R.id.xinmima1_editText);
		xinmima2_editText = (EditText) findViewById(R.id.xinmima2_editText);
		
		//左上角标题栏设置
		title_textView.setText(this.getResources().getString(R.string.wangjimima));
		
		
		//焦点事件
		shouji_editText.setOnFocusChangeListener(new OnFocusChangeListener() {//手机号
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Focus on the phone field marks step one. The code field marks step two and
					// the first password field marks step three.
					chongshesanbuqu_imageView2.setImageResource(R.drawable.chongshediyibu_icon);
				}
			}
		});
		
		
		//密码眼睛事件
		xinmima1_yanjing_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {//新密码
				// setInputType replaces the whole input type, so the class and the password
				// variation are both given on each switch.
				if(yanjin1_code % 2 == 0){
					xinmima1_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					xinmima1_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// The increment flips the parity, so the next tap reverses this one.
				yanjin1_code++;
			}
		});
		
		xinmima2_yanjing_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//确认密码
				if(yanjin2_code % 2 == 0){
					xinmima2_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					xinmima2_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				yanjin2_code++;
			}
		});
		
		
		//焦点事件
		yanzhengma_editText.setOnFocusChangeListener(new OnFocusChangeListener() {//验证码
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					chongshesanbuqu_imageView2.setImageResource(R.drawable.chongshedierbu_icon);
				}
			}
		});
		
		
		//焦点事件
		xinmima1_editText.setOnFocusChangeListener(new OnFocusChangeListener() {//新密码
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					chongshesanbuqu_imageView2.setImageResource(R.drawable.chongshedisanbu_icon);
				}
			}
		});
		
		
		//获取短信验证码
		duanxinyanzhengma_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A value of 2 allows a request. Any other value shows the wait notice. The phone
				// number is only checked for emptiness here.
				if(shoujiyanzhengma_code == 2){
					if(!TextUtils.isEmpty(shouji_editText.getText().toString())){
						// Type 1 asks for an SMS code.
						getMobileCode(1);
					}else{
						func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.qingshurunindeshoujihao));
					}
				}else{
					func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.tishi11));
				}
			}
		});
		
		//获取语音验证码
		yuyinyanzhengma_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shoujiyanzhengma_code == 2){
					if(!TextUtils.isEmpty(shouji_editText.getText().toString())){
						// Type 0 asks for a voice code. It goes through the same request path with
						// a different type value.
						getMobileCode(0);
					}else{
						func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.qingshurunindeshoujihao));
					}
				}else{
					func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.tishi11));
				}
			}
		});
		
		//找回密码操作
		retrieve_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the code and both password fields are checked here. The phone number is
				// read as it stands when forgetPwd builds its form.
				if(!TextUtils.isEmpty(yanzhengma_editText.getText().toString()) 
						&& !TextUtils.isEmpty(xinmima1_editText.getText().toString())
						&& !TextUtils.isEmpty(xinmima2_editText.getText().toString())){
					// Plain String.equals, so the two passwords must match exactly, including case
					// and spaces.
					if(xinmima1_editText.getText().toString().equals(xinmima2_editText.getText().toString())){
						forgetPwd();//忘记密码
					}else{
						func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.mimabuyizhi));
					}
				}else{
					func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.tishi1));
				}
			}
		});
	}
	
	
	
	/**
	 * 获取手机验证码 type:0是语音验证码 1是获取短信验证码
	 */
	private void getMobileCode(int type){
		// If encoding throws, the trace is printed, entity stays null, and the post below still
		// runs.
		UrlEncodedFormEntity entity = null;
		// The two branches differ only in the type value sent alongside the mobile field.
		switch (type) {
		case 0://语音验证码
			List<NameValuePair> yuyin_list = new ArrayList<NameValuePair>();
			yuyin_list.add(new BasicNameValuePair("type", "0"));
			yuyin_list.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
			try {
				entity = new UrlEncodedFormEntity(yuyin_list, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 1://获取短信验证码
			List<NameValuePair> duanxin_list = new ArrayList<NameValuePair>();
			duanxin_list.add(new BasicNameValuePair("type", "1"));
			duanxin_list.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
			try {
				entity = new UrlEncodedFormEntity(duanxin_list, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
			break;
		}
		// The post is asynchronous. This method returns at once and all feedback comes from the
		// handler callbacks.
		client.post(this, "https://www.lendapp.example/mobile/getMobileCode.action", entity, null, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// The server's msg is shown whatever the HTTP status, before the JSON code is
				// checked.
				if(statusCode == 200){
					try {
						func.showAlert(RetrievePassworkActivity.this, jo.get("msg").toString());
						// The HTTP status and the JSON code are separate checks. Only a JSON code
						// of 200 starts the cooldown.
						if(jo.getInt("code") == 200){//获取验证码成功
							shoujiyanzhengma_code = 3;//不可点
							// The plain thread sleeps 60000 ms, which is 60 seconds, and then sets
							// the flag back to allowed. If it is interrupted, the flag is reset
							// early.
							new Thread(){
								public void run() {
									try {
										Thread.sleep(60000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									shoujiyanzhengma_code = 2;//可点
								};
							}.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						func.showAlert(RetrievePassworkActivity.this, jo.get("msg").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Network or parse failures show a generic connection-error alert. The cooldown
				// flag is left unchanged.
				func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.lianjiechucuo));
			}
		});
	}
	

	/**
	 * 忘记密码
	 */
	private void forgetPwd() {
		
		// Only the first password is sent. The click handler has already checked that it matches
		// the second.
		List<NameValuePair> forgetPwd_list = new ArrayList<NameValuePair>();
		forgetPwd_list.add(new BasicNameValuePair("mobile", shouji_editText.getText().toString()));
		forgetPwd_list.add(new BasicNameValuePair("mobileCode", yanzhengma_editText.getText().toString()));
		forgetPwd_list.add(new BasicNameValuePair("password", xinmima1_editText.getText().toString()));
		// As in getMobileCode, an encoding failure leaves entity null and the request is still
		// posted.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(forgetPwd_list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lendapp.example/mobile/forgetPwd.action", entity, null, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// This handler has no else branch, so a non-200 HTTP status shows nothing to the
				// user.
				if(statusCode == 200){
					try {
						// On success a toast is shown and LoginActivity is started. This activity
						// is not finished, so it stays on the back stack.
						if(jo.getInt("code") == 200){//成功
							func.showToast(RetrievePassworkActivity.this, jo.getString("msg"));
							Intent intent = new Intent(RetrievePassworkActivity.this, LoginActivity.class);
							startActivity(intent);
							
						}else{//失败
							// Server-side rejections, such as a wrong code, show the server's own
							// msg text.
							func.showAlert(RetrievePassworkActivity.this, jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Same generic connection-error alert as the code request.
				func.showAlert(RetrievePassworkActivity.this, RetrievePassworkActivity.this.getResources().getString(R.string.lianjiechucuo));
			}
		});
		
	}
	
	
	
	
}
