/*
 * Serves as the main screen, with a left navigation drawer and content tiles. onCreate registers
 * the instance with Func, binds the views and sets the listeners. The user icon sends the user to
 * the personal center or to the login screen, depending on the "loginType" value stored in the
 * "user" preferences. Back asks for confirmation before closing. onDestroy wipes the "user"
 * preferences unless the "autoLogin" preferences hold "auto".
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrera.model.Func;

public class HomePageActivity extends Activity {

	private DrawerLayout drawerLayout;
	private ImageButton homePage_icon_ib;
	private ImageView homePage_user_icon_imageButton;
	private RelativeLayout content_rl1,content_rl3,content_rl4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage);
		// The instance is stored in Func's holder under the key "HomePageActivity".
		Func.getHomePageActivity().put("HomePageActivity",this);
		initView();
		initClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the three tile backgrounds and closing the drawer on every resume means the
		// screen shows its default look when the user returns from another screen.
		content_rl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_content_bg1_01));
		content_rl3.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_content_bg3_01));
		content_rl4.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_content_bg4_01));
		drawerLayout.closeDrawers();
	}
	
	private void initView(){
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		homePage_icon_ib = (ImageButton) findViewById(R.id.homePage_icon_imageButton);
		homePage_user_icon_imageButton = (ImageView) findViewById(R.id.homePage_user_icon_imageButton);
		content_rl1 = (RelativeLayout) findViewById(R.id.homepage_relativeLayout2_01);
		content_rl3 = (RelativeLayout) findViewById(R.id.homepage_relativeLayout2_03);
		content_rl4 = (RelativeLayout) findViewById(R.id.homepage_relativeLayout2_04);
		
		homePage_user_icon_imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sp = HomePageActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
				String loginType = sp.getString("loginType", null);
				// Only the exact value "ok" counts as logged in; a missing value (null) leads to
				// the login screen.
				if ("ok".equals(loginType)) {
					Intent i = new Intent(HomePageActivity.this,PersonalCenterPageActivity.class);
					startActivity(i);
					drawerLayout.closeDrawers();
				} else {
					Intent i = new Intent(HomePageActivity.this,LoginActivity.class);
					startActivity(i);
					drawerLayout.closeDrawers();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The repeat-count check keeps a held Back key from opening a new dialog for each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {  
            final Dialog dialog=new AlertDialog.Builder(HomePageActivity.this).create();
			dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The custom layout is set after show(), so it replaces the content the AlertDialog
            // builds for itself; the views below are looked up in that layout.
            dialog.getWindow().setContentView(R.layout.mydialog2);
            TextView tv=(TextView)dialog.getWindow().findViewById(R.id.textView1);
            tv.setText(getResources().getString(R.string.tishi7));
            dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0){
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.button_ok_mydialog).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0){
					dialog.dismiss();
					HomePageActivity.this.finish();
				}
			});
		}
		// super.onKeyDown is not called, and false is returned for every key, so Back leaves the
		// screen only through the dialog's OK button.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences spf = getApplicationContext().getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
		SharedPreferences sp = HomePageActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The session data is cleared unless auto-login was chosen, so a stored "ok" login
		// survives the activity being destroyed only in that case; commit writes the change
		// synchronously.
		if (!"auto".equals(spf.getString("auto",null))) {
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
		}
	}

	private void initClick(){
		homePage_icon_ib.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
			
		});
	}
	
}
