/*
 * Shows the user's withdrawal history as a paged ExpandableListView. Each record becomes a group
 * row (bank, card, amount, time) with exactly one child row (fee, net amount, time, status text).
 * withdrawList appends to the parents and childs lists, which the adapter wraps directly, and then
 * notifies the adapter. page starts at 1. Stopping a scroll with the footer as the last visible
 * row loads the next page while page < pageCount, and failed requests step page back so it is
 * retried. When no pages remain, the footer shows a no-more-data message and hides itself three
 * seconds later through handler.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录界面
 */
public class TiXianRecordActivity extends Activity implements AbsListView.OnScrollListener {
	//提现记录界面标题
	private TextView title_textView;
	//提现记录ExpandableListView
	private ExpandableListView eListView;
	//引入ExpandableListView适配器
	private SimpleExpandableListAdapter adapter;
	//加载Load_more布局
	private View loadMoreView;
	//加载更多
	private Button loadMoreButton;
	//加载页面
	private ProgressBar round_progressBar;
	//父项
    private List<Map<String, String>> parents = new ArrayList<Map<String, String>>();
    //子项
    private List<List<Map<String, String>>> childs =new ArrayList<List<Map<String,String>>>();
    //ListView中可见的最后一个item的位置索引
    private int visibleLastIndex = 0;  
    //用来保存ListView中可见的item的数量
    private int visibleItemCount;  
    //请求了多少页原始数据
    private int page = 1;
    //页面总数
    private int pageCount = 1;
    //请求多少条原始数据为一页
    private int pageSize = 7;
	//提现状态
	private Map<String, String> nstatus_content;
	
