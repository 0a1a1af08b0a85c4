/*
 * Builds the personal center page: it inflates the layout, fills the avatar and user name from the
 * "user" preferences, requests the account figures from the server, and routes taps on the rows
 * and the two buttons to other screens. onCreateView binds every view before calling
 * getAcountDetails, because the reply handler writes into the balance and total text views. The
 * balance from a successful reply is kept in keyongyue and later handed to the withdraw screen. A
 * reply with code 201 clears the "user" and "autoLogin" preferences and sends the user to the
 * login screen.
 */
package com.jalrera.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.activity.BankCardInformationActivity;
import com.jalrera.activity.InstationInformationActivity;
import com.jalrera.activity.JiaoYiRecordActivity;
import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.RechargeRecordActivity;
import com.jalrera.activity.RetrievePayPwdActivity;
import com.jalrera.activity.SecuritySettingActivity;
import com.jalrera.activity.TiXianActivity;
import com.jalrera.activity.TiXianRecordActivity;
import com.jalrera.activity.TouZiRecordActivity;
import com.jalrera.activity.UserInformationActivity;
import com.jalrera.adapter.GridViewEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.jalrera.model.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页内容Fragment
 * */
public class PersonalCenterPageContentFragment extends Fragment implements View.OnClickListener{

	private View view;
	
	private GridView gridView;							//表格视图
	private List<GridViewEntity> data;			//GridView填充数据集
	
	private LinearLayout chongzhijilu_LinearLayout;        //充值记录
	private LinearLayout tixianjilu_LinearLayout;					//提现记录
	private LinearLayout jiaoyijilu_LinearLayout; 					//交易记录
	private LinearLayout yinhangkaxinxi_LinearLayout;				//银行卡信息
	private LinearLayout touzijilu_LinearLayout;      //投资记录
	private LinearLayout zhanneixiaoxi_LinearLayout;        	//站内消息
	private LinearLayout yonghuxinxi_LinearLayout;          //用户信息
	private LinearLayout anquanshezhi_LinearLayout;   		//安全设置
	private LinearLayout zhaohuimima_LinearLayout; //找回密码
	
	private ImageView chongzhi_imageButton;		//充值按钮
	private ImageView tixian_imageButton;		//提现按钮
	private TextView keyongyue_textView2;			//可用余额
	private TextView zichanzonge_textView2;		//资产总额
	
	private ImageView gerenzhongxin_circleImageView1;//用户头像
	private TextView gerenzhongxin_username_textView;  //用户姓名
	
	private Func func = new Func();						//工具
	/**
	 * Set only by a successful account reply, so it stays null until then; onClick passes it as
	 * the "balance" extra to the withdraw screen.
	 */
	private String keyongyue; 									//存储请求返回的的账户余额
	
	private AsyncHttpClientModel client = new AsyncHttpClientModel();//网络请求框架
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is the layout root itself, which the
		// fragment manager attaches after onCreateView returns.
		view = inflater.inflate(R.layout.fragment_personalcenterpage_content, null);
		tixian_imageButton = (ImageView) view.findViewById(R.id.tixian_imageButton);
		keyongyue_textView2 = (TextView) view.findViewById(R.id.keyongyue_textView2);
		zichanzonge_textView2 = (TextView) view.findViewById(R.id.zichanzonge_textView2);
		gerenzhongxin_username_textView = (TextView) view.findViewById(R.id.gerenzhongxin_username_textView);
		gerenzhongxin_circleImageView1 = (ImageView) view.findViewById(R.id.gerenzhongxin_circleImageView1);
		chongzhijilu_LinearLayout = (LinearLayout) view.findViewById(R.id.chongzhijilu_LinearLayout);
		tixianjilu_LinearLayout = (LinearLayout) view.findViewById(R.id.tixianjilu_LinearLayout);
		jiaoyijilu_LinearLayout = (LinearLayout) view.findViewById(R.id.jiaoyijilu_LinearLayout);
		yinhangkaxinxi_LinearLayout = (LinearLayout) view.findViewById(R.id.yinhangkaxinxi_LinearLayout);
		touzijilu_LinearLayout = (LinearLayout) view.findViewById(R.id.touzijilu_LinearLayout);
		zhanneixiaoxi_LinearLayout = (LinearLayout) view.findViewById(R.id.zhanneixiaoxi_LinearLayout);
		yonghuxinxi_LinearLayout = (LinearLayout) view.findViewById(R.id.yonghuxinxi_LinearLayout);
		anquanshezhi_LinearLayout = (LinearLayout) view.findViewById(R.id.anquanshezhi_LinearLayout);
		zhaohuimima_LinearLayout = (LinearLayout) view.findViewById(R.id.zhaohuimima_LinearLayout);
		
		chongzhi_imageButton = (ImageView) view.findViewById(R.id.chongzhi_imageButton);
		
