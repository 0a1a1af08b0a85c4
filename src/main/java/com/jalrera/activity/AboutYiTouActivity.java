/*
 * Fetches a block of HTML from the server once at creation and renders it in a WebView, with a
 * spinner shown until it arrives. init binds the views and starts the request. The response
 * handler then either loads the returned content and hides the spinner, or shows the server's
 * message through Func.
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

public class AboutYiTouActivity extends Activity {
	private WebView aboutYiTouPage_webView;
	private ProgressBar round_progressBar;
	private TextView title_textView;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutyitou);
		init();
	}
	
	private void init() {
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		aboutYiTouPage_webView = (WebView) findViewById(R.id.aboutYiTouPage_webView);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		aboutUs();
		title_textView.setText(getResources().getString(R.string.guanyuyitou));
	}
	private void aboutUs(){
		// The request carries no parameters, and the title set after this call does not depend on
		// the reply.
		client.post("http://www.lending.example/mobile/aboutUs.action",new JsonHttpResponseHandler() {
			@Override  
            public void onSuccess(int statusCode,JSONObject jo) {                
                // A null body or a status other than 200 is ignored without an alert, as is a JSON
                // parse error below; either way the spinner stays visible.
                if(statusCode==200&&jo!=null){
                	try {
						if(jo.getInt("code")==200){
                			// The reply's "content" field is rendered as UTF-8 text/html with no
                			// base URL and no history URL.
                			aboutYiTouPage_webView.loadDataWithBaseURL(null, jo.getString("content"),"text/html","utf-8",null); 
                			round_progressBar.setVisibility(View.GONE);
                    	}else{
                    		func.showAlert(AboutYiTouActivity.this, jo.getString("msg"));
                    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
            
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(AboutYiTouActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
        });
	}
}
