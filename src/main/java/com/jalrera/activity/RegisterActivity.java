/*
 * Runs a three-step signup screen (phone and password, then real-name identity, then bank card
 * binding), moving between steps by changing which of three panels is visible. A phone check
 * request must succeed before a verification code is requested. The code response supplies the
 * jsessionId that the final registration request sends back. Province and city spinners are filled
 * from an XML asset, parsed into a name array and a province-to-cities map, and their selections
 * go into the registration form. All requests share one AsyncHttpClient and report results through
 * Func alerts or toasts.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.entity.CityModel;
import com.jalrera.entity.ProvinceModel;
import com.jalrera.model.Func;
import com.jalrera.model.XmlParserHandler;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for the back icon, the three step buttons, the code
 * icons, the eye icons and the agreement text, and onClick dispatches by view id.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageButton left_ib;
	private Button register_button1;
	private Button register_button2;
	private Button register_button3;
	/**
	 * The three RelativeLayouts are the step panels; each step method makes exactly one of them
	 * visible and hides the other two.
	 */
	private RelativeLayout jibenxinxi_rl;
	/**
	 * Step indicator image, swapped to the second or third step drawable as the user advances.
	 */
	private ImageView zhucesanbuqu_imageView2;
	private EditText shouji_editText;
	private ImageView duanxinyanzhengma_imageView;
	private ImageView yuyinyanzhengma_imageView;
	private EditText yanzhengma_editText;
	private EditText xinmima1_editText;
	private EditText xinmima2_editText;
	private ImageView xinmima1_yanjing_imageView;
	private ImageView xinmima2_yanjing_imageView;
	private EditText zixunkefu_editText;
	private CheckBox fuwuxieyi_checkBox;
	private TextView fuwuxiuyi_textView;
	private RelativeLayout shimingrenzheng_rl;
	private EditText zhenshixingming_editText;
	private EditText zhengjianhaoma_editText;
	private RadioGroup zhengjianleixingxuanze_radioGroup;
	private RadioButton shenfenzheng_radioButton;
	private RadioButton huzhao_radioButton;
	private RadioButton gangaotai_radioButton;
	/**
	 * Sent as idcardType in register(); the radio group listener overwrites it with the label of
	 * whichever button is checked.
	 */
	private String check_text = "身份证";
	private RelativeLayout yinhangkabangding_rl;
	private EditText xuanzeyinhang_editText;
	private EditText kahao1_editText;
	private EditText kahao2_editText;
	private EditText kaifuhang_editText;
	private EditText zhifumima_editText;
	private Spinner kaihuhang_sheng_spinner;
	private Spinner kaihuhang_shi_spinner;
	private ImageView zhifumima_imageView2;

	/**
	 * One client is shared by the check, code and register posts, so the timeout set in onCreate
	 * applies to all three.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private Func func = new Func();
	/**
	 * Taken from the getMobileCode response and echoed back in register(); it stays null if no
	 * code request has succeeded.
	 */
	private String jsessionId;

	/**
	 * Ten seconds in milliseconds, passed to the client before any request is made.
	 */
	private int timeout = 10 * 1000;

	/**
	 * Declared volatile because the cooldown thread in getMobileCode writes it while checkRegister
	 * reads it on the UI thread.
	 */
	private volatile int shoujiyanzhengma_code = 2; // 获取验证码按钮状态，2可用，3不可用
	/**
	 * Each eye icon tap toggles on this counter's parity and then increments it; starting at 2
	 * (even), the first tap shows plain text and moves it to 3, and the second tap masks it again
	 * at 4.
	 */
	private int yanjin1_code = 2; // 第一次输入框输入状态，偶数隐藏，奇数明文

	private int yanjin2_code = 2; // 第二次输入框输入状态，偶数隐藏，奇数明文
	private int yanjin3_code = 2; // 支付密码输入框输入状态，偶数隐藏，奇数明文

	/**
	 * Province names in XML order; a spinner position indexes this array directly.
	 */
	protected String[] mProvinceDatas;

	/**
	 * Maps each province name from mProvinceDatas to its city names, so the city spinner's
	 * position indexes the array for the current province.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * Selected province and city names, first set to the first entries parsed from XML and then
	 * updated by the spinner listeners; both are sent in register().
	 */
	protected String sheng_spinner_text;
	protected String shi_spinner_text;

	private int GET_AUTHCODE_STATE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.activity_register);
		// The timeout is set before init() wires up the clicks that trigger requests.
		client.setTimeout(timeout);
		init();

		// initSpinner depends on the views looked up in init(), so it has to run after it.
		initSpinner(); // 初始化开户行的省市两个spinner
	}

	private void init() {
		left_ib = (ImageButton) findViewById(R.id.registertitle_icon_imageButton);
		zhucesanbuqu_imageView2 = (ImageView) findViewById(R.id.zhucesanbuqu_imageView2);
		register_button1 = (Button) findViewById(R.id.register_button1);
		jibenxinxi_rl = (RelativeLayout) findViewById(R.id.jibenxinxi_relativeLayout);
		shouji_editText = (EditText) findViewById(R.id.shouji_editText);
		duanxinyanzhengma_imageView = (ImageView) findViewById(R.id.duanxinyanzhengma_imageView);
		yuyinyanzhengma_imageView = (ImageView) findViewById(R.id.yuyinyanzhengma_imageView);
		yanzhengma_editText = (EditText) findViewById(R.id.yanzhengma_editText);
		xinmima1_editText = (EditText) findViewById(R.id.xinmima1_editText);
		xinmima2_editText = (EditText) findViewById(R.id.xinmima2_editText);
		zixunkefu_editText = (EditText) findViewById(R.id.zixunkefu_editText);
		fuwuxieyi_checkBox = (CheckBox) findViewById(R.id.fuwuxieyi_checkBox);
		fuwuxiuyi_textView = (TextView) findViewById(R.id.fuwuxiuyi_textView);
		xinmima1_yanjing_imageView = (ImageView) findViewById(R.id.xinmima1_yanjing_imageView);
		xinmima2_yanjing_imageView = (ImageView) findViewById(R.id.xinmima2_yanjing_imageView);
		register_button2 = (Button) findViewById(R.id.register_button2);
		shimingrenzheng_rl = (RelativeLayout) findViewById(R.id.shimingrenzheng_relativeLayout);
		zhenshixingming_editText = (EditText) findViewById(R.id.zhenshixingming_editText);
		zhengjianhaoma_editText = (EditText) findViewById(R.id.zhengjianhaoma_editText);
		zhengjianleixingxuanze_radioGroup = (RadioGroup) findViewById(R.id.zhengjianleixingxuanze_radioGroup);
		shenfenzheng_radioButton = (RadioButton) findViewById(R.id.shenfenzheng_radioButton);
		huzhao_radioButton = (RadioButton) findViewById(R.id.huzhao_radioButton);
		gangaotai_radioButton = (RadioButton) findViewById(R.id.gangaotai_radioButton);
		register_button3 = (Button) findViewById(R.id.register_button3);
		yinhangkabangding_rl = (RelativeLayout) findViewById(R.id.yinhangkabangding_relativeLayout);
		xuanzeyinhang_editText = (EditText) findViewById(R.id.xuanzeyinhang_editText);
		kahao1_editText = (EditText) findViewById(R.id.kahao1_editText);
		kahao2_editText = (EditText) findViewById(R.id.kahao2_editText);
		kaifuhang_editText = (EditText) findViewById(R.id.kaifuhang_editText);
		zhifumima_editText = (EditText) findViewById(R.id.zhifumima_editText);
		kaihuhang_sheng_spinner = (Spinner) findViewById(R.id.kaihuhang_sheng_spinner);
		kaihuhang_shi_spinner = (Spinner) findViewById(R.id.kaihuhang_shi_spinner);
		zhifumima_imageView2 = (ImageView) findViewById(R.id.zhifumima_imageView2);

		left_ib.setOnClickListener(this);
		register_button1.setOnClickListener(this);
		duanxinyanzhengma_imageView.setOnClickListener(this);
		yuyinyanzhengma_imageView.setOnClickListener(this);
		// Keeps check_text in step with the checked radio button; any id other than the first two
		// falls through to the third button's label.
		zhengjianleixingxuanze_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == shenfenzheng_radioButton.getId()) {
							check_text = shenfenzheng_radioButton.getText()
									.toString();
						} else if (checkedId == huzhao_radioButton.getId()) {
							check_text = huzhao_radioButton.getText()
									.toString();
						} else {
							check_text = gangaotai_radioButton.getText()
									.toString();
						}
					}
				});
		register_button2.setOnClickListener(this);
		register_button3.setOnClickListener(this);
		xinmima1_yanjing_imageView.setOnClickListener(this);
		xinmima2_yanjing_imageView.setOnClickListener(this);
		zhifumima_imageView2.setOnClickListener(this);
		fuwuxiuyi_textView.setOnClickListener(this);
		// The bank picker opens on focus gain rather than on click, so picking again needs the
		// field to lose focus and regain it.
		xuanzeyinhang_editText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							final String items[] = { "招商银行", "工商银行", "邮政储蓄银行",
									"民生银行", "建设银行", "平安银行", "中国银行", "浦发银行", "上海银行",
									"兴业银行", "农业银行", "交通银行", "广发银行", "广州银行", "东莞银行",
									"北京农商银行", "上海农商银行", "华夏银行", "中信银行", "光大银行",
									"北京银行" };
							final Dialog dialog = new AlertDialog.Builder(
									RegisterActivity.this).create();
							// Touching outside the dialog does not close it; it closes only after
							// a bank is picked.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							// The layout is set after show() so that the AlertDialog's own layout,
							// installed on first show, does not replace it.
							dialog.getWindow().setContentView(
									R.layout.banddialog);
							ListView lv = (ListView) dialog.getWindow()
									.findViewById(R.id.listView1);
							ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
									RegisterActivity.this,
									R.layout.spinner_item,
									R.id.spinner_item_textView, items);
							lv.setAdapter(adapter1);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The list adapter is built from items, so position indexes
									// the same array directly.
									xuanzeyinhang_editText
											.setText(items[position]);
									dialog.dismiss();
								}
							});
						}
					}
				});
	}

	/**
	 * 设置开户行省市信息
	 */
	private void initSpinner() {
		// 初始化所有省的名称
		initProvinceDatas();
		// 添加省的选项到kaihuhang_sheng_spinner
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_item, R.id.spinner_item_textView,
				mProvinceDatas);
		// This adapter needs mProvinceDatas to be filled first, which is why initProvinceDatas
		// runs at the top of this method.
		kaihuhang_sheng_spinner.setAdapter(adapter1);

		// 设置kaihuhang_sheng_spinner的监听器，联动改变kaihuhang_shi_spinner
		kaihuhang_sheng_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The province listener stores the name first and then rebuilds the city
						// adapter from the map entry for that name, which replaces the city list
						// shown.
						sheng_spinner_text = mProvinceDatas[position];
						// 添加kaihuhang_shi_spinner选项
						ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
								RegisterActivity.this,
								R.layout.spinner_item,
								R.id.spinner_item_textView,
								mCitisDatasMap.get(sheng_spinner_text));
						kaihuhang_shi_spinner.setAdapter(adapter2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		kaihuhang_shi_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The city listener reads the city array for the current
						// sheng_spinner_text, so it relies on the province listener having set
						// that name for the list now shown.
						shi_spinner_text = mCitisDatasMap.get(sheng_spinner_text)[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * 解析省市区的XML数据
	 */
	protected void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			// The asset is parsed with SAX through XmlParserHandler, and the province list is read
			// from the handler once parsing ends.
			InputStream input = asset.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			// 初始化默认选中的省、市
			if (provinceList != null && !provinceList.isEmpty()) {
				// Defaults for the case where the user never touches a spinner: the first province
				// and, if it has cities, that province's first city.
				sheng_spinner_text = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					shi_spinner_text = cityList.get(0).getName();
					cityList.get(0).getDistrictList();
				}
			}
			// Builds mProvinceDatas and the map in the same loop, so every province name in the
			// array has a city array under the same key; a province with no cities gets an empty
			// array.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					cityList.get(j).getDistrictList();
				}
				// 省-市的数据，保存到mCitisDatasMap
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			// Any failure while opening, parsing or walking the data is caught and printed here,
			// and whatever was filled before the failure is kept.
			e.printStackTrace();
		}
	}

	/**
	 * 注册第一步验证是否注册，获取短信或者语音验证码
	 * 
	 * @param type
	 *            验证方式： 0-语音验证码，1-短信验证码
	 */
	private void checkRegister(final int type) {
		// Only state 2 lets a request start; while the 60-second cooldown in getMobileCode holds
		// state 3, taps just show tishi11.
		if (shoujiyanzhengma_code == 2) {

			// Only the length is checked: an 11-character entry passes whatever its content, while
			// for example a 10-character entry shows shoujihaomatishi and sends nothing.
			if (shouji_editText.getText().length() == 11) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", "2"));
				list.add(new BasicNameValuePair("value", shouji_editText
						.getText().toString()));
				UrlEncodedFormEntity entity = null;
				try {
					entity = new UrlEncodedFormEntity(list, "utf-8");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				// The code request is sent only from inside this callback, and only when status is
				// 1, so the two posts always run in order, never in parallel.
				client.post(
						this,
						"https://www.lender.example/mobile/checkRegister.action",
						entity,
						null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject jo) {
								// Responses with any status other than 200 are ignored without a
								// message; transport failures go to onFailure.
								if (statusCode == 200) {
									try {
										if (jo.getInt("status") == 1) {
											getMobileCode(
													shouji_editText.getText()
															.toString(), type);
										} else {

											func.showAlert(
													RegisterActivity.this,
													getResources()
															.getString(
																	R.string.shoujihaomatishi3));
										}
									} catch (JSONException e) {

										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								func.showAlert(
										RegisterActivity.this,
										getResources().getString(
												R.string.lianjiechucuo));

							}
						});
			} else {
				func.showAlert(this, getResources().getString(
						R.string.shoujihaomatishi));
			}
		} else {
			func.showAlert(this, getResources().getString(R.string.tishi11));
		}
	}

	/**
	 * 获取手机、语言验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @param type
	 *            验证方式： 0-语音验证码，1-短信验证码
	 */
	private void getMobileCode(String mobile, final int type) {
		UrlEncodedFormEntity entity = null;
		List<NameValuePair> list = null;
		// Types 0 and 1 build the same two fields and differ only in the type value; onClick
		// passes 0 for the voice icon and 1 for the SMS icon.
		switch (type) {
		case 0:
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("type", "0"));
			list.add(new BasicNameValuePair("mobile", mobile));
			try {
				entity = new UrlEncodedFormEntity(list, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			break;
		case 1:
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("type", "1"));
			list.add(new BasicNameValuePair("mobile", mobile));
			try {
				entity = new UrlEncodedFormEntity(list, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			break;
		}
		client.post(this,
				"https://www.lender.example/mobile/getMobileCode.action", entity, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						if (statusCode == 200) {
							try {
								// jsessionId and msg are read before code is checked, so the
								// message is shown even when the code is not 200.
								jsessionId = jo.getString("jsessionId");
								func.showAlert(RegisterActivity.this, jo.get(
										"msg").toString());
								if (jo.getInt("code") == 200) {
									// A code of 200 starts the cooldown: the button state goes to
									// 3, and a background thread sets it back to 2 after 60
									// seconds, even if the sleep is interrupted.
									shoujiyanzhengma_code = 3;
									// 60秒后恢复获取验证码按钮为可用
									new Thread() {
										public void run() {
											try {
												Thread.sleep(60 * 1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											shoujiyanzhengma_code = 2;
										};
									}.start();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							try {
								func.showAlert(RegisterActivity.this, jo.get(
										"msg").toString());
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						func.showAlert(RegisterActivity.this,
								getResources().getString(R.string.lianjiechucuo));
					}
				});
	}

	/**
	 * 注册
	 */
	private void register() {
		// The form is built from all three panels. Only the first card number field is sent,
		// because registerbutton3 has already checked it against the second.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("mobile", shouji_editText.getText()
				.toString()));
		list.add(new BasicNameValuePair("mobileCode", yanzhengma_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("password", xinmima1_editText.getText()
				.toString()));
		list.add(new BasicNameValuePair("unionCode", zixunkefu_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("realName", zhenshixingming_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("idcardType", check_text));
		list.add(new BasicNameValuePair("idcardNum", zhengjianhaoma_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("bankName", xuanzeyinhang_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("province", sheng_spinner_text));
		list.add(new BasicNameValuePair("city", shi_spinner_text));
		list.add(new BasicNameValuePair("branchName", kaifuhang_editText
				.getText().toString()));
		list.add(new BasicNameValuePair("bankNum", kahao1_editText.getText()
				.toString()));
		list.add(new BasicNameValuePair("passwordPay", zhifumima_editText
				.getText().toString()));
		// Pairs this registration with the session returned by the code request.
		list.add(new BasicNameValuePair("jsessionId", jsessionId));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(this,
				"https://www.lender.example/mobile/register.action", entity, null, 
				new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				if (statusCode == 200) {
					try {
						// A code of 216 shows msg as a toast and closes the screen; any other code
						// shows msg in an alert and stays on the form.
						if (jo.getInt("code") == 216) {
							func.showToast(RegisterActivity.this,
									jo.getString("msg"));
							finish();
						} else {
							func.showAlert(RegisterActivity.this,
									jo.getString("msg"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				func.showAlert(RegisterActivity.this, getResources().getString(
						R.string.lianjiechucuo));
			}
		});
	}

	/**
	 * 注册第一步：校验验证码、密码及服务协议，进入实名认证
	 */
	private void registerbutton1() {
		// Step one needs the code and both password fields to be filled in and the agreement box
		// ticked; the phone field is checked only in checkRegister.
		if (TextUtils.isEmpty(yanzhengma_editText.getText())
				|| TextUtils.isEmpty(xinmima1_editText.getText())
				|| TextUtils.isEmpty(xinmima2_editText.getText())
				|| fuwuxieyi_checkBox.isChecked() == false) {
			// 提示信息不能为空
			func.showAlert(this, getResources().getString(R.string.tishi1));
		} else {
			// Both passwords must match exactly as strings; on a match the indicator moves to step
			// two and only the identity panel stays visible.
			if (xinmima1_editText.getText().toString()
					.equals(xinmima2_editText.getText().toString())) {
				zhucesanbuqu_imageView2
						.setImageResource(R.drawable.zhucedierbu_icon);
				jibenxinxi_rl.setVisibility(View.INVISIBLE);
				yinhangkabangding_rl.setVisibility(View.INVISIBLE);
				shimingrenzheng_rl.setVisibility(View.VISIBLE);
			} else {
				func.showAlert(this,
						getResources().getString(R.string.mimabuyizhi));
			}
		}
	}

	/**
	 * 注册第二步：校验实名信息，进入银行卡绑定
	 */
	private void registerbutton2() {

		// Step two checks only that name and ID number are non-empty, then moves the indicator to
		// step three and shows only the bank panel.
		if (TextUtils.isEmpty(zhenshixingming_editText.getText())
				|| TextUtils.isEmpty(zhengjianhaoma_editText.getText())) {
			// 提示信息不能为空
			func.showAlert(this, getResources().getString(R.string.tishi2));
		} else {
			zhucesanbuqu_imageView2
					.setImageResource(R.drawable.zhucedisanbu_icon);
			jibenxinxi_rl.setVisibility(View.INVISIBLE);
			shimingrenzheng_rl.setVisibility(View.INVISIBLE);
			yinhangkabangding_rl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册第三步：校验银行卡信息后提交注册
	 */
	private void registerbutton3() {
		// Every bank field, both card numbers and the payment password must be non-empty before
		// anything else is compared.
		if (TextUtils.isEmpty(xuanzeyinhang_editText.getText())
				|| TextUtils.isEmpty(kahao1_editText.getText())
				|| TextUtils.isEmpty(kahao2_editText.getText())
				|| TextUtils.isEmpty(kaifuhang_editText.getText())
				|| TextUtils.isEmpty(zhifumima_editText.getText())) {
			func.showAlert(RegisterActivity.this,
					getResources().getString(R.string.tishi3));
		} else {
			if (kahao1_editText.getText().toString()
					.equals(kahao2_editText.getText().toString())) {
				// The province is checked before the city; a name equal to the literal "省" or "市"
				// stops submission with its own alert.
				if (sheng_spinner_text.equals("省")) {
					func.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.shengerror));
				} else if (shi_spinner_text.equals("市")) {
					func.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.shierror));
				} else {
					register();
				}

			} else {
				func.showAlert(RegisterActivity.this,
						getResources().getString(R.string.kahaobuyizhi));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The agreement text opens ServiceContractActivity, and the back
		// icon closes this screen without sending anything.
		switch (v.getId()) {
		case R.id.registertitle_icon_imageButton:
			finish();
			break;
		case R.id.duanxinyanzhengma_imageView:
			checkRegister(1);
			break;
		case R.id.yuyinyanzhengma_imageView:
			checkRegister(0);
			break;
		case R.id.xinmima1_yanjing_imageView:
			if (yanjin1_code % 2 == 0) {
				xinmima1_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				xinmima1_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			yanjin1_code++;
			break;
		case R.id.xinmima2_yanjing_imageView:
			if (yanjin2_code % 2 == 0) {
				xinmima2_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				xinmima2_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			yanjin2_code++;
			break;
		case R.id.fuwuxiuyi_textView:
			Intent intent = new Intent(RegisterActivity.this,
					ServiceContractActivity.class);
			startActivity(intent);
			break;
		case R.id.register_button1:
			registerbutton1();
			break;
		case R.id.register_button2:
			registerbutton2();
			break;
		case R.id.zhifumima_imageView2:
			// The payment password eye uses the same parity toggle as the two password fields,
			// with its own counter.
			if (yanjin3_code % 2 == 0) {
				zhifumima_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				zhifumima_editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			yanjin3_code++;
			break;
		case R.id.register_button3:
			registerbutton3();
			break;
		default:
			break;
		}
	}
}
