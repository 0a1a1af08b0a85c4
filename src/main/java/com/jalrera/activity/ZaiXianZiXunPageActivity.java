/*
 * Shows a list of customer-service contacts, fetched once when the activity is created.
 * getServiceQQList posts the jsessionId saved in the "user" preferences and appends one name/qq
 * map to data for each entry in the reply's qqList. onFinish then binds data to the list view
 * through a SimpleAdapter. The title uses the zaixianzixun string, the user icon is hidden, and
 * the menu icon opens the left drawer.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询页
 */
public class ZaiXianZiXunPageActivity extends Activity {

	private ImageButton homePage_icon_ib;
	private ImageView homePage_user_icon_ib;
	private TextView title_textView;
	private DrawerLayout drawerLayout;
	private ListView zaixianzixun_lv;
	/**
	 * Only the success callback fills this list, and the adapter built in onFinish reads it; rows
	 * are appended and never cleared.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zaixianzixun);
		
		initView();
		getServiceQQList();
	}
	
	private void initView(){
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		homePage_icon_ib = (ImageButton) findViewById(R.id.homePage_icon_imageButton);
		homePage_user_icon_ib = (ImageView) findViewById(R.id.homePage_user_icon_imageButton);
		title_textView = (TextView) findViewById(R.id.homePage_textView);
		zaixianzixun_lv = (ListView) findViewById(R.id.zaixianzixun_listView);
		
		title_textView.setText(getResources().getString(R.string.zaixianzixun));
		homePage_user_icon_ib.setVisibility(View.INVISIBLE);
		
		homePage_icon_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}
	
	// 客服咨询
	private void getServiceQQList() {
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// If no session was saved, getString returns the null default, and that null is sent as
		// the jsessionId value.
		params.add(new BasicNameValuePair("jsessionId",sp.getString("jsessionId", null)));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this,
				"https://app.example/mobile/getServiceQQList.action",
				entity,
				null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// Only an HTTP 200 reply with a JSON body is read; anything else leaves
						// data unchanged, and the list ends up empty.
						if(statusCode==200&&jo!=null){
							try {
								int code=jo.getInt("code");
								if(code==200){
									JSONArray ja = jo.getJSONArray("qqList");
									// An entry missing "qq" or "name" throws JSONException and
									// ends the loop, but the rows added before it remain and
									// onFinish still shows them. For example, if the third of five
									// entries lacks "name", two rows appear.
									for (int i=0;i<ja.length();i++){
										Map<String, String> p = new HashMap<String, String>();
										JSONObject bjo=ja.getJSONObject(i);
										p.put("qq", bjo.getString("qq"));
										p.put("name",bjo.getString("name"));	
										data.add(p);
									}							
								}else{
									func.showAlert(ZaiXianZiXunPageActivity.this,jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(ZaiXianZiXunPageActivity.this,getResources().getString(R.string.lianjiechucuo));
					}
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the adapter is always
						// set, with an empty list when nothing was parsed. Each row shows name in
						// textView1 and qq in textView3.
						SimpleAdapter adapter=new SimpleAdapter(ZaiXianZiXunPageActivity.this, data, 
								R.layout.zaixianzixun_list_item,
								new String[]{"name","qq"},
								new int[]{R.id.zaixianzixun_list_item_textView1,R.id.zaixianzixun_list_item_textView3});
						zaixianzixun_lv.setAdapter(adapter);
					}
				});
	}
}
