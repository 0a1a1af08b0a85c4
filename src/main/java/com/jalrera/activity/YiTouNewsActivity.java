/*
 * Shows one article. onCreate binds the views, then posts the articleId extra from the launching
 * intent to articleDetails. On a code-200 reply, the title, thumbnail URL and HTML body fill the
 * text view, image view and WebView. Other codes show the server's msg, and a network failure
 * shows the connection-error string. The title button finishes the activity.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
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

/**
 *  易头资讯详细
 */
public class YiTouNewsActivity extends Activity{
	
	private ImageButton title_ib;		// 标题栏按钮
	private TextView yitounews_textView1;	//标题
	private SmartImageView yitounews_imageView1;//缩略图
	private WebView yitounews_webView;
	
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_yitounews);
		
		init();
		articleDetails();
	}
	
	private void init(){
		title_ib = (ImageButton) findViewById(R.id.yitounews_icon_imageButton);
		yitounews_textView1 = (TextView)findViewById(R.id.yitounews_textView1);
		yitounews_imageView1 = (SmartImageView)findViewById(R.id.yitounews_imageView1);
		yitounews_webView =(WebView)findViewById(R.id.yitounews_webView);
		// Color 0 is fully transparent, and the background alpha is also set to zero, so whatever
		// lies behind the WebView shows through it.
		yitounews_webView.setBackgroundColor(0); 
		yitounews_webView.getBackground().setAlpha(0);
		
		title_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 资讯详情
	private void articleDetails() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// If the intent carries no articleId extra, getStringExtra returns null, and that null
		// becomes the parameter value.
		params.add(new BasicNameValuePair("articleId", getIntent().getStringExtra("articleId")));
		
		UrlEncodedFormEntity entity = null;
		try {
			// Every Java runtime must support utf-8, so this catch is not expected to run in
			// practice.
			entity = new UrlEncodedFormEntity(params,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this,
				"http://app.example/mobile/articleDetails.action",
				entity,
				null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if(statusCode==200&&jo!=null){
							try {
								int code=jo.getInt("code");
								if(code==200){
									JSONObject bjo=jo.getJSONObject("article");
									yitounews_textView1.setText(bjo.getString("title"));
									yitounews_imageView1.setImageUrl(bjo.getString("imagePath"));
									// The wrapper div sets width 100% with hidden overflow, so
									// content wider than the WebView is clipped rather than
									// widening the page.
									String str="<div style=\"width:100%;overflow:hidden;\">"+bjo.getString("content")+"</div>";
									// With a null base URL, relative links or image paths in the
									// content have no base to resolve against.
									yitounews_webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
								}else{
									func.showAlert(YiTouNewsActivity.this,jo.getString("msg"));
								}
							} catch (JSONException e) {
								// Missing fields are only logged, and the views keep their layout
								// defaults.
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(YiTouNewsActivity.this,getResources().getString(R.string.lianjiechucuo));
					}
				});
	}
	
}
