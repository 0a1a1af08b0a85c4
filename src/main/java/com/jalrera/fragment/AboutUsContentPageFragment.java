/*
 * Builds the "about us" page used inside a ViewPager. onCreateView inflates the layout, hides the
 * top-right icon and sets the page title from a string resource. It then attaches one click
 * listener to each of four rows. Each listener opens a different activity: about, expert team,
 * legal counsel or partners. Each open is a new Intent started from the hosting activity, so the
 * back key returns to this page.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrera.activity.AboutYiTouActivity;
import com.jalrera.activity.CooPartnersActivity;
import com.jalrera.activity.LegalCounselActivity;
import com.jalrera.activity.ProfessTeamActivity;
import com.jalrera.activity.R;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

/**
 * @Description TODO(关于我们页内容ViewPager的每一个页面设置)
 * @FileName com.jalrera.fragment.AboutUsContentPageFragment.java
 */
public class AboutUsContentPageFragment extends Fragment {
	
	private View view;		//加载布局View

	private AsyncHttpClientModel client;	//异步网络请求

	private ImageView right_ib;		//右边按钮
	private ImageButton left_ib;		//左边按钮
	private TextView homePage_textView;		//标题头

	private RelativeLayout aboutyitou_rl;	//关于宜投布局
	private RelativeLayout zhuanjiatuandui_rl;	//专家团队布局
	private RelativeLayout falvguwen_rl;	//法律顾问布局
	private RelativeLayout hezuohuoban_rl;	//合作伙伴布局
	
	private Func func = new Func();	//调用Func类
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one takes no
	 * arguments. It only builds the network client model for the instance.
	 */
	public AboutUsContentPageFragment(){
		client = new AsyncHttpClientModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so it is not attached here. The fragment
		// manager adds the returned view to the container itself.
		view = inflater.inflate(R.layout.fragment_aboutus_content, null);
		
		//获取布局页面的标题
		right_ib = (ImageView) view.findViewById(R.id.homePage_user_icon_imageButton);
		homePage_textView = (TextView) view.findViewById(R.id.homePage_textView);
		
		//获取页面布局的控件对象(在onclick里控制也行)
		aboutyitou_rl = (RelativeLayout) view.findViewById(R.id.aboutyitou_rl);
		zhuanjiatuandui_rl = (RelativeLayout) view.findViewById(R.id.zhuanjiatuandui_rl);
		falvguwen_rl = (RelativeLayout) view.findViewById(R.id.falvguwen_rl);
		hezuohuoban_rl = (RelativeLayout) view.findViewById(R.id.hezuohuoban_rl);
		
		//关于宜投
		aboutyitou_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is the host of this fragment. The detail page is launched from it,
				// so it sits on the host activity's task and back stack.
				Intent intent = new Intent(getActivity(), AboutYiTouActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		//专家团队
		zhuanjiatuandui_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProfessTeamActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		//法律顾问
		falvguwen_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LegalCounselActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		//合作伙伴
		hezuohuoban_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CooPartnersActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		//隐藏右边按钮
		right_ib.setVisibility(View.INVISIBLE);
		
		//设置标题头
		homePage_textView.setText(getResources().getString(R.string.guanyuwomen));
		
		return view;
	}


}
