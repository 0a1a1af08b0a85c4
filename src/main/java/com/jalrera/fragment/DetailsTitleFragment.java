/*
 * Provides the shared header for detail pages: it inflates the title layout and makes its left
 * button close the hosting activity.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrera.activity.R;

/**
 * @Description TODO(各自详情页的标题头)
 * @FileName com.jalrera.fragment.DetailsTitleFragment.java
 */
public class DetailsTitleFragment extends Fragment {
	
	private View view;

	private ImageButton left_ib;		//左边按钮
	private TextView shaixuan_textView;		//标题头

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_detailstitle, null);
		
		//获取页面布局的标题和控件对象(在onclick里控制也行)
		left_ib = (ImageButton) view.findViewById(R.id.detailstitle_icon_imageButton);
		shaixuan_textView = (TextView) view.findViewById(R.id.detailstitle_shaixuan_textView);
		
		//关闭当前页面
		left_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() ends the whole host activity rather than popping a fragment, so the
				// previous activity on the stack shows next.
				getActivity().finish();
			}
		});
		
		return view;
	}

}