		// The "user" preferences hold the session data read here and in getAcountDetails; the
		// logout flow in the title fragment clears the same file.
		SharedPreferences sp = this.getActivity().getApplicationContext()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		//有保存的头像url则加载出来
		if (sp.getString("headPic", null) != null ) {
			// The image loads asynchronously, so the view is filled later in the callback rather
			// than before onCreateView returns.
			ImageUtils.onLoadImage(sp.getString("headPic", null),
					new ImageUtils.OnLoadImageListener() {

						@Override
						public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
							// A null bitmap from a failed load leaves the view as it was.
							if (bitmap != null) {
								gerenzhongxin_circleImageView1.setImageBitmap(bitmap);
							}
						}
					});
		} else {//否则显示默认的图片
			gerenzhongxin_circleImageView1
			.setImageResource(R.drawable.demo);
		}
		// Falls back to the weitianjia string when no userName has been stored.
		gerenzhongxin_username_textView.setText(sp.getString("userName",getResources().getString(R.string.weitianjia)));
		
		// Must run after the text views are found, since the reply handler writes into them.
		getAcountDetails();//获取我的资产信息
		
		// All rows and both buttons share this fragment's onClick, which picks the action by view
		// id.
		chongzhijilu_LinearLayout.setOnClickListener(this);
		tixianjilu_LinearLayout.setOnClickListener(this);
		jiaoyijilu_LinearLayout.setOnClickListener(this);
		yinhangkaxinxi_LinearLayout.setOnClickListener(this);
		touzijilu_LinearLayout.setOnClickListener(this);
		zhanneixiaoxi_LinearLayout.setOnClickListener(this);
		yonghuxinxi_LinearLayout.setOnClickListener(this);
		anquanshezhi_LinearLayout.setOnClickListener(this);
		zhaohuimima_LinearLayout.setOnClickListener(this);
		
		tixian_imageButton.setOnClickListener(this);
		chongzhi_imageButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The recharge button opens no screen; it only shows a message.
			case R.id.chongzhi_imageButton:
				func.showAlert(getActivity(), getResources().getString(R.string.qingdaopcduanchongzhi));
				break;
				
			case R.id.tixian_imageButton:
				Intent intent = new Intent(getActivity(),
						TiXianActivity.class);
				// If the account request has not succeeded yet, keyongyue is still null and the
				// extra carries null.
				intent.putExtra("balance", keyongyue);
				startActivity(intent);
				break;
				
			case R.id.chongzhijilu_LinearLayout://跳转到充值记录页面
				intent = new Intent(getActivity(),
						RechargeRecordActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.tixianjilu_LinearLayout://跳转到提现记录页面
				intent = new Intent(getActivity(),
						TiXianRecordActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.jiaoyijilu_LinearLayout://跳转到交易记录页面
				intent = new Intent(getActivity(),
						JiaoYiRecordActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.yinhangkaxinxi_LinearLayout://跳转到银行卡信息页面
				intent = new Intent(getActivity(),
						BankCardInformationActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.touzijilu_LinearLayout://跳转到投资记录页面
				intent = new Intent(getActivity(),
						TouZiRecordActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.zhanneixiaoxi_LinearLayout://跳转到站内消息页面
				intent = new Intent(getActivity(),
						InstationInformationActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.yonghuxinxi_LinearLayout://跳转到用户信息页面
				intent = new Intent(getActivity(),
						UserInformationActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.anquanshezhi_LinearLayout://跳转到安全设置页面
				intent = new Intent(getActivity(),
						SecuritySettingActivity.class);
				getActivity().startActivity(intent);
				break;
				
			case R.id.zhaohuimima_LinearLayout://跳转到找回交易密码页面
				intent = new Intent(getActivity(),
						RetrievePayPwdActivity.class);
				getActivity().startActivity(intent);
				break;
		}
	}
	
	/**
	 * 获取用户账户信息网络请求
	 * */
	private void getAcountDetails(){
		SharedPreferences sp = this.getActivity().getApplicationContext()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The session id is the only form field; when none is saved, the pair's value is null.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply arrives later on the handler's callbacks, so nothing below runs before this
		// method returns.
		client.post(getActivity(), "https://www.lender.example/mobile/getAcountDetails.action", entity, 
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// 页面已离开（碎片已脱离）时不再处理回复
						if (statusCode == 200 && jo != null && isAdded()) {
							// The body carries a numeric code: 200 brings an account object, 201
							// leads to a forced return to login, and any other code shows the
							// server's msg text.
							try {
								if (jo.getInt("code") == 200) {//请求成功
									JSONObject ja = jo.getJSONObject("account");
									// The balance is kept as the raw string and only prefixed for
									// display, e.g. "100.00" becomes the RNB_symbol text followed
									// by "100.00".
									keyongyue = ja.getString("balance");
									keyongyue_textView2.setText(getResources().getString(R.string.RNB_symbol)+keyongyue);
									zichanzonge_textView2.setText(getResources().getString(R.string.RNB_symbol)+ja.getString("total"));
								} else if(jo.getInt("code") == 201){//清除登录信息并跳转到登录页面
									final Dialog dialog = new AlertDialog.Builder(
											getActivity()).create();
									// Touching outside the dialog does not close it.
									dialog.setCanceledOnTouchOutside(false);
									// The custom layout is set on the window after show(), because
									// the AlertDialog installs its own content when first shown
									// and would replace one set earlier.
									dialog.show();
									dialog.getWindow().setContentView(R.layout.mydialog);
									TextView tv = (TextView) dialog.getWindow().findViewById(R.id.textView1);
									tv.setText(jo.getString("msg"));
									dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											SharedPreferences spf = getActivity().getApplicationContext()
													.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
											SharedPreferences sp = getActivity().getApplicationContext()
													.getSharedPreferences("user", Context.MODE_PRIVATE);
											SharedPreferences.Editor edit = sp.edit();
											SharedPreferences.Editor edit2 = spf.edit();
											// Both preference files are cleared and committed
											// synchronously before the login screen starts, so it
											// finds no saved session or auto-login data.
											edit.clear();
											edit2.clear();
											edit.commit();
											edit2.commit();
											dialog.dismiss();
											Intent intent = new Intent(getActivity(),
													LoginActivity.class);
											getActivity().startActivity(intent);
											// Finishing the host activity keeps the back key from
											// returning to this page.
											getActivity().finish();
										}
									});
								} else {
									func.showAlert(getActivity(), jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// The message is shown only while attached, since getResources and
						// getActivity need a host activity.
						if (isAdded()) {
							func.showAlert(getActivity(), getResources().getString(R.string.lianjiechucuo));
						}
					}
			
		});
	}
}
