/*
 * Collects a borrower's personal details, a list of collateral photos and a list of collateral
 * documents, then submits them through three chained HTTP POSTs. Picker and preview activities
 * return their lists through onActivityResult, which replaces mSelectPath or mSelectPath2 and
 * rebuilds that list's grid adapter. The submit button starts the chain only when both lists are
 * non-empty and all four text fields are filled. uploadfile1 stores the server's filePath in
 * uploadpic and calls uploadfile2, which stores uploadcertificate and calls getBorrowApply, which
 * posts the text fields, both paths, the zone code and the saved session id. The shared dialog
 * field shows progress for every step, and the three Intents are reused across launches, so their
 * extras persist unless removed.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrera.model.Bimp;
import com.jalrera.model.Func;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering borrower details and attaching collateral, with each grid showing one cell
 * per selected path plus a trailing add cell.
 */
public class UploadInformationActivity extends Activity {
	
	private ImageButton uploadInformation_icon_imageButton;//返回
	private EditText zhenshixingming_editText;//真实姓名
	private EditText shouji_editText;//手机
	private EditText shenfenzheng_editText;//身份证
	private EditText lianxidizhi_editText;//联系地址
	private RadioGroup xuanzequyu_radioGroup;//选择区域
	private RadioButton yimaimai_radioButton;
	private RadioButton jiedaizhuanqu_radioButton;//借贷专区
	private Button xuanzewupintupian_button1;//选择质押品图片
	private GridView xuanzewupintupian_gridView;// 选择质押品图片
	private LinearLayout xuanzewupintupian_linearLayout;//选择质押品图片
	private Button xuanzewupinziliao_button1;//选择质押品资料
	private GridView xuanzewupinziliao_gridView;//选择质押品资料
	private LinearLayout xuanzewupinziliao_linearLayout;//选择质押品资料
	private Button tijiaoxinxi_button1;//提交信息
	
	/**
	 * Built once in onCreate and reused for every launch: intent opens MultiImageSelectorActivity
	 * for both the photo list and image-type documents, intent2 opens the preview for either list,
	 * intent3 opens the file loader.
	 */
	private Intent intent;
	private Intent intent2;
	private Intent intent3;
	/**
	 * Each code routes one result in onActivityResult: 1 photo picker, 2 document image picker, 3
	 * photo preview, 4 document preview, 5 file loader.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_IMAGE2 = 2;
	private static final int REQUEST_IMAGE3 = 3;
	private static final int REQUEST_IMAGE4 = 4;
	private static final int REQUEST_IMAGE5 = 5;
	
	/**
	 * Null until the matching upload step succeeds; each holds the server's "filePath" value and
	 * is sent by getBorrowApply.
	 */
	private String uploadpic=null;
	private String uploadcertificate=null;
	/**
	 * Sent as the "zone" parameter; the radio listener sets "2" for yimaimai_radioButton and "3"
	 * for any other checked button.
	 */
	private String check_text="2";//所选区域："2" 或 "3"
	
	Func func = new Func();
	/**
	 * Created in onCreate and shared: showAlert fills it with a progress layout, and every HTTP
	 * callback dismisses it.
	 */
	private Dialog dialog = null;
	
