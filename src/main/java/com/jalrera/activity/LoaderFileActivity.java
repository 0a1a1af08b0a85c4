/*
 * Lets the user pick up to ten document files from external storage and returns their paths to the
 * caller. onCreate copies any paths passed in "default_list" into the selection. A background
 * thread then asks FileUtils.getFiles for each of six extensions under the storage root, feeding
 * allFile back in each time, and posts an empty message. handler, on the main thread, hides the
 * spinner and installs LoaderFileAdapter over the list. Row taps toggle paths in mSelectPath and
 * keep the commit button's count and enabled state in step. Commit returns "select_result" with
 * RESULT_OK; back returns RESULT_CANCELED.
 */
package com.jalrera.activity;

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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.activity.R;
import com.jalrera.model.FileUtils;

import java.util.ArrayList;

public class LoaderFileActivity extends Activity{
	private GridView loaderFile_gridView;
	/**
	 * The live selection, returned on commit; it starts as a copy of defaultPath's entries.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<>(); //选中的文件路径
	/**
	 * Paths preselected by the caller; replaced by the intent's list when "default_list" is
	 * present.
	 */
	private ArrayList<String> defaultPath = new ArrayList<>(); //选中的文件路径
	private ProgressBar round_progressBar;
	/**
	 * Filled by the scan thread, then handed to the adapter by reference.
	 */
	private ArrayList<String> allFile = new ArrayList<>(); //全部的文件
	private ImageView btn_back;
	private TextView textView1;
	private Button commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loaderfile);
		loaderFile_gridView = (GridView) findViewById(R.id.loaderFile_gridView);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		commit = (Button) findViewById(R.id.commit);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		textView1 = (TextView) findViewById(R.id.textView1);
		if (getIntent().hasExtra("default_list")) {
			defaultPath = getIntent().getStringArrayListExtra("default_list");
		}
		setDefaultData();
		Toast.makeText(this, getResources().getString(R.string.zhaowenjian), Toast.LENGTH_LONG).show();
		// The scan runs off the main thread so the UI stays responsive; its result reaches the
		// views only through handler.
		new Thread(){
			public void run() {
				allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory() + "/",".docx", true);
				allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory()+"/", ".doc", true);
			    allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory()+"/", ".xls", true);
			    allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory()+"/", ".xlsx", true);
			    allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory()+"/", ".pdf", true);
			    allFile=FileUtils.getFiles(allFile,Environment.getExternalStorageDirectory()+"/", ".txt", true);
			      // The message carries no data; its arrival alone signals that every extension
			      // has been scanned.
			      Message m = new Message();
			      handler.sendMessage(m);
			    
			}
		}.start();
		
		// With, say, 3 preselected paths the button reads "(3/10)" and is enabled; with none it is
		// disabled until a row is picked.
		if (defaultPath!=null && defaultPath.size()>0) {
			commit.setText("完成("+defaultPath.size()+"/10)");
			commit.setEnabled(true);
		}else {
			commit.setText("完成");
			commit.setEnabled(false);
		}
		
		commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection does nothing, so the caller never gets an OK result with no
				// paths.
				if (mSelectPath!=null && mSelectPath.size()>0) {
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
	
	/*
	 * 初始化所有已选文件
	 */
	private void setDefaultData() {
		// Appends rather than replaces, so it relies on running once, before any row is tapped.
		if (defaultPath.size()>0) {
			for (int i = 0; i < defaultPath.size(); i++) {
				mSelectPath.add(defaultPath.get(i));
				System.out.println("mSelectPath:"+mSelectPath.size());
			}
		}else {
			return;
		}
	}
	
	/**
	 * Created during activity construction with no Looper given, so it binds to the main thread
	 * and handleMessage may touch views.
	 */
	public Handler handler= new Handler(){  
	    public void handleMessage(Message msg) { 
	    	round_progressBar.setVisibility(View.GONE);
	    	// An empty result shows the not-found text but still installs an (empty) adapter.
	    	if (allFile.size()==0) {
				textView1.setText(getResources().getString(R.string.weizhaodaowenjian));
				textView1.setVisibility(View.VISIBLE);
			}
	    	loaderFile_gridView.setAdapter(new LoaderFileAdapter(allFile));
	       
	    };
	};
	
	class LoaderFileAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(LoaderFileActivity.this);
		private ArrayList<String> data;
		
		public LoaderFileAdapter(ArrayList<String> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.loaderfile_grid_item, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.loaderfile_grid_item_imageView1);
			TextView tv = (TextView) convertView.findViewById(R.id.loaderfile_grid_item_textView1);
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.loaderfile_grid_item_checkBox1);
			// The extension is taken from the last dot, e.g. "/sdcard/a/report.v2.xlsx" gives
			// ".xlsx" and the Excel icon; anything not matched, such as ".pdf", gets the PDF icon.
			String s = data.get(position).substring(data.get(position).lastIndexOf("."));
			if (s.equals(".doc") || s.equals(".docx")|| s.equals(".txt")) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.word_icon));
			}else if (s.equals(".xlsx") || s.equals(".xls")) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.excel_icon));
			}else {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
			}
			// Shows only the name after the last slash, e.g. "report.v2.xlsx".
			tv.setText(data.get(position).substring(data.get(position).lastIndexOf("/")+1));
			// The selection (which starts with the preselected files) decides, also for a reused row.
			cb.setChecked(mSelectPath.contains(data.get(position)));
			
			if (position==data.size()) {
				defaultPath.clear();
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing is always allowed; e.g. going from 4 to 3 shows "(3/10)", and
					// reaching 0 disables commit.
					if (mSelectPath.contains((data.get(position)))){
						mSelectPath.remove(data.get(position));
						cb.setChecked(false);
						commit.setText("完成("+mSelectPath.size()+"/10)");
						if (mSelectPath.size()==0) {
							commit.setEnabled(false);
						}else {
							commit.setEnabled(true);
						}
					}else {
						// Adding stops at 10: the eleventh tap only shows the limit toast, and the
						// checkbox stays unchecked.
						if (mSelectPath.size()<10) {
							mSelectPath.add(data.get(position));
							cb.setChecked(true);
							commit.setText("完成("+mSelectPath.size()+"/10)");
							commit.setEnabled(true);
						}else {
							Toast.makeText(LoaderFileActivity.this, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_LONG).show();
						}
					}
					System.out.println("mSelectPath:"+mSelectPath.size());
				}
			});
			return convertView;
		}
		
	}

}
