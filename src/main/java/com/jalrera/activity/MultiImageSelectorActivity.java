/*
 * Lets the user pick local image files from a grid and returns their paths to the caller. onCreate
 * reads the limit, the mode and any preselected paths. A background thread then walks external
 * storage for .jpg, .jpeg and .png files and posts a message. The handler hides the progress bar
 * and only then attaches ImageAdapter, so the grid does not read allImage while the scan is
 * filling it. Taps edit mSelectPath, which the commit button returns as select_result; single mode
 * keeps one path and commits at once.
 */
package com.jalrera.activity;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrera.model.Bimp;
import com.jalrera.model.FileUtils;

/**
 * 选择本地图片。
 * 传入：max_select_count 最多张数，select_count_mode 0单选/1多选，default_list 已选图片；
 * 返回：select_result 选中图片的路径
 */
public class MultiImageSelectorActivity extends Activity {

	/**
	 * Value of select_count_mode that means single choice; any other value behaves as
	 * multi-select.
	 */
	private static final int MODE_SINGLE = 0;

	private GridView image_grid;
	private ProgressBar round_progressBar;
	private ImageView btn_back;
	private Button commit;
	/**
	 * Reassigned by the scan thread; the adapter reads it only after the handler has run.
	 */
	private ArrayList<String> allImage = new ArrayList<String>(); //全部图片
	/**
	 * Seeded from default_list; the grid checkmarks and the commit label reflect it.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>(); //选中的图片
	private int maxNum;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_default);
		image_grid = (GridView) findViewById(R.id.image_grid);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		commit = (Button) findViewById(R.id.commit);
		// Defaults to at most 9 images in multi-select mode when the caller passes nothing.
		maxNum = getIntent().getIntExtra("max_select_count", 9);
		mode = getIntent().getIntExtra("select_count_mode", 1);
		if (getIntent().hasExtra("default_list")) {
			mSelectPath.addAll(getIntent().getStringArrayListExtra("default_list"));
		}
		// Shows the initial count and disables commit when nothing is preselected; for example,
		// two preselected paths give "(2/9)".
		updateCommit();

		new Thread() {
			public void run() {
				String root = Environment.getExternalStorageDirectory() + "/";
				for (String suffix : new String[] { ".jpg", ".jpeg", ".png" }) {
					// Each pass appends to the same list, so results come grouped by suffix: every
					// .jpg first, then .jpeg, then .png.
					allImage = FileUtils.getFiles(allImage, root, suffix, true);
				}
				// The message carries no data; it only signals that the scan has finished.
				handler.sendMessage(new Message());
			}
		}.start();

		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores commits while nothing is selected.
				if (mSelectPath.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra("select_result", mSelectPath);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there although the scan thread sends the
	 * message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			round_progressBar.setVisibility(View.GONE);
			image_grid.setAdapter(new ImageAdapter());
		}
	};

	/**
	 * The label reads the finish text plus selected/max, and the button stays disabled at zero.
	 */
	private void updateCommit() {
		commit.setText(getResources().getString(R.string.wancheng) + "(" + mSelectPath.size() + "/" + maxNum + ")");
		commit.setEnabled(mSelectPath.size() > 0);
	}

	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(MultiImageSelectorActivity.this);

		@Override
		public int getCount() {
			return allImage.size();
		}

		@Override
		public Object getItem(int position) {
			return allImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows; the image, checkmark and click listener are set again below
			// for every position, so a reused row never keeps an old state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_image, parent, false);
			}
			final String path = allImage.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			final ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			try {
				// Decodes a downscaled bitmap on the main thread; any file that fails to decode
				// shows the error image.
				image.setImageBitmap(Bimp.revitionImageSize(path));
			} catch (Exception e) {
				image.setImageResource(R.drawable.default_error);
			}
			// Checkmarks are hidden in single mode because a tap commits right away.
			checkmark.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
			checkmark.setImageResource(mSelectPath.contains(path) ? R.drawable.default_check_s : R.drawable.default_check);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single mode replaces any preselected paths with the tapped one and returns
					// immediately.
					if (mode == MODE_SINGLE) {
						mSelectPath.clear();
						mSelectPath.add(path);
						commit.performClick();
					} else if (mSelectPath.contains(path)) {
						mSelectPath.remove(path);
					} else if (mSelectPath.size() < maxNum) {
						mSelectPath.add(path);
					} else {
						Toast.makeText(MultiImageSelectorActivity.this, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT).show();
					}
					checkmark.setImageResource(mSelectPath.contains(path) ? R.drawable.default_check_s : R.drawable.default_check);
					updateCommit();
				}
			});
			return convertView;
		}
	}
}