	private ArrayList<String> mSelectPath = new ArrayList<String>();//已选的质押品图片路径
	private ArrayList<String> mSelectPath2 = new ArrayList<String>();//已选的质押品资料路径
	/**
	 * Caps both the picker's selection count and the grid: once a list holds 10 paths the adapter
	 * drops its add cell.
	 */
	private final int maxNum=10;
	/**
	 * Passed to the image picker as select_count_mode; this class never changes it from 1.
	 */
	private int selectedMode=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_uploadinformation);
		
		uploadInformation_icon_imageButton = (ImageButton)findViewById(R.id.uploadInformation_icon_imageButton);
		dialog = new AlertDialog.Builder(this).create();
		zhenshixingming_editText = (EditText)findViewById(R.id.zhenshixingming_editText);
		shouji_editText = (EditText)findViewById(R.id.shouji_editText);
		shenfenzheng_editText = (EditText)findViewById(R.id.shenfenzheng_editText);
		lianxidizhi_editText = (EditText)findViewById(R.id.lianxidizhi_editText);
		xuanzequyu_radioGroup = (RadioGroup)findViewById(R.id.xuanzequyu_radioGroup);
		yimaimai_radioButton = (RadioButton)findViewById(R.id.yimaimai_radioButton);
		jiedaizhuanqu_radioButton = (RadioButton)findViewById(R.id.jiedaizhuanqu_radioButton);
		xuanzewupintupian_button1=(Button)findViewById(R.id.xuanzewupintupian_button1);
		xuanzewupintupian_gridView=(GridView)findViewById(R.id.xuanzewupintupian_gridView);
		xuanzewupintupian_linearLayout=(LinearLayout)findViewById(R.id.xuanzewupintupian_linearLayout);
		xuanzewupinziliao_button1=(Button)findViewById(R.id.xuanzewupinziliao_button1);
		xuanzewupinziliao_gridView=(GridView)findViewById(R.id.xuanzewupinziliao_gridView);
		xuanzewupinziliao_linearLayout=(LinearLayout)findViewById(R.id.xuanzewupinziliao_linearLayout);
		tijiaoxinxi_button1=(Button)findViewById(R.id.tijiaoxinxi_button1);
		
		intent = new Intent(UploadInformationActivity.this,MultiImageSelectorActivity.class);
		intent2= new Intent(UploadInformationActivity.this, CheckLocalImagesActivity.class);
		intent3= new Intent(UploadInformationActivity.this, LoaderFileActivity.class);
		
		// The adapter appends an add cell after the last path, so a position equal to the list
		// size means that cell was tapped.
		xuanzewupintupian_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击末尾的添加项时选择图片，否则预览已选图片
				if (position == mSelectPath.size()) {  
					Log.i("ddddddd", "----------");
					intent.putExtra("max_select_count", maxNum);
					intent.putExtra("select_count_mode", selectedMode);
					if(mSelectPath != null && mSelectPath.size()>0){
						intent.putExtra("default_list", mSelectPath);
					}
					startActivityForResult(intent, REQUEST_IMAGE);
				} else {
					//跳转到图片预览界面 CheckLocalImagesActivity

					intent2.putStringArrayListExtra("localImages", mSelectPath);
					intent2.putExtra("position", position);
					startActivityForResult(intent2, REQUEST_IMAGE3);
				}
			}
		});
		
		xuanzewupinziliao_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击末尾的添加项时选择资料，否则按扩展名打开已选资料
				if (position == mSelectPath2.size()) {  
					selectMode();
				} else {
					// Takes everything from the last dot, so "/sdcard/loan/report.docx" yields
					// ".docx" and opens through the Word intent.
					String tpContentType = mSelectPath2.get(position).substring(
							mSelectPath2.get(position).lastIndexOf("."));
					String files= mSelectPath2.get(position);
					// Image-type documents open in the same preview activity as the photos, but
					// under REQUEST_IMAGE4 so the result updates mSelectPath2.
					if (tpContentType.equals(".jpg") || tpContentType.equals(".jpeg") || tpContentType.equals(".JPG")	|| tpContentType.equals(".JPEG")|| tpContentType.equals(".PNG")|| tpContentType.equals(".png")) {

						intent2.putStringArrayListExtra("localImages", mSelectPath2);
						intent2.putExtra("position", position);
						startActivityForResult(intent2, REQUEST_IMAGE4);
					}

					else if (tpContentType.equals(".doc") || tpContentType.equals(".docx") || tpContentType.equals(".txt")) {
						Intent intent = Func.getWordFileIntent(files);
						startActivity(intent);
					}

					else if (tpContentType.equals(".xlsx") || tpContentType.equals(".xls")) {
						Intent intent = Func.getExcelFileIntent(files);
						startActivity(intent);
					}

					else {
						Intent intent = Func.getPdfFileIntent(files);
						startActivity(intent);
					}
				}
			}
		});
		
		initClick();

	}
	
	
	/**
	 * Called repeatedly from onLoading; the layout is set after show because the dialog window has
	 * no content before it is shown, and i is the percentage the caller computed.
	 */
	public void showAlert(String s, int i) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.mydialog3);
		TextView tv = (TextView) dialog.getWindow().findViewById(R.id.textView1);
		tv.setText(s);
		ProgressBar progressBar1 = (ProgressBar) dialog.getWindow().findViewById(R.id.progressBar1);
		progressBar1.setProgress(i);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Five independent checks keyed by request code; any result other than RESULT_OK, such as
        // backing out of the picker, leaves the lists and grids unchanged.
        if (requestCode == REQUEST_IMAGE) {
        	if (resultCode == RESULT_OK){
        		mSelectPath = data.getStringArrayListExtra("select_result");
        		// After the pickers the placeholder layout is only hidden, while the preview and
        		// file loader results below also show it again when the returned list is empty.
        		if(mSelectPath.size()>0){
        			xuanzewupintupian_linearLayout.setVisibility(View.GONE);
        		}
        		// A new adapter is needed because the adapter keeps the list reference it was
        		// given, and mSelectPath now points at the list from the result.
        		xuanzewupintupian_gridView.setAdapter(new SelectorImageGridAdapter(mSelectPath));
        	}
        }
        if (requestCode == REQUEST_IMAGE2) {
        	if (resultCode == RESULT_OK){
        		mSelectPath2 = data.getStringArrayListExtra("select_result");
        		if(mSelectPath2.size()>0){
        			xuanzewupinziliao_linearLayout.setVisibility(View.GONE);
        		}
        		xuanzewupinziliao_gridView.setAdapter(new SelectorImageGridAdapter(mSelectPath2));
        	}
        }
        if(requestCode == REQUEST_IMAGE3){//选择质押品图片CheckLocalImagesActivity
        	if (resultCode == RESULT_OK){
        		mSelectPath = data.getStringArrayListExtra("select_result");
        		if(mSelectPath.size()>0){
        			xuanzewupintupian_linearLayout.setVisibility(View.GONE);
        		}else{
        			xuanzewupintupian_linearLayout.setVisibility(View.VISIBLE);
        		}
        		xuanzewupintupian_gridView.setAdapter(new SelectorImageGridAdapter(mSelectPath));
        	}
        }
        if(requestCode == REQUEST_IMAGE4){//选择质押品资料本地
        	if (resultCode == RESULT_OK){
        		mSelectPath2 = data.getStringArrayListExtra("select_result");
        		if(mSelectPath2.size()>0){
        			xuanzewupinziliao_linearLayout.setVisibility(View.GONE);
        		}else{
        			xuanzewupinziliao_linearLayout.setVisibility(View.VISIBLE);
        		}
        		xuanzewupinziliao_gridView.setAdapter(new SelectorImageGridAdapter(mSelectPath2));
        	}
        }
        // The file loader result replaces the document list exactly as a document preview result
        // does.
        if(requestCode == REQUEST_IMAGE5){    	
        	if (resultCode == RESULT_OK){
        		mSelectPath2 = data.getStringArrayListExtra("select_result");
        		if(mSelectPath2.size()>0){
        			xuanzewupinziliao_linearLayout.setVisibility(View.GONE);
        		}else{
        			xuanzewupinziliao_linearLayout.setVisibility(View.VISIBLE);
        		}
        		xuanzewupinziliao_gridView.setAdapter(new SelectorImageGridAdapter(mSelectPath2));
        	}
        }
    }
	
