/*
 * Shows the details of one loan project, chosen by the "borrowId" intent extra, and lets a
 * logged-in user go on to invest in it. init looks up every view and calls initData, which posts
 * the id and parses the reply's "borrowDetails" object into data, pd_imagelist and pd_certList.
 * After a good reply the spinner is swapped for the scroll view and inputData fills the texts and
 * builds the image pagers; the "nstatus" extra then decides between the invest button and a notice
 * text. For status "2" past the open date, a background thread counts the remaining time down
 * through handler until onDestroy sets destroyed. A guide overlay stays visible only on the first
 * run, tracked in the "yindaotu" preferences.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.customview.LeanTextView;
import com.jalrera.entity.ProjectDetailsEntity;
import com.jalrera.entity.ProjectDetailsImageListEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.jalrera.model.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends Activity {
	// 设置返回键图片
	private ImageButton title_ib;
	// 立即投资
	private Button projectDetails_button;

	// 项目名称
	private TextView xiangmuming_textView;
	// 借款编号
	private TextView jiekuanbianhao_textView;

	// 项目样品
	private ViewPager yangping_viewPager;
	// 抵押证明1
	private SmartImageView diyazhengming_imageView1;
	// 抵押证明2
	private SmartImageView diyazhengming_imageView2;
	// 证书样品
	private ViewPager projectdetails_zhengshu_viewPager;
	/**
	 * Holds imageList2, a second set of views for the same sample URLs, through
	 * LargeSampleImagePageAdapter; tapping one of its pages hides projectdetails_yangpin_rl again.
	 */
	private ViewPager projectdetails_yanpin_viewPager;

	// 借款总额
	private TextView jiekuanzonge_textView;
	// 投资周期
	private TextView touzizhouqi_textView;
	// 保障机构名称
	private TextView baozhangjigoumingcheng_textView;
	// 投标金额最小
	private TextView toubiaojine_min_textView;
	// 还款方式
	private TextView huankuanfangshi_textView;
	// 开标时间
	private TextView kaibiaoshijian_textView;
	// 年化率
	private LeanTextView nianhulv_textView2;

	// 投资进度1
	private TextView touzijindu_textView1;
	// 投资进度2
	private TextView touzijindu_textView2;
	// 仓品描述2
	private TextView cangpinmiaoshu_textView2;
	// 保障机构name
	private TextView baozhangjigou_name_textView;
	// 保障机构简述
	private TextView baozhangjigou_jianjie_textView;
	// 资金用途2
	private TextView zijinyongtu_textView2;

	// 温馨提示
	private TextView tishiwenzi_textView;

	// 引导图relativeLayout
	private RelativeLayout projectdetails_yindaotu_relativeLayout;
	// 引导图imageButton
	private ImageView yindaotu_imageButton;
	// 引导图viewPager
	private ViewPager yindaotu_viewPager;
	// 引导图连点图片
	private ImageView liandian_ImageView;

	// 大背景
	private ScrollView scrollView1;
	// 准备完成前转圈圈
	private ProgressBar round_progressBar;

	/**
	 * 引导图相关data
	 */
	// 引导图图片id
	private int[] imgs = { R.drawable.projectdetail_yindaoye_img1,
			R.drawable.projectdetail_yindaoye_img2 };
	// 引导图图片列表
	private List<ImageView> yindaotuList = new ArrayList<ImageView>();

	// 整体实体类数据
	private ProjectDetailsEntity data = new ProjectDetailsEntity();
	// 项目样品列表
	private List<ProjectDetailsImageListEntity> pd_imagelist = new ArrayList<ProjectDetailsImageListEntity>();
	// 证书样品列表
	private List<ProjectDetailsImageListEntity> pd_certList = new ArrayList<ProjectDetailsImageListEntity>();

	// 项目样品列表
	private List<ImageView> imageList = new ArrayList<ImageView>();

	// 项目样品列表big
	private List<ImageView> imageList2 = new ArrayList<ImageView>();

	// 证书样品列表
	private List<ImageView> pd_certimageList = new ArrayList<ImageView>();

	/**
	 * Used only to show the alert when the request fails.
	 */
	private Func func = new Func();
	/**
	 * Sends the single POST in initData; its callbacks fill data and then call inputData.
	 */
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	/**
	 * 投资时间相关data
	 */
	final int DAY_UNIT = (1 * 24 * 60 * 60);
	/**
	 * Units are seconds: DAY_UNIT is 86400, HOUR_UNIT 3600 and MINUTE_UNIT 60, used by jingTouDate
	 * to split a remaining time.
	 */
	final int HOUR_UNIT = (1 * 60 * 60);
	final int MINUTE_UNIT = (1 * 60);
	/**
	 * Countdown state: jingTouDate sets these once, then the countdown thread decrements them
	 * every second and reads them to build each message.
	 */
	private int day;
	private int hour;
	private int minute;
	private int second;
	/** 页面销毁后倒计时线程结束 */
	private volatile boolean destroyed;

	// 指示条背景
	private RelativeLayout indicator_relativeLayout;
	// 指示条
	private TextView indicator_textView;
	// 投资进度progressBar
	private ProgressBar touzijindu_progressBar;
	// 借款证明model
	private RelativeLayout projectdetails_zhengshu_rl;
	// 项目样品model
	private RelativeLayout projectdetails_yangpin_rl;

	/**
	 * Sets up the window and views, then hides the guide overlay on every run after the first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_projectdetails);
		// Finds the views and starts the detail request; its callback arrives later, so the data
		// fields are still empty when onCreate returns.
		init();

		// 首次引导图
		SharedPreferences spf = getApplicationContext().getSharedPreferences(
				"yindaotu", 0);

		// The marker is written on the first visit, so the overlay shows only then; on later
		// visits it is hidden before the user sees it.
		if ("yindaotu_status".equals(spf.getString("yindaotu_status", null))) {
			projectdetails_yindaotu_relativeLayout.setVisibility(View.GONE);
		} else {
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("yindaotu_status", "yindaotu_status");
			// commit writes synchronously, so the marker is on disk before the overlay can be
			// closed.
			edit.commit();

		}
	}

	/**
	 * Ends the countdown and releases the bitmaps held by the image views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown thread checks this only after each one-second sleep, so one more message
		// may reach handler after this point.
		destroyed = true;
		/**
		 * 清空图片资源
		 */
		diyazhengming_imageView1.setImageBitmap(null);
		diyazhengming_imageView2.setImageBitmap(null);

		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setImageBitmap(null);
		}
		for (int i = 0; i < imageList2.size(); i++) {
			imageList2.get(i).setImageBitmap(null);
		}
		for (int i = 0; i < pd_certimageList.size(); i++) {
			pd_certimageList.get(i).setImageBitmap(null);
		}
		for (int i = 0; i < pd_certimageList.size(); i++) {
			pd_certimageList.get(i).setImageBitmap(null);
		}

		System.gc();
	}

	/**
	 * Builds the views behind every pager from the lists filled by initData; it appends to those
	 * lists without clearing them, so it runs once per fetched record.
	 */
	private void initViewPagerData() {
		/**
		 * 项目样品
		 */
		// 此处添加网络图片到Image数组
		if (pd_imagelist.size() > 0) {
			for (int i = 0; i < pd_imagelist.size(); i++) {
				// Each ImageView is added empty and filled later when ImageUtils reports the
				// bitmap; a null bitmap leaves that page blank.
				final ImageView iv = new ImageView(this);

				ImageUtils
						.onLoadImage(pd_imagelist.get(i).getUrl(),
								new ImageUtils.OnLoadImageListener() {
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											iv.setImageBitmap(bitmap);
										}
									}
								});

				// FIT_XY stretches the bitmap to the page size without keeping its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageList.add(iv);
			}

			// Set only when there are samples; with an empty list the pager keeps no adapter and
			// shows nothing.
			yangping_viewPager.setAdapter(new SampleImagePageAdapter());
		}

		if (pd_imagelist.size() > 0) {
			for (int i = 0; i < pd_imagelist.size(); i++) {
				// The large pager gets its own ImageViews from the same URLs, because an Android
				// view can have only one parent and so cannot sit in both pagers.
				final ImageView iv = new ImageView(this);
				ImageUtils
						.onLoadImage(pd_imagelist.get(i).getUrl(),
								new ImageUtils.OnLoadImageListener() {
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											iv.setImageBitmap(bitmap);
										}
									}
								});

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageList2.add(iv);
			}

			projectdetails_yanpin_viewPager.setAdapter(new LargeSampleImagePageAdapter(imageList2));
		}

		if (pd_certList.size() > 0) {
			// 此处添加网络图片到Image数组
			for (int i = 0; i < pd_certList.size(); i++) {
				final ImageView iv = new ImageView(ProjectDetailsActivity.this);

				ImageUtils
						.onLoadImage(pd_certList.get(i).getUrl(),
								new ImageUtils.OnLoadImageListener() {
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											iv.setImageBitmap(bitmap);
										}
									}
								});
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				pd_certimageList.add(iv);
			}

			projectdetails_zhengshu_viewPager.setAdapter(new CertificateImagePageAdapter(pd_certimageList));
		}

		/**
		 * 引导图
		 */
		// 此处添加本地图片到Image数组
		for (int i = 0; i < imgs.length; i++) {
			// Guide pages come from local drawables, so this pager is always set up, even when the
			// network lists are empty.
			ImageView iv = new ImageView(this);
			iv.setImageResource(imgs[i]);
			yindaotuList.add(iv);
		}

		yindaotu_viewPager.setAdapter(new GuideImagePageAdapter());
		// ImageChangeListener swaps the dot image as the guide pages settle.
		yindaotu_viewPager.setOnPageChangeListener(new ImageChangeListener());
	}

	/**
	 * Copies the parsed record into the views and picks the bottom area from "nstatus"; it needs
	 * data fully set, so initData calls it only after every field is stored.
	 */
	private void inputData() {

		xiangmuming_textView.setText(data.getCaption());

		jiekuanbianhao_textView.setText(getResources().getString(
				R.string.jiekuanbianhao)
				+ data.getDocNum());

		initViewPagerData();
		/**
		 * 借款证明
		 */
		if (pd_certList.size() > 0) {
			diyazhengming_imageView1.setImageUrl(pd_certList.get(0).getThumb());
			if (pd_certList.size() > 1) {
				diyazhengming_imageView2.setImageUrl(pd_certList.get(1).getThumb());
			}
		}

		jiekuanzonge_textView.setText(getResources().getString(
				R.string.jiekuanzonge)
				+ data.getAmount());
		touzizhouqi_textView.setText(getResources().getString(
				R.string.touzizhouqi)
				+ data.getDuration()
				+ getResources().getString(R.string.ge)
				+ data.getTermName());
		baozhangjigoumingcheng_textView.setText(getResources().getString(
				R.string.baozhangjigou)
				+ data.getCompanyName());
		toubiaojine_min_textView.setText(getResources().getString(
				R.string.toubiaojine_min)
				+ data.getInvestMin());
		huankuanfangshi_textView.setText(getResources().getString(
				R.string.huankuangfangshi)
				+ data.getPayName());
		kaibiaoshijian_textView.setText(getResources().getString(
				R.string.kaibiaoshijian)
				+ data.getOpenDate());
		nianhulv_textView2.setText(data.getApr()
				+ getResources().getString(R.string.PAH_symbol));

		// 投资进度
		Double d = Double.parseDouble(data.getAmount())
				- Double.parseDouble(data.getAmountInvest());
		touzijindu_textView1.setText(getResources().getString(R.string.yitou)
				+ data.getAmountInvest()
				+ getResources().getString(R.string.shengyu) + d.toString());

		cangpinmiaoshu_textView2.setText("       " + data.getGuarantyValue());

		baozhangjigou_name_textView.setText(data.getCompanyName());
		baozhangjigou_jianjie_textView.setText(data.getGcompanyName());
		zijinyongtu_textView2.setText(data.getPurpose());
		// 当百分比为double类型时
		final int progress = (int) Double.parseDouble(data.getAmountPercent());
		touzijindu_progressBar.setProgress(progress);

		// 指示条随进度右移
		ViewTreeObserver vto = touzijindu_progressBar.getViewTreeObserver();
		// Runs before every draw, once layout has measured the bar, so its width is known; the
		// left padding places the indicator at the percent mark, e.g. width 600 and "37.8" give
		// 600 × 37.8 / 100 = 226 px, and returning true lets the frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = touzijindu_progressBar.getMeasuredWidth();
				indicator_relativeLayout
						.setPadding(
								(int) ((width * Double.parseDouble(data
										.getAmountPercent())) / 100), 0, 0, 2);
				indicator_textView.setText(progress + "%");

				return true;
			}
		});

		// Only "2" can show the invest button; "3", "4" and every other value hide it and show a
		// fixed notice.
		if (getIntent().getStringExtra("nstatus").equals("2")) {

			// With no open date nothing changes here, so both the button and the notice keep their
			// layout visibility.
			if (data.getOpenDate() != null) {
				Date nowDate = new Date();
				// Both dates are parsed with this pattern in the device's default time zone; a
				// parse failure is only logged and the views stay as they are.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date openDate = df.parse(data.getOpenDate());
					Date expirationDate = df.parse(data.getExpirationDate());

					// Before the open date only a notice shows; after it the button shows and the
					// remaining seconds to expiration drive the countdown, e.g. 90061000 ms left
					// gives 90061 s.
					if (nowDate.after(openDate)) {
						projectDetails_button.setVisibility(View.VISIBLE);
						tishiwenzi_textView.setVisibility(View.GONE);
						long shengyuTime = (expirationDate.getTime() - nowDate
								.getTime()) / 1000;
						jingTouDate(shengyuTime);
						touzijindu_textView2.setVisibility(View.VISIBLE);
					} else {
						projectDetails_button.setVisibility(View.GONE);
						tishiwenzi_textView.setVisibility(View.VISIBLE);
						tishiwenzi_textView.setText(getResources().getString(
								R.string.jingqingqidai));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if (getIntent().getStringExtra("nstatus").equals("3")) {
			projectDetails_button.setVisibility(View.GONE);
			tishiwenzi_textView.setVisibility(View.VISIBLE);
			tishiwenzi_textView
					.setText(getResources().getString(R.string.shenhezhong));
		} else if (getIntent().getStringExtra("nstatus").equals("4")) {
			projectDetails_button.setVisibility(View.GONE);
			tishiwenzi_textView.setVisibility(View.VISIBLE);
			tishiwenzi_textView.setText(getResources().getString(
					R.string.qiyezhengchanghuankuan));
		} else {
			projectDetails_button.setVisibility(View.GONE);
			tishiwenzi_textView.setVisibility(View.VISIBLE);
			tishiwenzi_textView.setText(getResources().getString(
					R.string.huankuanwancheng));
		}
	}

	/**
	 * 将时差转化成天小时分钟秒
	 * 
	 * @param second
	 *            剩余秒数
	 */
	private void jingTouDate(long second) {
		// Splits the seconds into the fields by division and remainder, e.g. 90061 gives day 1
		// (90061 / 86400), hour 1 (3661 / 3600), minute 1 (61 / 60) and second 1; the parameter
		// shadows the field, hence this.second, and a non-positive value leaves every field
		// unchanged.
		if (second > 0) {
			if (second >= MINUTE_UNIT) {
				// 时差大于等于一分钟
				if (second >= HOUR_UNIT) {
					// 时差大于等于1小时
					if (second >= DAY_UNIT) {
						// 时差大于等于一天
						day = (int) (second / DAY_UNIT);
						hour = (int) ((second % DAY_UNIT) / HOUR_UNIT);
						minute = (int) (((second % DAY_UNIT) % HOUR_UNIT) / MINUTE_UNIT);
						this.second = (int) (((second % DAY_UNIT) % HOUR_UNIT) % MINUTE_UNIT);
					} else {
						// Under one day only hour, minute and second are assigned, so day keeps
						// whatever value it held.
						hour = (int) ((second % DAY_UNIT) / HOUR_UNIT);
						minute = (int) (((second % DAY_UNIT) % HOUR_UNIT) / MINUTE_UNIT);
						this.second = (int) (((second % DAY_UNIT) % HOUR_UNIT) % MINUTE_UNIT);
					}
				} else {
					minute = (int) (((second % DAY_UNIT) % HOUR_UNIT) / MINUTE_UNIT);
					this.second = (int) (((second % DAY_UNIT) % HOUR_UNIT) % MINUTE_UNIT);
				}
			} else {
				this.second = (int) (((second % DAY_UNIT) % HOUR_UNIT) % MINUTE_UNIT);
			}
		}

		// Starts the countdown for every input, including a non-positive one, in which case it
		// ticks from the current field values.
		countDown();
	}

	/**
	 * Starts a background thread that ticks once per second, until the activity is destroyed, and
	 * sends the formatted remaining time to handler. The text is not set here because views may
	 * only be touched on the main thread.
	 */
	private void countDown() {
		// Each call starts a new thread; it runs until destroyed is set and sleeps first, so the
		// first text arrives about one second after the start.
		new Thread() {
			@Override
			public void run() {
				while (!destroyed) {

					try {
						// An interrupt is only logged and the loop goes on to the next tick at
						// once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Each tick borrows from the next larger unit when the smaller ones are empty.
					// For example, 0 s with 3 min becomes 59 s with 2 min, and 0 h 0 min 0 s with
					// 1 day becomes 23 h 59 min 59 s with 0 days. Once every unit is 0 the values
					// stay at 0 and the same text keeps being sent.
					if (second > 0) {
						second -= 1;
					} else {
						if (minute > 0) {
							minute -= 1;
							second = 59;
						} else {
							second = 0;
							if (hour > 0) {
								hour -= 1;
								minute = 59;
								second = 59;
							} else {
								minute = 0;
								if (day > 0) {
									day -= 1;
									hour = 23;
									minute = 59;
									second = 59;
								} else {
									day = 0;
									hour = 0;

								}
							}
						}
					}

					// The text is built here from the fields and only sent, so
					// touzijindu_textView2 is updated solely in handleMessage on the main thread.
					Message message = new Message();
					message.obj = getResources().getString(
							R.string.jingtoushengyushijian)
							+ day
							+ "天"
							+ hour
							+ "小时"
							+ minute
							+ "分"
							+ second
							+ "秒";

					handler.sendMessage(message);

				}

			}
		}.start();
	}

	/**
	 * Looks up the views before initData, because initData's callback and every listener set below
	 * write to these fields.
	 */
	private void init() {
		title_ib = (ImageButton) findViewById(R.id.projectdetails_icon_imageButton);
		projectDetails_button = (Button) findViewById(R.id.lijitouzi_button);

		xiangmuming_textView = (TextView) findViewById(R.id.xiangmuming_textView);
		jiekuanbianhao_textView = (TextView) findViewById(R.id.jiekuanbianhao_textView);

		yangping_viewPager = (ViewPager) findViewById(R.id.yangping_viewPager);
		diyazhengming_imageView1 = (SmartImageView) findViewById(R.id.diyazhengming_imageView1);
		diyazhengming_imageView2 = (SmartImageView) findViewById(R.id.diyazhengming_imageView2);
		projectdetails_zhengshu_viewPager = (ViewPager) findViewById(R.id.projectdetails_zhengshu_viewPager);
		projectdetails_yanpin_viewPager = (ViewPager) findViewById(R.id.projectdetails_yanpin_viewPager);

		jiekuanzonge_textView = (TextView) findViewById(R.id.jiekuanzonge_textView);
		touzizhouqi_textView = (TextView) findViewById(R.id.touzizhouqi_textView);
		baozhangjigoumingcheng_textView = (TextView) findViewById(R.id.baozhangjigoumingcheng_textView);
		toubiaojine_min_textView = (TextView) findViewById(R.id.toubiaojine_min_textView);
		huankuanfangshi_textView = (TextView) findViewById(R.id.huankuanfangshi_textView);
		kaibiaoshijian_textView = (TextView) findViewById(R.id.kaibiaoshijian_textView);
		nianhulv_textView2 = (LeanTextView) findViewById(R.id.nianhulv_textView2);

		touzijindu_textView1 = (TextView) findViewById(R.id.touzijindu_textView1);
		touzijindu_textView2 = (TextView) findViewById(R.id.touzijindu_textView2);
		cangpinmiaoshu_textView2 = (TextView) findViewById(R.id.cangpinmiaoshu_textView2);
		baozhangjigou_name_textView = (TextView) findViewById(R.id.baozhangjigou_name_textView);
		baozhangjigou_jianjie_textView = (TextView) findViewById(R.id.baozhangjigou_jianjie_textView);
		zijinyongtu_textView2 = (TextView) findViewById(R.id.zijinyongtu_textView2);

		tishiwenzi_textView = (TextView) findViewById(R.id.tishiwenzi_textView);

		touzijindu_progressBar = (ProgressBar) findViewById(R.id.touzijindu_progressBar);
		indicator_relativeLayout = (RelativeLayout) findViewById(R.id.indicator_relativeLayout);
		indicator_textView = (TextView) findViewById(R.id.indicator_textView);

		projectdetails_zhengshu_rl = (RelativeLayout) findViewById(R.id.projectdetails_zhengshu_rl);
		projectdetails_yangpin_rl = (RelativeLayout) findViewById(R.id.projectdetails_yangpin_rl);

		projectdetails_yindaotu_relativeLayout = (RelativeLayout) findViewById(R.id.projectdetails_yindaotu_relativeLayout);
		yindaotu_imageButton = (ImageView) findViewById(R.id.yindaotu_imageButton);
		yindaotu_viewPager = (ViewPager) findViewById(R.id.yindaotu_viewPager);
		liandian_ImageView = (ImageView) findViewById(R.id.liandian_ImageView);

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);

		/**
		 * 初始化数据
		 */

		initData();

		/**
		 * 设置按钮监听器
		 */

		title_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back button simply closes this screen.
				finish();
			}
		});

		yindaotu_imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// INVISIBLE hides the guide overlay for this visit; the first-run marker was
				// already written in onCreate.
				projectdetails_yindaotu_relativeLayout
						.setVisibility(View.INVISIBLE);
			}
		});

		projectDetails_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user counts as logged in only when "loginType" in the "user" preferences is
				// exactly "ok".
				SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);

				if ("ok".equals(spf.getString("loginType", null))) {
					// 已登陆
					Intent i = new Intent(ProjectDetailsActivity.this,
							TouBiaoDetailsActivity.class);
					// The next screen gets only borrowId and looks up its own details.
					i.putExtra("borrowId",
							getIntent().getStringExtra("borrowId"));
					startActivity(i);
				} else {
					// 自定义dialog
					final Dialog dialog = new AlertDialog.Builder(
							ProjectDetailsActivity.this).create();
					// The dialog can close only through its buttons, not by tapping outside it.
					dialog.setCanceledOnTouchOutside(false);

					dialog.show();
					// The custom layout is set after show(), replacing the content the dialog
					// installs when it is first shown; the two button lookups below depend on this
					// layout.
					dialog.getWindow().setContentView(R.layout.mydialog2);

					TextView tv = (TextView) dialog.getWindow().findViewById(
							R.id.textView1);
					tv.setText(getResources().getString(R.string.tishi9));

					// 返回
					dialog.getWindow()
							.findViewById(R.id.button_back_mydialog)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

					// 登陆
					dialog.getWindow()
							.findViewById(R.id.button_ok_mydialog)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									Intent i = new Intent(
											ProjectDetailsActivity.this,
											LoginActivity.class);
									// Forwards both extras this screen reads, borrowId and
									// nstatus, plus a marker of 1, then finishes this screen so it
									// is not left behind the login screen.
									i.putExtra("ProjectDetailsActivity", 1);// 标志来源于本页
									i.putExtra("borrowId",
											getIntent().getStringExtra(
													"borrowId"));// 传递borrowId

									i.putExtra("nstatus",
											getIntent()
													.getStringExtra("nstatus"));// 传递nstatus

									startActivity(i);
									ProjectDetailsActivity.this.finish();
								}
							});
				}

			}

		});

		// Either certificate thumbnail opens the certificate overlay; tapping a page in
		// CertificateImagePageAdapter hides it again.
		diyazhengming_imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				projectdetails_zhengshu_rl.setVisibility(View.VISIBLE);
			}
		});

		diyazhengming_imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				projectdetails_zhengshu_rl.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 接口、页面数据
	 */
	private void initData() {
		// Posts the project id as a UTF-8 form body; UTF-8 is always supported, so the catch below
		// is not expected to run.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("borrowId", getIntent().getStringExtra(
				"borrowId")));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The success callback fills data and calls inputData; the failure callback only shows an
		// alert, so the spinner stays and the page stays hidden.
		client.post(this, "https://www.lending.example/mobile/borrowDetails.action", entity, null,
				new JsonHttpResponseHandler() {
					public void onSuccess(int mstatusCode, JSONObject response) {

						try {
							// Any status other than 200, or a null body, is ignored silently,
							// leaving the spinner showing.
							if (mstatusCode == 200 && response != null) {
								JSONObject borrowDetails = (JSONObject) response
										.get("borrowDetails");

								// Each getString and getJSONArray throws JSONException on a
								// missing key; the catch then only logs, so inputData is never
								// reached and the page stays hidden.
								if (borrowDetails != null
										&& borrowDetails.length() > 0) {

									data.setCaption(borrowDetails
											.getString("caption"));
									data.setDocNum(borrowDetails
											.getString("docNum"));

									for (int i = 0; i < borrowDetails
											.getJSONArray("imageList").length(); i++) {
										JSONObject imageJson = borrowDetails
												.getJSONArray("imageList")
												.getJSONObject(i);
										ProjectDetailsImageListEntity imageEntity = new ProjectDetailsImageListEntity();
										imageEntity.setCaption(imageJson
												.getString("caption"));
										imageEntity.setThumb(imageJson
												.getString("thumb"));
										imageEntity.setUrl(imageJson
												.getString("url"));

										// Entries are appended to the shared lists that
										// initViewPagerData later turns into image views.
										pd_imagelist.add(imageEntity);
									}
									data.setImageList(pd_imagelist);

									for (int i = 0; i < borrowDetails
											.getJSONArray("certList").length(); i++) {
										JSONObject imageJson = borrowDetails
												.getJSONArray("certList")
												.getJSONObject(i);
										ProjectDetailsImageListEntity imageEntity = new ProjectDetailsImageListEntity();
										imageEntity.setCaption(imageJson
												.getString("caption"));
										imageEntity.setThumb(imageJson
												.getString("thumb"));
										imageEntity.setUrl(imageJson
												.getString("url"));
										pd_certList.add(imageEntity);
									}
									data.setCertList(pd_certList);

									data.setAmount(borrowDetails
											.getString("amount"));
									data.setTermName(borrowDetails
											.getString("termName"));
									data.setCompanyName(borrowDetails
											.getString("companyName"));
									data.setInvestMin(borrowDetails
											.getString("investMin"));
									data.setPayName(borrowDetails
											.getString("payName"));
									data.setOpenDate(borrowDetails
											.getString("openDate"));
									data.setApr(borrowDetails.getString("apr"));
									data.setAmountInvest(borrowDetails
											.getString("amountInvest"));
									data.setExpirationDate(borrowDetails
											.getString("expirationDate"));
									data.setGuarantyValue(borrowDetails
											.getString("guarantyValue"));
									data.setGcompanyName(borrowDetails
											.getString("gcompanyName"));
									data.setPurpose(borrowDetails
											.getString("purpose"));
									data.setAmountPercent(borrowDetails
											.getString("amountPercent"));
									data.setDuration(borrowDetails.getString("duration"));// 借款期限

									// The scroll view is shown before inputData fills it, and
									// inputData is called only once every field above is set.
									round_progressBar
											.setVisibility(View.GONE);
									scrollView1.setVisibility(View.VISIBLE);

									inputData();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// Network or parse failures of the request show a connection-error alert
						// and leave the spinner in place.
						func.showAlert(
								ProjectDetailsActivity.this,
								getResources()
										.getString(R.string.lianjiechucuo));
					}
				});
	}

	// 项目样品viewPager适配器
	class SampleImagePageAdapter extends PagerAdapter {
		/**
		 * Serves imageList as pages; each page is the ImageView itself, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageList.get(position));

			// Tapping a small sample opens the large-sample overlay, and
			// LargeSampleImagePageAdapter closes it on tap.
			imageList.get(position).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							projectdetails_yangpin_rl.setVisibility(View.VISIBLE);
						}
					});

			return imageList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so a page that scrolls back in can be
			// added again without a second parent.
			container.removeView(imageList.get(position));
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// ViewPager calls the ViewGroup overload above, so this View overload only passes on
			// to PagerAdapter.
			super.destroyItem(container, position, object);
		}
	}

	// 证书样品viewPager适配器
	class CertificateImagePageAdapter extends PagerAdapter {
		/**
		 * Holds the list passed in, pd_certimageList, by reference, so its views are the ones
		 * onDestroy clears.
		 */
		private List<ImageView> imageListBig;

		public CertificateImagePageAdapter(List<ImageView> imageListBig) {
			this.imageListBig = imageListBig;
		}

		@Override
		public int getCount() {
			return imageListBig.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageListBig.get(position));

			imageListBig.get(position).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Tapping a certificate page closes the overlay that the thumbnail
							// taps in init open.
							projectdetails_zhengshu_rl.setVisibility(View.INVISIBLE);
						}
					});

			return imageListBig.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageListBig.get(position));
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	// 引导图viewPager适配器
	class GuideImagePageAdapter extends PagerAdapter {
		/**
		 * Serves the local guide images from yindaotuList; these pages have no click action, and
		 * the overlay closes only through yindaotu_imageButton.
		 */
		@Override
		public int getCount() {
			return yindaotuList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(yindaotuList.get(position));

			return yindaotuList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(yindaotuList.get(position));
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	// 引导图监听器
	class ImageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

			// When settling, getCurrentItem already returns the target page. With two guide pages,
			// page 0 shows the first dot image and any other page shows the second.
			if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				if (yindaotu_viewPager.getCurrentItem() == 0) {
					liandian_ImageView
							.setImageResource(R.drawable.liangdian_icon1);
				} else {
					liandian_ImageView
							.setImageResource(R.drawable.liangdian_icon2);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}

	// 项目样品大图viewPager适配器
	class LargeSampleImagePageAdapter extends PagerAdapter {
		/**
		 * Serves imageList2 so the large pager never shares views with the small one.
		 */
		private List<ImageView> imageListBig;

		public LargeSampleImagePageAdapter(List<ImageView> imageListBig) {
			this.imageListBig = imageListBig;
		}

		@Override
		public int getCount() {
			return imageListBig.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageListBig.get(position));

			imageListBig.get(position).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Tapping a large sample hides its overlay again, undoing the tap
							// handled in SampleImagePageAdapter.
							projectdetails_yangpin_rl.setVisibility(View.INVISIBLE);
						}
					});

			return imageListBig.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageListBig.get(position));
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	// 更新投资剩余时间
	private Handler handler = new Handler() {
		// Created with the Activity, so it handles messages on the main thread, where touching
		// views is allowed; msg.obj is always the String built in countDown.
		@Override
		public void handleMessage(Message msg) {
			touzijindu_textView2.setText(msg.obj.toString());
		}
	};
}