	private Func func = new Func();
	private AsyncHttpClientModel client = new AsyncHttpClientModel();	  //网络操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rechargerecord);
		// The status map is filled before init, because init triggers the first withdrawList,
		// whose callback looks up status text in it.
		initNstatus_content();
		init();
	}
	//初始默认化分类内容
	private void initNstatus_content(){
		nstatus_content = new HashMap<String, String>();
		// The keys are strings because the lookup later uses bjo.getString("nstatus").
		String[] tixianzhuangtai_type={"0","1","2","4","5","6","7","99"};
		/*类型：
			0：待审核；
			1：提现成功；
			2：审核失败；
			4：审核中；
			5：审核通过，待打款；
			6：提现撤销；
			7：复审失败；
			99：提现异常
		*/
		nstatus_content.put(tixianzhuangtai_type[0], "待审核");
		nstatus_content.put(tixianzhuangtai_type[1], "提现成功");
		nstatus_content.put(tixianzhuangtai_type[2], "审核失败");
		nstatus_content.put(tixianzhuangtai_type[3], "审核中");
		nstatus_content.put(tixianzhuangtai_type[4], "审核通过，待打款");
		nstatus_content.put(tixianzhuangtai_type[5], "提现撤销");
		nstatus_content.put(tixianzhuangtai_type[6], "复审失败");
		// A status not among these eight keys makes get return null, so that child row shows no
		// status text.
		nstatus_content.put(tixianzhuangtai_type[7], "提现异常");
	}
	
	private void init(){
		title_textView = (TextView) findViewById(R.id.detailstitle_textView);
		eListView = (ExpandableListView) findViewById(R.id.rechargerecord_expandableListView1);
		round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
		// The footer is inflated with no parent; addFooterView attaches it below.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);//加载加载更多
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// The footer is added before setAdapter, which older Android versions require for footers.
		eListView.addFooterView(loadMoreView);//加载更多
		// INVISIBLE keeps the footer's space. The first response makes it VISIBLE.
		loadMoreView.setVisibility(View.INVISIBLE);
		initAdapter();
		eListView.setAdapter(adapter);//把ExpandableListView加到Adapter
		eListView.setOnScrollListener(this);//滑动
		//取消分组Indicator，即ExpandableListView默认的展开收起的箭头图片
		eListView.setGroupIndicator(null);
		title_textView.setText(getResources().getString(R.string.tixianjilu));//标题
	}
	
	//初始化数据适配器
    private void initAdapter(){
        // The request starts before adapter is assigned. This relies on the response callback
        // running later on the main thread, after onCreate returns, because the callback calls
        // adapter.notifyDataSetChanged.
        withdrawList();//获得父子项Map集合
        // The group and child key arrays map in order onto the four view ids that follow each of
        // them.
        adapter = new SimpleExpandableListAdapter(this,
                   parents,
                   R.layout.tixianrecord_elist_pitem,//父布局
                   new String[]{"bankName", "bankNum", "amount", "createTime"},//Map[]中key值
                   new int[]{R.id.pitem_chongzhifangshi_textView, R.id.bankcardnum_textView, R.id.pitem_chongzhijine_textView, R.id.pitem_chongzhishijian_textView},     
                   childs,
                   R.layout.tixianrecord_elist_item,//子布局
                   new String[]{"payFee","shidejine","createTime","nstatus"},//Map[]中key值
                   new int[]{R.id.item_shouxufei_textView, R.id.item_shidejine_textView, R.id.item_tixianshijian_textView, R.id.item_tixianzhuangtai_textView}
        );
    }

    private void loadData(){
       // page is raised before the request, and both failure paths of withdrawList lower it again.
       page++;
       withdrawList();
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;//ListView中可见的item的数量
        // For example, with firstVisibleItem 3 and 5 items visible, visibleLastIndex is 3 + 5 - 1
        // = 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;//ListView中可见的最后的一个item的位置索引
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer. With 7 collapsed groups it is 8, so itemsLastIndex is 6
		// and lastIndex is 7, the footer's position.
		int itemsLastIndex = eListView.getCount() - 2;//最后一行的平面索引（含展开的子项）
        int lastIndex = itemsLastIndex + 1;//加上底部的loadMoreView项
        //滑动状态改变,必须同时满足滑动到底部, 且滑动停止了
        if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex ){
        	// pageCount stays 1 until a response with records supplies the real total.
        	if( page < pageCount ){
        		//先关闭展开的项目
        		for ( int i = 0; i < parents.size(); i++ ) {
        			// Collapsing every group makes the flat positions equal the group indexes
        			// again before new groups are appended, so the index arithmetic above stays
        			// consistent.
        			eListView.collapseGroup(i);
        		}
                loadData();//异步加载数据
                // With visibleLastIndex 7 and 5 items visible, this selects position 3, the row
                // that was at the top, so the list does not jump.
                eListView.setSelection(visibleLastIndex - visibleItemCount + 1); //设置选中项
                loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
        	}else{
        		loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
        		//3秒后隐藏加载更多按钮
        		new Thread(){
        			@Override
        			public void run() {
        				try {
        					Thread.sleep(3000);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
        				// An empty message is enough, since handleMessage ignores its contents.
        				Message m = new Message();
        				handler.sendMessage(m);
        			}
        		}.start();
        	}
        }
	}
	
	/**
	 * Created during field initialization on the main thread, so this Handler is bound to the main
	 * looper and handleMessage runs there.
	 */
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	//隐藏加载更多按钮
        	loadMoreButton.setVisibility(View.GONE);
        }
    };
    //获取提现记录列表
    private void withdrawList(){
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));//获得Android上的jsessionId
		// The page number and the page size are sent as decimal strings, for example "2" and "7".
		list.add(new BasicNameValuePair("page", page + ""));//当前页码
		list.add(new BasicNameValuePair("pageSize", pageSize + ""));//页码容量（每页多少条）
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list,"utf-8"); //转码格式
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, "https://www.lender.example/mobile/withdrawList.action",entity,null, new JsonHttpResponseHandler(){
			@Override
    		public void onSuccess(int statusCode, JSONObject jo) {
    			try {
					if(statusCode == 200 && jo != null){
						if(jo.getInt("code") == 200 ){
							JSONArray ja = jo.getJSONArray("withdrawList");//list对象
							// An empty list leaves pageCount unchanged and puts the no-data text
							// on the footer button.
							if(ja.length() > 0){
								for(int i=0; i<ja.length(); i++) {
									JSONObject bjo = ja.getJSONObject(i);//map对象
									Map<String, String> p = new HashMap<String, String>();
									p.put("bankName", bjo.getString("bankName"));//父项提现银行名称
									p.put("bankNum", bjo.getString("bankNum"));//父项提现卡号
									p.put("amount", bjo.getString("amount"));//父项提现总金额
									p.put("createTime", bjo.getString("createTime"));//父项时间
									parents.add(p);//加入parents集合

									List<Map<String, String>> group = new ArrayList<Map<String, String>>();
						            Map<String, String> group_child = new HashMap<String, String>();
						            group_child.put("payFee", getResources().getString(R.string.shouxufei)+bjo.getString("payFee"));//子项提现手续费
						            // BigDecimal parses the strings exactly, so "100.00" minus
						            // "2.00" gives "98.00", with no binary floating-point
						            // rounding.
						            BigDecimal d = new BigDecimal(bjo.getString("amount")).subtract(new BigDecimal(bjo.getString("payFee")));
						            group_child.put("shidejine", getResources().getString(R.string.shidejine)+d.toPlainString());//子项实得金额
						            group_child.put("createTime", getResources().getString(R.string.tixianshijian)+bjo.getString("createTime"));//子项提现时间
						            // Maps the numeric status code to its display text through
						            // nstatus_content.
						            group_child.put("nstatus", nstatus_content.get(bjo.getString("nstatus")));//子项提现状态  
						            group.add(group_child);
						            childs.add(group);//加入childs集合
								}
								pageCount = jo.getInt("pageCount");//获取页面总数
							}else{
								loadMoreButton.setText(getResources().getString(R.string.wushuju));
							}
							// The footer is shown after every successful response, including an
							// empty one, so the user sees the footer text.
							loadMoreView.setVisibility(View.VISIBLE);//显示加载更多
							adapter.notifyDataSetChanged();//更新数据
						}else if(jo.getInt("code") == 201){
							// Code 201 sends the user to log in, and page is not decremented on
							// this path.
							func.showLoginAlert(TiXianRecordActivity.this);//重定向到登录界面
						}else{
							// Stepping back means the next load requests this same page number
							// again.
							page--;//失败的页下次重新加载
							func.showAlert(TiXianRecordActivity.this, jo.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				page--;//失败的页下次重新加载
				func.showAlert(TiXianRecordActivity.this, getResources().getString(R.string.lianjiechucuo));
			}
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the spinner is hidden either way.
				round_progressBar.setVisibility(View.GONE);//滚动条消失
			}
		});
    }
}