/**
 * Wires back, photo picker, document picker, submit and zone selection; called once from onCreate
 * after the views are found.
 */
private void initClick(){
		
		//返回
		uploadInformation_icon_imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//选择质押品图片
		xuanzewupintupian_button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.putExtra("max_select_count", maxNum);
				intent.putExtra("select_count_mode", selectedMode);
				// Without this, an empty photo list would leave the document list from an earlier
				// selectMode launch as the picker's preselection.
				intent.removeExtra("default_list"); // 同一个intent也用于选资料图片
				if(mSelectPath != null && mSelectPath.size()>0){
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		
		//选择质押品资料
		xuanzewupinziliao_button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectMode();
			}
		});
		
		//提交信息
		tijiaoxinxi_button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order photos, documents, text fields, and the first one that fails
				// picks the alert text; uploading starts only when all three pass.
				if(mSelectPath.size()>0){
					if(mSelectPath2.size()>0){
					if(!TextUtils.isEmpty(zhenshixingming_editText.getText())&&!TextUtils.isEmpty(shouji_editText.getText())&&!TextUtils.isEmpty(shenfenzheng_editText.getText())&&!TextUtils.isEmpty(lianxidizhi_editText.getText())){
						uploadfile1();
					}else{
						func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.gerenxinxibunengweikong));
					}
				}else{
					func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.weixuanzediyawupinziliao));
				}
				}else{
					func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.weixuanzediyawupintupian));
				}
			}
		});
		
		xuanzequyu_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==yimaimai_radioButton.getId()){
					check_text="2";
				}else{
					check_text="3";
				}
			}
		});
		
	}

	/**
	 * The dialog's index 0 launches the image picker and index 1 the file loader, matching the
	 * switch cases below.
	 */
	private String[] items = new String[]{"选择图片","选择文件"};
	private void selectMode(){
		AlertDialog.Builder builder = new AlertDialog.Builder(UploadInformationActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						// select_count_mode is put only for the image picker; intent3 never
						// receives it.
						intent.putExtra("max_select_count", maxNum);
						intent.putExtra("select_count_mode", selectedMode);
						intent.removeExtra("default_list"); // 同一个intent也用于选质押品图片
						if(mSelectPath2 != null && mSelectPath2.size()>0){
							intent.putExtra("default_list", mSelectPath2);
						}
						// The picker's "select_result" list replaces mSelectPath2 under
						// REQUEST_IMAGE2 rather than being merged with it.
						startActivityForResult(intent, REQUEST_IMAGE2);
						dialog.dismiss();
						break;
					case 1:
						intent3.putExtra("max_select_count", maxNum);
						intent3.removeExtra("default_list"); // 资料可能已全部删掉
						if(mSelectPath2 != null && mSelectPath2.size()>0){
							intent3.putExtra("default_list", mSelectPath2);
						}
						startActivityForResult(intent3, REQUEST_IMAGE5);
						dialog.dismiss();
						break;
				}
			}
		});
		// show returns the created AlertDialog, so touching outside closes the choice list without
		// launching anything.
		builder.show().setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Each photo path becomes a multipart file part named file0, file1 and so on; three photos
	 * give file0 to file2 with fileSize "3", and fileType "0" marks them as photos.
	 */
	private void uploadfile1() {
		//上传图片
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("UTF-8");
		RequestParams params = new RequestParams();
		for(int i=0;i<mSelectPath.size();i++){
			File file = new File(mSelectPath.get(i));
			params.addBodyParameter("file"+i, file);
		}
		params.addBodyParameter("fileSize", mSelectPath.size()+"");
		params.addBodyParameter("fileType", "0");
		http.send(HttpRequest.HttpMethod.POST, "https://www.lending-service.example/mobile/ReceiveImgServlet", params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Multiplies before dividing so the integer result keeps precision: 512 of 2048
				// bytes gives 25; the long arithmetic avoids overflow on large bodies.
				int i = (int) (current*100/total);
				showAlert(getResources().getString(R.string.shangchuandiyawupintupian),i);
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
				dialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// Only code 200 continues to the document upload; any other code shows the
					// server's "msg" and ends the chain.
					if(jb.getInt("code")==200){
						uploadpic=jb.getString("filePath");
						uploadfile2();
					}else{
						func.showAlert(UploadInformationActivity.this, jb.getString("msg"));
					}
					// The next request is sent asynchronously, so this dismiss runs right away and
					// the next step's onLoading shows the dialog again.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Same request shape and endpoint as uploadfile1, but built from mSelectPath2 with fileType
	 * "1", and it runs only after the photo upload returned code 200.
	 */
	private void uploadfile2(){
		//上传文件
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("UTF-8");
		RequestParams params = new RequestParams();
		for(int i=0;i<mSelectPath2.size();i++){
			File file = new File(mSelectPath2.get(i));
			params.addBodyParameter("file"+i, file);
		}
		params.addBodyParameter("fileSize", mSelectPath2.size()+ "");
		params.addBodyParameter("fileType", "1");
		http.send(HttpRequest.HttpMethod.POST, "https://www.lending-service.example/mobile/ReceiveImgServlet", params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				int i = (int) (current*100/total);
				showAlert(getResources().getString(R.string.shangchuandiyawupinziliao),i);
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
				dialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					if(jb.getInt("code")==200){
						// The document path is kept for getBorrowApply, which runs only after both
						// uploads succeeded, so uploadpic is already set.
						uploadcertificate=jb.getString("filePath");
						getBorrowApply();
					}else{
						func.showAlert(UploadInformationActivity.this, jb.getString("msg"));
					}
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Final step; reads the text fields as they stand now, so edits made during the uploads are
	 * what get sent.
	 */
	private void getBorrowApply() {
		// 参数key：name idcardnum telephone address uploadpic uploadcertificate zone jsessionId
		// 接口名称：/mobile/getBorrowApply.action
		
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("UTF-8");
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", zhenshixingming_editText.getText().toString());
		params.addBodyParameter("idcardnum", shenfenzheng_editText.getText().toString());
		params.addBodyParameter("telephone", shouji_editText.getText().toString());
		params.addBodyParameter("address", lianxidizhi_editText.getText().toString());
		params.addBodyParameter("uploadpic", uploadpic);
		params.addBodyParameter("uploadcertificate", uploadcertificate);
		params.addBodyParameter("zone",check_text);
		// Reads the session id saved under "user"; if none was saved, the default null is passed
		// as the value.
		params.addBodyParameter("jsessionId", sp.getString("jsessionId", null));
		
		http.send(HttpRequest.HttpMethod.POST,"https://www.lending-service.example/mobile/getBorrowApply.action", params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				int i = (int) (current*100/total);
				showAlert(getResources().getString(R.string.shangchuangerenxinxi),i);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				func.showAlert(UploadInformationActivity.this, getResources().getString(R.string.lianjiechucuo));
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// On success a separate dialog is shown, and its dismiss listener finishes the
					// activity, so closing it by its button or by the back key both leave the
					// screen.
					if(jb.getInt("code")==200){
						final Dialog dialog_upload = new AlertDialog.Builder(UploadInformationActivity.this).create();
						dialog_upload.setCanceledOnTouchOutside(false);
						dialog_upload.show();
						dialog_upload.getWindow().setContentView(R.layout.mydialog);

						TextView tv = (TextView) dialog_upload.getWindow().findViewById(R.id.textView1);
						tv.setText(getResources().getString(R.string.shangchuanchenggong));
						dialog_upload.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog_upload.dismiss();
							}
						});
						dialog_upload.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								UploadInformationActivity.this.finish();
							}
						});
					}else{
						// Code 201 shows Func's login prompt; any other non-200 code shows the
						// server's "msg".
						if(jb.getInt("code")==201){
							func.showLoginAlert(UploadInformationActivity.this);
						}else{
							func.showAlert(UploadInformationActivity.this, jb.getString("msg"));
						}
					}
				} catch (JSONException e) {
					// Here a malformed response is only logged, with no alert, before the progress
					// dialog is dismissed below.
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
	}
	
	  class SelectorImageGridAdapter extends BaseAdapter {

    	private ArrayList<String> data;
        private LayoutInflater inflater = LayoutInflater.from(UploadInformationActivity.this);
        public SelectorImageGridAdapter(ArrayList<String> data){
        	this.data=data;
        }
        public int getCount() {
        	// One extra cell for adding until the limit: 3 paths give 4 cells, 10 paths give
        	// exactly 10.
        	int count = data.size()==maxNum?data.size():data.size()+1;
            return count;
        }

        /**
         * Items are never looked up through the adapter; the activity's click listeners index the
         * lists directly by position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when none is offered for recycling and caches its ImageView in
            // the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The add cell gets the add icon only when the list already has entries; with an empty
            // list it is hidden and the layout outside the grid serves as the prompt instead.
            if(position == data.size()){
            	if(data.size()>0){
            		holder.image.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_addpic_unfocused));
            		 if (position == maxNum) {
                         holder.image.setVisibility(View.GONE);
                     }
            	}else{
            		holder.image.setVisibility(View.GONE);
            	}
            }else{
            	// The extension picks an icon for Word, Excel and PDF files; anything else is
            	// treated as an image and decoded from the path.
            	String tpContentType = data.get(position).substring(data.get(position).lastIndexOf("."));
            	if (tpContentType.equals(".doc") || tpContentType.equals(".docx") || tpContentType.equals(".txt")) {
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.word_icon));
				}else if (tpContentType.equals(".xlsx") || tpContentType.equals(".xls")) {
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.excel_icon));
				}else if (tpContentType.equals(".pdf")) {
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
				}else{
					Bitmap bitmap = null;
					if(bitmap == null){
						try {
							// Bimp.revitionImageSize loads a bitmap from the path; if it throws
							// IOException, bitmap stays null and setImageBitmap(null) leaves the
							// cell empty.
							bitmap = Bimp.revitionImageSize(data.get(position));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					holder.image.setImageBitmap(bitmap);
				}
            }
            return convertView;
        }

    	/**
    	 * Holds the cell's ImageView so a recycled view can be refilled without another lookup.
    	 */
    	public class ViewHolder {
            public ImageView image;
        }
    }
}
