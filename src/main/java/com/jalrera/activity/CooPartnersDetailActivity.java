/*
 * Loads one article, picked by the "articleID" extra of the launching Intent, and shows its title,
 * image and summary. onCreate inflates the layout, init binds the views and wires the back button,
 * and cooPartnersDetail then posts the ID and fills those views when the reply arrives. The
 * spinner stays visible and the scroll view stays hidden until a reply with code 200 has been
 * applied. StringFilter is a static text helper that works apart from this screen.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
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

public class CooPartnersDetailActivity extends Activity {
	
	/**
	 * Func provides the alert dialogs shown on error; client sends the detail request.
	 */
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	
	private ImageButton title_ib;
	private SmartImageView cooPartnersDetail_imageView1;
	private TextView cooPartnersDetail_textView1,cooPartnersDetail_textView2;
	private ProgressBar round_progressBar;
	private TextView cooPartnersDetailtitle_textView;
	private ScrollView scrollView1;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coopartnersdetail);
		init();
		// init must run first, since the response callback writes into views that init binds.
		cooPartnersDetail();
	}
	
	private void init(){
		title_ib = (ImageButton) findViewById(R.id.cooPartnersDetail_icon_imageButton);
		cooPartnersDetail_textView1 = (TextView) findViewById(R.id.cooPartnersDetail_textView1);
		cooPartnersDetailtitle_textView = (TextView) findViewById(R.id.cooPartnersDetailtitle_textView);
		cooPartnersDetail_imageView1 = (SmartImageView) findViewById(R.id.cooPartnersDetail_imageView1);
		cooPartnersDetail_textView2 = (TextView) findViewById(R.id.cooPartnersDetail_textView2);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		
		cooPartnersDetailtitle_textView.setText(getResources().getString(R.string.hezuohuoban));
		
		title_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CooPartnersDetailActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * The request body is a single form field, articleID, taken from the Intent; if the extra is
	 * absent the value is null.
	 */
	private void cooPartnersDetail(){
		List<NameValuePair> postmap = new ArrayList<NameValuePair>();
		postmap.add(new BasicNameValuePair("articleID",getIntent().getStringExtra("articleID")));

		UrlEncodedFormEntity entity=null;
		try {
			 // UTF-8 is a charset every Java platform supports, so the catch below is not expected
			 // to run.
			 entity = new UrlEncodedFormEntity(postmap,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		client.post(this,"http://www.lender.example/mobile/cooPartnersDetail.action", entity, null,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				// The views are filled only when both the HTTP status and the body's own "code"
				// field are 200; a server-side error shows the body's "msg" field instead.
				if(statusCode==200&&jsonObj!=null){
					try {
						if(jsonObj.getInt("code")==200){
							JSONObject bjo = jsonObj.getJSONObject("article");
							cooPartnersDetail_textView1.setText(bjo.getString("title"));
							cooPartnersDetail_imageView1.setImageUrl(bjo.getString("imagePath"));
							// The leading spaces indent the first line of the summary paragraph.
							cooPartnersDetail_textView2.setText("       "+bjo.getString("summary"));
							round_progressBar.setVisibility(View.GONE);
							scrollView1.setVisibility(View.VISIBLE);
						}else{
							func.showAlert(CooPartnersDetailActivity.this, jsonObj.getString("msg"));
						}
					} catch (JSONException e) {
						// A missing key leaves the spinner showing and the content hidden, with no
						// message to the user.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				func.showAlert(CooPartnersDetailActivity.this, getResources().getString(R.string.lianjiechucuo));
			}	
		});
	}
	
	/**
	 * Each call rewrites every match of a one-character literal pattern, since none of these
	 * patterns or replacements contains a regex or "$" metacharacter. Digits are handled before
	 * punctuation, but the two sets do not overlap, so the order does not change the result. For
	 * example, "第1页（2）" becomes "第１页(２)". A null argument throws NullPointerException on the first
	 * replaceAll.
	 */
	public static String StringFilter(String str) {
		// 数字转为全角，中文标点转为半角
		String regEx = "1";
		str = str.replaceAll(regEx, "１");
		regEx = "2";
		str = str.replaceAll(regEx, "２");
		regEx = "3";
		str = str.replaceAll(regEx, "３");
		regEx = "4";
		str = str.replaceAll(regEx, "４");
		regEx = "5";
		str = str.replaceAll(regEx, "５");
		regEx = "6";
		str = str.replaceAll(regEx, "６");
		regEx = "7";
		str = str.replaceAll(regEx, "７");
		regEx = "8";
		str = str.replaceAll(regEx, "８");
		regEx = "9";
		str = str.replaceAll(regEx, "９");
		regEx = "0";
		str = str.replaceAll(regEx, "０");
		regEx = "，";
		str = str.replaceAll(regEx, ",");
		regEx = "。";
		str = str.replaceAll(regEx, ".");
		regEx = "（";
		str = str.replaceAll(regEx, "(");
		regEx = "）";
		str = str.replaceAll(regEx, ")");
		regEx = "！";
		str = str.replaceAll(regEx, "!");
		regEx = "【";
		str = str.replaceAll(regEx, "[");
		regEx = "】";
		str = str.replaceAll(regEx, "]");
		regEx = "：";
		str = str.replaceAll(regEx, ":");
		regEx = "；";
		str = str.replaceAll(regEx, ";");
		regEx = "？";
		str = str.replaceAll(regEx, "?");
		return str;
	}
}
