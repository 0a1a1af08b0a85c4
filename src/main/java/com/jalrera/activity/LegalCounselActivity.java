/*
 * Fetches one record from the server and shows it as an image loaded from a URL above HTML content
 * in a see-through WebView, with a spinner until the data arrives. onCreate inflates the layout
 * and calls init, which binds the views, clears the WebView background and starts the POST in
 * getLegal. The response handler then swaps the spinner for the scroll view, or shows an alert
 * with the server's message or a connection-error string.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.activity.R;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import org.json.JSONException;
import org.json.JSONObject;

public class LegalCounselActivity extends Activity{
	private WebView legalCounsel_webView;
	private Func func = new Func();
	private SmartImageView legalCounsel_imageView;
	private ProgressBar round_progressBar;
	private ScrollView scrollView1;
	private TextView title_textView;
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_legalcounsel);
		init();
	}
	
	private void init() {
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		legalCounsel_imageView = (SmartImageView) findViewById(R.id.legalCounsel_imageView);
		legalCounsel_webView = (WebView) findViewById(R.id.legalCounsel_webView);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		// A colour of 0 is fully transparent; setting the background drawable's alpha to 0 as well
		// lets the layout behind show through the loaded HTML.
		legalCounsel_webView.setBackgroundColor(0);//设置webview背景
		legalCounsel_webView.getBackground().setAlpha(0);
		getLegal();
		title_textView.setText(getResources().getString(R.string.falvguwen));
	}
	
	/*
	 * 获得法律顾问
	 */
	private void getLegal() {
		client.post("http://www.lender.example/mobile/getLegal.action", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// Only an HTTP 200 with a non-null body is handled; any other success callback
				// leaves the spinner up and shows nothing.
				if (statusCode==200) {
					if (jo!=null) {
						try {
							// The body carries its own "code": 200 means "image" and "content" are
							// read, and anything else shows the "msg" text instead.
							if (jo.getInt("code")==200) {
								legalCounsel_imageView.setImageUrl(jo.getString("image"));
								// The HTML is passed as a string with no base URL or history URL,
								// decoded as UTF-8.
								legalCounsel_webView.loadDataWithBaseURL(null, jo.getString("content"), "text/html", "utf-8", null);
								round_progressBar.setVisibility(View.GONE);
								scrollView1.setVisibility(View.VISIBLE);
							}else {
								func.showAlert(LegalCounselActivity.this, jo.getString("msg"));
							}
						} catch (JSONException e) {
							// A missing or mistyped field shows the connection-error alert, and the
							// screen stays on the spinner.
							e.printStackTrace();
							func.showAlert(LegalCounselActivity.this, getResources().getString(R.string.lianjiechucuo));
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Network and response failures show the same alert as a bad field, and the
				// spinner stays.
				func.showAlert(LegalCounselActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
			
		});
	}

}
