/*
 * Downloads one file named by Intent extras into the folder returned by Func.getParentFile and
 * then opens it in an external viewer. onCreate picks an icon from the "fileType" extension and
 * shows "fileName". fileDownload then builds the target path, refuses any path that resolves
 * outside that folder, and streams the file while updating the progress bar. On success it
 * launches a Word, Excel or PDF viewer Intent, chosen by the same extension rules as the icon; on
 * failure it shows an alert. Both outcomes finish the activity.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalrera.model.Func;

import java.io.File;
import java.io.IOException;

public class FileDownloadPageActivity extends Activity {
	private String fileType = null, filePath = null, fileName = null;
	private Func func = new Func();
	private ImageView fileDownload_imageView1;
	private TextView fileDownload_textView1;
	private ProgressBar fileDownload_progressBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filedownload);
		fileDownload_imageView1 = (ImageView) findViewById(R.id.fileDownload_imageView1);
		fileDownload_textView1 = (TextView) findViewById(R.id.fileDownload_textView1);
		fileDownload_progressBar1 = (ProgressBar) findViewById(R.id.fileDownload_progressBar1);
		fileType = this.getIntent().getStringExtra("fileType");
		filePath = this.getIntent().getStringExtra("filePath");
		fileName = this.getIntent().getStringExtra("fileName");
		
		// The matching is exact and case-sensitive: ".DOC", or any extension not listed, falls
		// through to the PDF icon.
		if(fileType.equals(".doc")||fileType.equals(".docx")||fileType.equals(".txt")){
			fileDownload_imageView1.setImageDrawable(this.getResources().getDrawable(R.drawable.word_icon));
		}else if(fileType.equals(".xlsx")||fileType.equals(".xls")){
			fileDownload_imageView1.setImageDrawable(this.getResources().getDrawable(R.drawable.excel_icon));
		}else{
			fileDownload_imageView1.setImageDrawable(this.getResources().getDrawable(R.drawable.pdf_icon));
		}

		fileDownload_textView1.setText(fileName);
		fileDownload();
	}
	
	private void fileDownload(){
		HttpUtils http = new HttpUtils(); 
		final File baseDir = Func.getParentFile();
		// The target is the folder path plus the file name plus the extension, so "fileName" is
		// expected to arrive without its extension.
		final String target = baseDir.getPath()+"/"+fileName+fileType;
		// A name such as "../x" resolves outside baseDir and is rejected before any network
		// request is made.
		if(!isInsideFolder(baseDir, new File(target))){
			func.showAlert(FileDownloadPageActivity.this,FileDownloadPageActivity.this.getResources().getString(R.string.wenjianxiazaishibai));
			FileDownloadPageActivity.this.finish();
			return;
		}
		http.download(filePath,target,true, true,
                new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						// The percentage is taken from the byte counts, for example 512 of 2048
						// gives (512*100)/2048 = 25; multiplying before dividing keeps the integer
						// result from collapsing to 0.
						int baifenbi = (int) ((current * 100) / total);
						fileDownload_progressBar1.setProgress(baifenbi);
					}
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                    	func.showToast(FileDownloadPageActivity.this,FileDownloadPageActivity.this.getResources().getString(R.string.wenjianxiazaiwancheng));
                    	Intent intent;
            			// The viewer is chosen by the same grouping as the icon, so an unlisted
            			// extension is handed to the PDF intent.
            			if(fileType.equals(".doc")||fileType.equals(".docx")||fileType.equals(".txt")){
            				intent = Func.getWordFileIntent(target);
            			}else if(fileType.equals(".xlsx")||fileType.equals(".xls")){
            				intent = Func.getExcelFileIntent(target);
            			}else{
            				intent = Func.getPdfFileIntent(target);
            			}
            			startActivity(intent);
            			FileDownloadPageActivity.this.finish();
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	func.showAlert(FileDownloadPageActivity.this,FileDownloadPageActivity.this.getResources().getString(R.string.wenjianxiazaishibai));
                    	FileDownloadPageActivity.this.finish();
                    }
        });  
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, before a prefix test.
	 * The separator added to the base keeps a sibling such as "/data/dl2" from passing as a child
	 * of "/data/dl". An IOException is treated as outside the folder, which blocks the download.
	 */
	private static boolean isInsideFolder(File base, File file){
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
