/*
 * Pages through a list of local file paths passed in the launching intent, letting the user view
 * each one and delete entries. The pager starts at the intent's "position". Its adapter reads the
 * same imgs list that the delete button edits, so a removal plus notifyDataSetChanged rebuilds the
 * pages. The list is offered back to the caller as the activity result, and the screen closes when
 * the last entry is deleted.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.HackyViewPager;
import com.jalrera.model.Bimp;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class CheckLocalImagesActivity extends Activity {
	/**
	 * Key under which the caller reads the path list after this screen closes.
	 */
	public static final String EXTRA_RESULT = "select_result";
	private ImageButton checkLocalImages_icon_imageButton;
	private Button checkLocalImages_del_button1;
	HackyViewPager pager;
	private ArrayList<String> imgs;
	private ImagePagerAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checklocalimages);

		pager = (HackyViewPager) findViewById(R.id.pager);
		checkLocalImages_icon_imageButton=(ImageButton)findViewById(R.id.checkLocalImages_icon_imageButton);
		checkLocalImages_del_button1=(Button)findViewById(R.id.checkLocalImages_del_button1);
		imgs = getIntent().getStringArrayListExtra("localImages");
		int pagerPosition = getIntent().getIntExtra("position", 0);
		adapter = new ImagePagerAdapter(imgs, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPosition);
		

		checkLocalImages_icon_imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkLocalImages_del_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked case: with four paths and index 2 showing, removal leaves three and the
				// pager moves to index 1; at index 0 it stays at 0, which now shows the former
				// second path.
				int pos = pager.getCurrentItem();
				imgs.remove(pos);
				adapter.notifyDataSetChanged();
				if(pos==0){
					pager.setCurrentItem( pos );
				}else{
					pager.setCurrentItem( pos - 1);
				}
				if(imgs.size()==0){
					finish();
				}
			}
		});
	}
	/**
	 * Runs from onResume, so each time the screen comes to the foreground the result is set to
	 * RESULT_OK with the imgs list, even if nothing was deleted.
	 */
	private void initData() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, imgs);
		setResult(Activity.RESULT_OK, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	/**
	 * Decodes the path through Bimp.revitionImageSize; an IOException is logged and null is
	 * returned, which the adapter uses to keep the file name visible.
	 */
	public Bitmap getBitmap(String imagePath) {
		Bitmap bitmap = null;
		if (bitmap == null) {
			try {
				bitmap = Bimp.revitionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Holds the same list object as the activity, so getCount and each rebuilt page reflect
	 * removals made by the delete button.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> images;
		private LayoutInflater inflater;
		private Context mContext;
		ImagePagerAdapter(ArrayList<String> images,Context context) {
			this.images = images;
			mContext = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			TextView textView1=(TextView) imageLayout.findViewById(R.id.textView1);
			spinner.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.VISIBLE);
			// The label is the path after its last "/", and the extension runs from the last ".";
			// for example "/sdcard/docs/report.pdf" gives the label "report.pdf" and the extension
			// ".pdf", which picks the pdf icon.
			textView1.setText(images.get(position).substring(images.get(position).lastIndexOf("/")+1));
			String sub = images.get(position).substring(images.get(position).lastIndexOf("."));
			// Extension matching is case-sensitive, so a name ending in ".PDF" falls through to
			// the bitmap branch.
			if(sub.equals(".doc")||sub.equals(".docx")||sub.equals(".txt")){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.word_icon));
			}else if(sub.equals(".xlsx")||sub.equals(".xls")){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.excel_icon));
			}else if(sub.equals(".pdf")){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
			}else{
				Bitmap bitmap = getBitmap(images.get(position));
				imageView.setImageBitmap(bitmap);
				// The file name stays visible for document icons and for images that fail to
				// decode; it is hidden only when a bitmap loads.
				textView1.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
			}
			spinner.setVisibility(View.GONE);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		// 删除图片后各页按新的列表重建
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
