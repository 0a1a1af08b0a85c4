/*
 * Binds a list of ArticleEntity rows to news list items: each item shows an image loaded from the
 * row's image path, the title, the creation time and a summary whose ASCII digits StringFilter
 * turns into full-width digits. Tapping an item starts YiTouNewsActivity with that row's article
 * id under the extra key "articleId". The adapter keeps a reference to the list it was given and
 * reads it on every call, so count and rows follow whatever that list holds.
 */
package com.jalrera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.jalrera.activity.R;
import com.jalrera.activity.YiTouNewsActivity;
import com.jalrera.entity.ArticleEntity;

import java.util.List;

public class NewsAndTrendsListViewAdapter extends BaseAdapter{
	//上下文，数据
	private Context context;
	private List<ArticleEntity> data;
	private LayoutInflater inflater;
	
	public NewsAndTrendsListViewAdapter(Context context,List<ArticleEntity> data) {
		super();
		this.context = context;
		this.data = data;
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Ids are plain positions, so an id names a different article once the list is reordered
		// or changed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//引入新闻动态列表项
		if (convertView ==null) {
			LayoutInflater inflater =LayoutInflater.from(context);
			convertView =inflater.inflate(R.layout.newsandtrends_list_item, null);
		}
		
		final ArticleEntity row =data.get(position);
		
		SmartImageView iv =(SmartImageView)convertView.findViewById(R.id.newsandtrends_item_imageView1);
		TextView tv1 =(TextView)convertView.findViewById(R.id.newsandtrends_item_textView1);
		TextView tv2 =(TextView)convertView.findViewById(R.id.newsandtrends_item_textView2);
		TextView tv3 =(TextView)convertView.findViewById(R.id.newsandtrends_item_textView);
		iv.setImageUrl(row.getImagePath());
		tv1.setText(row.getTitle());
		tv2.setText(row.getCreateTime());
		tv3.setText(StringFilter(row.getSummary()));
		
		// The listener is replaced on every bind, so a recycled view opens the article of the row
		// it now shows, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,YiTouNewsActivity.class);
				intent.putExtra("articleId", row.getArticleId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces each of 0 to 9 with its full-width form, so "A1b23" becomes "A１b２３"; str must not
	 * be null, because replaceAll is called on it directly.
	 */
	public static String StringFilter(String   str){
		str = str.replaceAll("1","１");
		str = str.replaceAll("2","２");
		str = str.replaceAll("3","３");
		str = str.replaceAll("4","４");
		str = str.replaceAll("5","５");
		str = str.replaceAll("6","６");
		str = str.replaceAll("7","７");
		str = str.replaceAll("8","８");
		str = str.replaceAll("9","９");
		str = str.replaceAll("0","０");
		return str;
	}

}
