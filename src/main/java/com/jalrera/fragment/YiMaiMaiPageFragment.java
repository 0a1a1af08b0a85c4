/*
 * A fragment that shows a paged grid of image entries fetched by form POST and lets the user
 * switch between two categories, numbered 1 and 2. The `data` list is shared by the fetch
 * callback, which appends to it, and the grid adapter, which renders it, so `notifyDataSetChanged`
 * is all that is needed to show new rows. `page`, `pageCount` and `img_type` form the paging
 * state: a tab switch resets it, and releasing a drag at the bottom of the outer ScrollView
 * advances it. A background thread and `handler` hide the load-more button a few seconds after the
 * last page is reached.
 */
package com.jalrera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.activity.R;
import com.jalrera.activity.YiMaiMaiImgPageActivity;
import com.jalrera.entity.YiMaiMaiEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiMaiMaiPageFragment extends Fragment implements AbsListView.OnScrollListener
{

	/**
	 * Every list request in this fragment goes through this one client instance.
	 */
	private AsyncHttpClientModel client = new AsyncHttpClientModel();
	private View view;
	private GridView yimaimaiage_content1_gridView;
	private TextView yimaimaiage_rongmaqinghuai_textView;
	private TextView yimaimaiage_sunanmin_textView;
	private TextView yimaimaiage_content1_textView;
	private ImageView yimaimaiage_content1_imageView1;
	private List<YiMaiMaiEntity> data;
	private YiMaiMaiGridViewAdapter adapter;
	private ImageView yimaimaiage_zhiding_imageView1;
	private ScrollView scrollView1;
	private ProgressBar round_progressBar;
	private Func func = new Func();
	private LinearLayout yimaimaiage_content1_linearLayout;
	private ImageView yindaotu_imageButton;
	private RelativeLayout projectdetails_yindaotu_relativeLayout;
	private Button loadMoreButton;
	/**
	 * Category sent as `type`; the tab listeners keep it at 1 or 2, and the adapter picks each
	 * cell's frame from it.
	 */
	private int img_type = 1;

	/** ====== 变量贯赋值区开始======== **/

	private int index = 0;

	/** 作为最后一个可见条目的索引 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;// 当前页面可见数

	/** 当前页码 */
	private int page = 1;
	/**
	 * Number of entries requested per page; with 6, page 3 asks for entries 13 to 18.
	 */
	private int pageSize = 6;
	/**
	 * Total page count from the last successful reply; paging stops once `page` reaches it.
	 */
	private int pageCount;

	/**
	 * The message content is ignored: any message hides the button. The delayed thread in the
	 * touch listener posts here because views must be changed on the thread that owns this
	 * Handler.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			loadMoreButton.setVisibility(View.GONE);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// The GridView is bound to the adapter before the method returns, and the touch and scroll
		// listeners read fields set here, so these lookups must run first.
		view = inflater.inflate(R.layout.fragment_yimaimaipage, null);
		yimaimaiage_content1_gridView = (GridView) view
				.findViewById(R.id.yimaimaiage_content1_gridView);
		yimaimaiage_rongmaqinghuai_textView = (TextView) view
				.findViewById(R.id.yimaimaiage_rongmaqinghuai_textView);
		yimaimaiage_content1_textView = (TextView) view
				.findViewById(R.id.yimaimaiage_content1_textView);
		yimaimaiage_content1_imageView1 = (ImageView) view
				.findViewById(R.id.yimaimaiage_content1_imageView1);
		yimaimaiage_sunanmin_textView = (TextView) view
				.findViewById(R.id.yimaimaiage_sunanmin_textView);
		yimaimaiage_zhiding_imageView1 = (ImageView) view
				.findViewById(R.id.yimaimaiage_zhiding_imageView1);
		scrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);
		round_progressBar = (ProgressBar) view.findViewById(R.id.round_progressBar);
		yimaimaiage_content1_linearLayout = (LinearLayout) view
				.findViewById(R.id.yimaimaiage_content1_linearLayout);
		yindaotu_imageButton = (ImageView) view
				.findViewById(R.id.yindaotu_imageButton);
		projectdetails_yindaotu_relativeLayout = (RelativeLayout) view
				.findViewById(R.id.projectdetails_yindaotu_relativeLayout);
		loadMoreButton = (Button) view.findViewById(R.id.loadMoreButton);
		loadMoreButton.setVisibility(View.GONE);
		initAdapter();
		yimaimaiage_content1_gridView.setAdapter(adapter);

		yimaimaiage_content1_gridView.setOnScrollListener(this);
		initClick();

		SharedPreferences spf = getActivity().getSharedPreferences(
				"yindaotu_yimaimai", Context.MODE_PRIVATE);
		// The guide overlay is hidden only when the flag was stored on an earlier creation. On
		// first creation it is left as laid out, and the flag is written for next time.
		if ("yindaotu_status".equals(spf.getString("yindaotu_status", null)))
		{
			projectdetails_yindaotu_relativeLayout.setVisibility(View.GONE);
		} else
		{
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("yindaotu_status", "yindaotu_status");
			edit.commit();
		}
		return view;

	}

	/* 初始化GridView */
	private void initAdapter()
	{

		// The list is created before the request and then handed to the adapter, so the reply and
		// the grid share the same list instance.
		data = new ArrayList<YiMaiMaiEntity>();
		getArtBizList();
		adapter = new YiMaiMaiGridViewAdapter(getActivity(), data);
	}

	private void loadData()
	{
		// The page is advanced before the request; both failure paths in the callbacks decrement
		// it again, so a failed page is asked for again next time.
		page = page + 1;
		getArtBizList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Stores the grid's position for the touch listener. Example: first visible item 4 with 6
		// visible gives last index 9, and the restore then selects 9 - 6 + 1 = 4.
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Any change in scroll state reveals the back-to-top button; its own click hides it again.
		yimaimaiage_zhiding_imageView1.setVisibility(View.VISIBLE);
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

		// 如果是自动加载,可以在这里放置异步加载数据的代码

	}

	private void getArtBizList()
	{
		// Sends the current `page`, `pageSize` and `img_type` as a UTF-8 form body; each call
		// fetches one page and appends to `data`.
		List<NameValuePair> formparamslist = new ArrayList<NameValuePair>();
		formparamslist.add(new BasicNameValuePair("page", page + ""));
		formparamslist.add(new BasicNameValuePair("pageSize", pageSize + ""));
		formparamslist.add(new BasicNameValuePair("type", img_type + ""));
		UrlEncodedFormEntity entity = null;
		try
		{
			entity = new UrlEncodedFormEntity(formparamslist, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// A reply for a category that is no longer shown is dropped.
		final int requestType = img_type;
		client.post(getActivity(), "http://www.lending.example/mobile/getArtBizList.action",
				entity, null, new JsonHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						// The fragment may have been detached before the request starts; touching
						// resources then would fail.
						if (!isAdded())
						{
							return; // 页面已离开（碎片已脱离）
						}
						loadMoreButton.setVisibility(View.VISIBLE);
						loadMoreButton.setText(getResources().getString(
								R.string.jiazaizhong));
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jo)
					{

						// A reply is used only if the HTTP status is 200, the category has not
						// changed since sending and the fragment is still attached. Otherwise it
						// is dropped without changing `page`.
						if (statusCode == 200 && jo != null && requestType == img_type && isAdded())
						{
							try
							{
								// The body carries its own `code`; any value other than 200 rolls
								// back the page and shows the server's `msg`.
								if (jo.getInt("code") == 200)
								{
									JSONArray ja = (JSONArray) jo.get("artBizList");
									// An empty or missing array adds nothing, but `pageCount` is
									// still read and the grid is still shown.
									if (ja != null && ja.length() > 0)
									{
										for (int i = 0; i < ja.length(); i++)
										{
											YiMaiMaiEntity ymm = new YiMaiMaiEntity();
											JSONObject obj = ja.getJSONObject(i);
											ymm.setId(obj.getInt("id"));
											ymm.setImage(obj.getString("image"));
											ymm.setThumbs(obj.getString("thumbs"));
											ymm.setName(obj.getString("name"));
											data.add(ymm);
										}
									}
									// Refreshes the paging limit on every successful page so that
									// the bottom-of-scroll check uses the latest count.
									pageCount = jo.getInt("pageCount");
									adapter.notifyDataSetChanged();
									yimaimaiage_content1_linearLayout
											.setVisibility(View.VISIBLE);
									loadMoreButton.setText(getActivity().getResources()
											.getString(R.string.jiazaigengduo));
								} else
								{
									page--; // 失败的页下次重新加载
									func.showAlert(getActivity(), jo.getString("msg"));

								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse)
					{
						// The decrement runs even when detached, so that the page counter stays
						// consistent with `data`.
						page--; // 失败的页下次重新加载
						if (isAdded())
						{
							func.showAlert(getActivity(), getResources().getString(
									R.string.lianjiechucuo));
						}

					}

					@Override
					public void onFinish()
					{
						round_progressBar.setVisibility(View.GONE);
					}

				});

	}

	private void initClick()
	{

		/* 第一个专区的点击监听 */
		yimaimaiage_rongmaqinghuai_textView
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Tapping the tab already selected only shows a hint. Switching categories
						// resets the paging, empties the list and hides the content until the new
						// first page arrives.
						if (img_type == 1)
						{
							func.showAlert(
									getActivity(),
									getResources().getString(R.string.rongmaqinghuai_tishi));
						} else
						{
							yimaimaiage_rongmaqinghuai_textView.setTextColor(0xFFC9B48D);
							yimaimaiage_sunanmin_textView.setTextColor(0xFF4D4D4D);
							yimaimaiage_content1_imageView1.setVisibility(View.VISIBLE);
							yimaimaiage_content1_textView.setText(getResources()
									.getString(R.string.rongmaqinghuaizhuanqu2));
							// Set before `getArtBizList` so the new request is sent with, and
							// tagged with, the new category; late replies for the old one are then
							// dropped.
							img_type = 1;
							page = 1;
							data.clear();
							yimaimaiage_content1_linearLayout.setVisibility(View.GONE);
							getArtBizList();
							loadMoreButton.setText(getResources().getString(
									R.string.jiazaigengduo));
						}

					}
				});
		/* 第二个专区的点击监听 */
		yimaimaiage_sunanmin_textView
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Mirrors the first tab: acts only when category 1 is current, switching
						// to 2 with the same reset and refetch.
						if (img_type == 1)
						{

							yimaimaiage_rongmaqinghuai_textView.setTextColor(0xFF4D4D4D);
							yimaimaiage_sunanmin_textView.setTextColor(0xFFC9B48D);
							yimaimaiage_content1_imageView1.setVisibility(View.GONE);
							yimaimaiage_content1_textView.setText(getResources()
									.getString(R.string.sunanminxianshengzhuanqu));
							img_type = 2;
							page = 1;
							data.clear();
							yimaimaiage_content1_linearLayout.setVisibility(View.GONE);
							getArtBizList();
							loadMoreButton.setText(getResources().getString(
									R.string.jiazaigengduo));
						} else
						{
							func.showAlert(getActivity(), getResources().getString(
									R.string.sunanmin_tishi));
						}
					}
				});
		/* 置顶的点击监听 */
		yimaimaiage_zhiding_imageView1
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Jumps the outer ScrollView to the top, which also brings the grid's top
						// into view.
						scrollView1.scrollTo(0, 0);
						yimaimaiage_zhiding_imageView1.setVisibility(View.GONE);

					}
				});
		/* 引导图的关闭监听 */
		yindaotu_imageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				projectdetails_yindaotu_relativeLayout.setVisibility(View.GONE);
			}
		});

		scrollView1.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP :
						break;
					case MotionEvent.ACTION_DOWN :

						break;
					case MotionEvent.ACTION_MOVE :
						index++;
						yimaimaiage_zhiding_imageView1
								.setVisibility(View.VISIBLE);
						break;
				}

				// Runs only when a finger is lifted after at least one move, then resets the
				// counter for the next gesture.
				if (event.getAction() == MotionEvent.ACTION_UP && index > 0)
				{
					index = 0;
					ScrollView sv = (ScrollView) v;
					/** ScrollView只有一个子视图 */
					View subView = sv.getChildAt(0);
					/** 子视图的高度不大于已滚动距离加可见高度，说明已经到达底部 */
					if (subView.getMeasuredHeight() <= sv.getScrollY()
							+ sv.getHeight())
					{
						yimaimaiage_zhiding_imageView1.setVisibility(View.VISIBLE);
						// More pages remain while `page` is below the last reported `pageCount`;
						// with page 2 of 3, page 3 is requested.
						if (page < pageCount)
						{
							loadData();
							// Restores the grid to the first item that was visible (see
							// `onScroll`) after the new page is requested.
							yimaimaiage_content1_gridView.setSelection(visibleLastIndex
									- visibleItemCount + 1); // 设置选中项
							loadMoreButton.setText(getResources().getString(
									R.string.jiazaigengduo));
						} else
						{
							loadMoreButton.setText(getResources().getString(
									R.string.yiwugengduoshuju));
							// Sleeps off the UI thread, then signals `handler` to hide the button
							// after about three seconds.
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										sleep(3000);
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									android.os.Message m = new android.os.Message();
									handler.sendMessage(m);

								}
							}.start();
						}

					}
				}

				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});

	}

	/**
	 * Renders `items` (the fragment's `data`) as grid cells; being an inner class, it reads
	 * `img_type` and the fragment's resources directly.
	 */
	class YiMaiMaiGridViewAdapter extends BaseAdapter
	{

		private Context context;
		private List<YiMaiMaiEntity> items;

		public YiMaiMaiGridViewAdapter(Context context,
				List<YiMaiMaiEntity> items)
		{
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the entity; callers needing the row must
			// index `items`.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates only when there is no recycled cell; a reused cell gets every field and its
			// listener set again below.
			if (convertView == null)
			{
				convertView = (LayoutInflater.from(context)).inflate(
						R.layout.sunanmin_list_item, null);
			}

			YiMaiMaiEntity row = items.get(position);
			final SmartImageView iv = (SmartImageView) convertView
					.findViewById(R.id.sunanmin_list_item_imageView);
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.sunanmin_list_item_textView);
			// The frame follows the category at bind time, so cells redrawn after a tab switch
			// take the new frame.
			if (img_type == 1)
			{
				iv.setBackground(getResources().getDrawable(R.drawable.kuang_bai));
			} else
			{
				iv.setBackground(getResources().getDrawable(R.drawable.kuang_sun));
			}
			iv.setImageUrl(row.getThumbs());
			tv1.setText(row.getName());
			final int itemPosition = position;
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(),
							YiMaiMaiImgPageActivity.class);
					// Passes the whole current list with the tapped index, so the image activity
					// receives every entry loaded so far and knows where to start.
					intent.putExtra("yimaimai_data", (Serializable) items);
					intent.putExtra("position", itemPosition);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
