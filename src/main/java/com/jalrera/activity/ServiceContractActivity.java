/*
 * Shows the service agreement screen. onCreate hides the title bar, sets the layout and calls
 * init, which binds the views, starts an asynchronous POST for the agreement text and sets the
 * title. On a reply with code 200, the handler loads the returned HTML into the WebView and hides
 * the spinner. Any other code shows the server's "msg", and a network failure shows a
 * connection-error alert.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务协议界面
 */
public class ServiceContractActivity extends Activity {
	//标题
	private TextView title_textView;
	//读取网页
	private WebView serviceContract_webView;
	//载入页面
	private ProgressBar round_progressBar;
	
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_servicecotract);
		init();
	}
	
	private void init(){
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		serviceContract_webView = (WebView) findViewById(R.id.serviceContract_webView);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		getServiceIP();
		title_textView.setText(getResources().getString(R.string.fuwuxieyi2));
	}
  
    private void getServiceIP(){    	
    	client.post("http://www.lender.example/mobile/getServiceIP.action", new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, JSONObject jo) {
    			// An HTTP status other than 200, or a null body, is dropped without any message,
    			// so the spinner keeps turning.
    			if(statusCode == 200 && jo != null){
    				try {
						if(jo.getInt("code") == 200 ){
							// With a null base URL, the returned "content" string is rendered as
							// inline UTF-8 HTML with no origin, so relative links and resources in
							// it cannot resolve.
							serviceContract_webView.loadDataWithBaseURL(null, jo.getString("content"), "text/html", "utf-8", null);					
							round_progressBar.setVisibility(View.GONE);//滚动条消失
						}else{
							func.showAlert(ServiceContractActivity.this, jo.getString("msg"));
						}
					} catch (JSONException jsone) {
						// A reply missing "code", "content" or "msg" ends here, with only a stack
						// trace and the spinner still visible.
						jsone.printStackTrace();
					}
    			}
    		}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(ServiceContractActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
		});
    }
}
