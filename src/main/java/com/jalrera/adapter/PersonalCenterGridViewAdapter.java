/*
 * Fills a personal-center grid with one icon and label per GridViewEntity and turns a tap on a
 * cell into the start of a fixed screen. The screen depends only on the cell's position, not on
 * the entity's content: changePager maps positions 0 through 8 to nine activities, and any other
 * position does nothing. The order of the data list must therefore match that mapping, or labels
 * and destinations no longer agree.
 */
package com.jalrera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrera.activity.BankCardInformationActivity;
import com.jalrera.activity.InstationInformationActivity;
import com.jalrera.activity.JiaoYiRecordActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.RechargeRecordActivity;
import com.jalrera.activity.RetrievePassworkActivity;
import com.jalrera.activity.SecuritySettingActivity;
import com.jalrera.activity.TiXianRecordActivity;
import com.jalrera.activity.TouZiRecordActivity;
import com.jalrera.activity.UserInformationActivity;

import java.util.List;
import java.util.Map;

public class PersonalCenterGridViewAdapter extends BaseAdapter{
	//上下文，数据
	private Context context;
	private List<GridViewEntity> data;
	private Map<String,String> intent_data;
	
	public PersonalCenterGridViewAdapter(Context context, List<GridViewEntity> data) {
		super();
		this.context = context;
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
		//引入个人中心网格项
		if (convertView ==null) {
			// A view is inflated only when no recycled one is offered; otherwise the convertView
			// passed in is rebound below.
			convertView =LayoutInflater.from(context).inflate(R.layout.gerenzhongxin_gridview_item, null);;
		}
		
		final GridViewEntity row =data.get(position);
		ImageView iv =(ImageView)convertView.findViewById(R.id.gerenzhongxin_gridview_item_imageView);
		TextView tv =(TextView)convertView.findViewById(R.id.gerenzhongxin_gridview_item_textView);
		RelativeLayout layout =(RelativeLayout)convertView.findViewById(R.id.gerenzhongxin_gridview_item_relativeLayout);
		
		// getImg must return a drawable resource id, since setImageResource takes one.
		iv.setImageResource(row.getImg());
		tv.setText(row.getText());
		
		//添加点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePager(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 跳转到指定页面
	 * @param position
	 */
	private void changePager(int position){
		// For example, position 3 starts BankCardInformationActivity and position 8 starts
		// RetrievePassworkActivity, while a tenth or later cell gets no action. Each case starts
		// its activity with no extras, so the target screens receive nothing from this adapter.
		switch (position) {
		case 0:
			Intent intent_0 = new Intent(context,RechargeRecordActivity.class);
			context.startActivity(intent_0);
			break;
		case 1:
			Intent intent_1 = new Intent(context,TiXianRecordActivity.class);
			context.startActivity(intent_1);
			break;
		case 2:
			Intent intent_2 = new Intent(context,JiaoYiRecordActivity.class);
			context.startActivity(intent_2);
			break;
		case 3:
			Intent intent_3 = new Intent(context,BankCardInformationActivity.class);
			context.startActivity(intent_3);
			break;
		case 4:
			Intent intent_4 = new Intent(context,TouZiRecordActivity.class);
			context.startActivity(intent_4);
			break;
		case 5:
			Intent intent_5 = new Intent(context,InstationInformationActivity.class);
			context.startActivity(intent_5);
			break;
		case 6:
			Intent intent_6 = new Intent(context,UserInformationActivity.class);
			context.startActivity(intent_6);
			break;
		case 7:
			Intent intent_7 = new Intent(context,SecuritySettingActivity.class);
			context.startActivity(intent_7);
			break;
		case 8:
			Intent intent_8 = new Intent(context,RetrievePassworkActivity.class);
			context.startActivity(intent_8);
			break;
		default:
			break;
		}
	}

}
