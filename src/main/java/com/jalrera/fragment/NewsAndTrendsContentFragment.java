/*
 * Shows one of two article categories in a paged list and loads the next page when scrolling stops
 * at the footer. showType resets paging and the shared data list, then articleList posts page,
 * pageSize and type. Each successful response appends its articles and records pageCount. The
 * scroll listener spots the footer by comparing the last visible index with data.size(), because
 * the footer sits one position after the last article. page is advanced before a request and
 * stepped back on failure, so the same page is requested again next time.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrera.activity.R;
import com.jalrera.adapter.NewsAndTrendsListViewAdapter;
import com.jalrera.entity.ArticleEntity;
import com.jalrera.entity.ServiceURL;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 新闻动态：业界动态 / 平台新闻两栏的文章列表，滑到底部加载下一页
 */
public class NewsAndTrendsContentFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Both constants are sent as the type parameter.
	 */
	private static final int TYPE_YEJIE = 1;	//业界动态
	private static final int TYPE_XINWEN = 2;	//平台新闻

	private View view;
	private ImageView yejiedongtai_imageView, yitouxinwen_imageView;
	private ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
	private List<ArticleEntity> data = new ArrayList<ArticleEntity>();
	private NewsAndTrendsListViewAdapter adapter;
	private int type = TYPE_YEJIE;
	/**
	 * page is 1-based; pageCount stays 0 until a response arrives, which blocks further pages
	 * until then.
	 */
	private int page = 1, pageSize = 6, pageCount = 0;
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex, visibleItemCount;
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();

	/**
	 * Hides the footer three seconds after the no-more text appears.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadMoreView.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newsandtrends_content, null);
		yejiedongtai_imageView = (ImageView) view.findViewById(R.id.yejiedongtai_imageView);
		yitouxinwen_imageView = (ImageView) view.findViewById(R.id.yitouxinwen_imageView);
		listView = (ListView) view.findViewById(R.id.newsandtrends_NoScrollListView);
		loadMoreView = inflater.inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// Added before setAdapter, which older ListView versions require for footers.
		listView.addFooterView(loadMoreView);
		// Stays invisible until the first page arrives, so an empty list shows no load-more row.
		loadMoreView.setVisibility(View.INVISIBLE);
		adapter = new NewsAndTrendsListViewAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		yejiedongtai_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(TYPE_YEJIE);
			}
		});
		yitouxinwen_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(TYPE_XINWEN);
			}
		});
		showType(TYPE_YEJIE);
		return view;
	}

	/**
	 * 切换栏目，从第一页重新加载
	 */
	private void showType(int newType) {
		type = newType;
		yejiedongtai_imageView.setImageResource(type == TYPE_YEJIE ? R.drawable.yejiedongtai_icon1 : R.drawable.yejiedongtai_icon2);
		yitouxinwen_imageView.setImageResource(type == TYPE_XINWEN ? R.drawable.yitouxinwen_icon1 : R.drawable.yitouxinwen_icon2);
		// Resetting page, count and data together keeps the new category from appending to the old
		// one's items.
		page = 1;
		pageCount = 0;
		data.clear();
		adapter.notifyDataSetChanged();
		articleList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row: if the first visible row is 3 and 4 rows are visible, the
		// result is 6.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部的“加载更多”并停止时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == data.size()) {
			// Reached when the footer, at index data.size(), is the last visible row; with 6
			// articles it sits at index 6. Page 2 of 3 moves on to page 3, while page 3 of 3 shows
			// the no-more text instead.
			if (page < pageCount) {
				page++;
				articleList();
				loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
			} else {
				loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
				// Leaves the no-more text on screen for 3000 ms before the handler hides the
				// footer.
				handler.sendEmptyMessageDelayed(0, 3 * 1000);
			}
		}
	}

	private void articleList() {
		// Captures the category at send time so that a response can be matched against the current
		// one.
		final int requestType = type;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		list.add(new BasicNameValuePair("type", String.valueOf(type)));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(getActivity(), ServiceURL.url_articleList, entity, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// 切换栏目后到达的旧栏目数据不再显示
				if (statusCode == 200 && jo != null && requestType == type && isAdded()) {
					try {
						if (jo.getInt("code") == 200) {
							JSONArray ja = jo.getJSONArray("articleList");
							// New articles are appended after the existing ones, in response
							// order.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject bjo = ja.getJSONObject(i);
								ArticleEntity article = new ArticleEntity();
								article.setArticleId(bjo.getString("articleId"));
								article.setTitle(bjo.getString("title"));
								article.setSummary(bjo.getString("summary"));
								article.setImagePath(bjo.getString("imagePath"));
								article.setCreateTime(bjo.getString("createTime"));
								data.add(article);
							}
							// Taken from every response, so the page limit follows the server.
							pageCount = jo.getInt("pageCount");
							adapter.notifyDataSetChanged();
							// Shows the footer once data exists, so the user can scroll down to
							// it.
							loadMoreView.setVisibility(View.VISIBLE);
						} else {
							page--; // 失败的页下次重新加载
							func.showAlert(getActivity(), jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				page--; // 失败的页下次重新加载
				if (isAdded()) {
					func.showAlert(getActivity(), getResources().getString(R.string.lianjiechucuo));
				}
			}
		});
	}
}
