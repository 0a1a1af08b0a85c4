/*
 * Shows the site announcement screen. It sets the top bar title from a string resource, hides the
 * user icon, and makes the menu button slide the drawer out from the left.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class NewsAndTrendsPageActivity extends Activity {

	private DrawerLayout drawerLayout; // 滑动菜单对象
	private ImageButton homePage_icon_ib; // 菜单按钮
	private ImageView homePage_user_icon_ib; // 用户图标
	private TextView title_tv; // 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_newsandtrends);
		// initView must run before initClick, because the listener is attached to
		// homePage_icon_ib, which stays null until initView looks it up.
		initView();
		initClick();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); // 得到抽屉对象
		homePage_icon_ib = (ImageButton) findViewById(R.id.homePage_icon_imageButton); // 得到顶部导航菜单按钮
		homePage_user_icon_ib = (ImageView) findViewById(R.id.homePage_user_icon_imageButton); // 得到顶部导航用户图标
		title_tv = (TextView) findViewById(R.id.homePage_textView); // 顶部导航标题
		title_tv.setText(this.getResources()
				.getString(R.string.wangzhangonggao)); // 设置标题为网站公告
		homePage_user_icon_ib.setVisibility(View.INVISIBLE); // 隐藏用户图标
	}

	/**
	 * 初始化 点击事件
	 */
	private void initClick() {
		// Gravity.LEFT opens the drawer laid out on the left edge. DrawerLayout throws if the
		// layout has no drawer with that gravity.
		homePage_icon_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击之后 菜单抽屉打开 从左边滑动出来
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}
}
