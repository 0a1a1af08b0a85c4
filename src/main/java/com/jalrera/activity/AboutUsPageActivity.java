/*
 * Shows a fixed layout and wires its header image button to slide the layout's drawer open from
 * the left; it does nothing else.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class AboutUsPageActivity extends Activity {
	private ImageButton left_ib;
	private DrawerLayout drawerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutuspage);
		initView();
		left_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
	}

	/**
	 * Both views come from the layout set in onCreate, so this must run after setContentView and
	 * before the click listener is attached to left_ib.
	 */
	private void initView() {
		left_ib = (ImageButton) findViewById(R.id.homePage_icon_imageButton);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	}
}
