/*
 * Full-screen pager for browsing images by URL that starts on a given page and shows a
 * "current/total" counter. onCreate asks initUrls to fill the shared urls list and return the
 * start index before the adapter is attached. Subclasses change the image source by overriding
 * initUrls alone. The page-change listener keeps the counter in step with swipes.
 */
package com.jalrera.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalrera.entity.YiMaiMaiEntity;
import com.loopj.android.image.SmartImageView;

/**
 * 易买卖展品大图，从点击的一张开始左右翻看
 * 传入：yimaimai_data 展品列表，position 点击的位置
 */
public class YiMaiMaiImgPageActivity extends Activity {

	private ViewPager pager;
	private TextView textView1; //页码
	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yimaimaiimagepage);
		pager = (ViewPager) findViewById(R.id.pager);
		textView1 = (TextView) findViewById(R.id.textView1);
		// Must fill urls before setAdapter, because the adapter takes its page count from this
		// list.
		int position = initUrls(urls);
		pager.setAdapter(new UrlPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				textView1.setText((position + 1) + "/" + urls.size());
			}
		});
		pager.setCurrentItem(position);
		// The counter is 1-based: start index 2 of 5 pages reads "3/5".
		textView1.setText((position + 1) + "/" + urls.size());
	}

	/**
	 * 填入要显示的图片地址，返回开始显示的位置
	 */
	@SuppressWarnings("unchecked")
	protected int initUrls(List<String> urls) {
		List<YiMaiMaiEntity> data = (List<YiMaiMaiEntity>) getIntent().getSerializableExtra("yimaimai_data");
		for (YiMaiMaiEntity e : data) {
			urls.add(e.getImage());
		}
		// Each entry adds exactly one URL, so the incoming position indexes urls directly.
		return getIntent().getIntExtra("position", 0);
	}

	private class UrlPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh and removed in destroyItem; isViewFromObject works
			// because instantiateItem returns the view itself as the key.
			View item = getLayoutInflater().inflate(R.layout.yimaimai_page_item, container, false);
			((SmartImageView) item.findViewById(R.id.image)).setImageUrl(urls.get(position));
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
