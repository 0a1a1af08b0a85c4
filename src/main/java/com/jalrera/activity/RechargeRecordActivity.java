/*
 * Shows recharge records as an expandable list: each group row holds payment type, amount and
 * time, and its single child row holds labelled details and a status. depositList posts page and
 * pageSize 7 and appends the results to parents and childs, which the SimpleExpandableListAdapter
 * references, then calls notifyDataSetChanged. When scrolling stops on the footer, the next page
 * is requested while page is below pageCount. Otherwise the footer button shows a no-more text,
 * and a background thread messages handler after three seconds to hide it. initAdapter starts the
 * first request and builds the adapter, and init attaches the footer before setAdapter.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.content.Context;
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
 * @title:充值记录页面
 */
public class RechargeRecordActivity extends Activity implements AbsListView.OnScrollListener {
    private ExpandableListView eListView;
    private ProgressBar round_progressBar;
    /**
     * Flat position of the last visible row, kept current by onScroll and compared with the footer
     * position when scrolling stops.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private View loadMoreView;
    private Button loadMoreButton;
    /**
     * page starts at 1 and pageCount at 1 until a non-empty reply sets pageCount. Before then page
     * < pageCount is false, so no further page is requested.
     */
    private int page = 1;
    private int pageCount = 1;
    private int pageSize = 7;
    private TextView title_textView;
    /**
     * Created as a field on the main thread, so handleMessage runs on the UI thread and may touch
     * loadMoreButton. Any message just hides the button.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadMoreButton.setVisibility(View.GONE);
        }
    };
    private SimpleExpandableListAdapter adapter;
    /**
     * parents and childs grow in step: index i of parents is the group whose children are
     * childs.get(i), and each group gets exactly one child map.
     */
    private List<Map<String, String>> parents = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    private Func func = new Func();
    private AsyncHttpClientModel client = new AsyncHttpClientModel();

    /**
     * The first request is sent before the adapter exists. The adapter keeps references to parents
     * and childs, so rows the callback adds later appear after notifyDataSetChanged.
     */
    private void initAdapter() {
        depositList();
        adapter = new SimpleExpandableListAdapter(this, parents, R.layout.rechargerecord_elist_pitem, new String[] {
                "paymentType", "amount", "createTime" }, new int[] { R.id.pitem_chongzhifangshi_textView,
                R.id.pitem_chongzhijine_textView, R.id.pitem_chongzhishijian_textView }, childs,
                R.layout.rechargerecord_elist_item, new String[] { "money", "balance", "payName", "createTime",
                        "nstatus" }, new int[] { R.id.item_daozhangjine_textView, R.id.item_zhanghuyue_textView,
                        R.id.item_chongzhiqudao_textView, R.id.item_chongzhishijian_textView,
                        R.id.item_chongzhizhuangtai_textView });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rechargerecord);
        init();
    }

    /**
     * Advances to the next page before requesting it, e.g. page 1 becomes 2 and depositList sends
     * "2".
     */
    private void loadData() {
        ++page;
        depositList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Example: firstVisibleItem 3 with 5 visible rows gives visibleLastIndex 3 + 5 - 1 = 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer. Example: 7 collapsed groups plus the footer give 8, so
        // itemsLastIndex is 6.
        int itemsLastIndex = eListView.getCount() - 2;
        // The footer's flat position: one past the last row, expanded children included.
        int lastIndex = itemsLastIndex + 1;
        // Loads only when scrolling has come to rest and the last visible row is the footer.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            if (page < pageCount) {
                // Collapses every group so the flat list again holds only group rows and the
                // footer before new groups are appended.
                for (int i = 0; i < parents.size(); i++) {
                    eListView.collapseGroup(i);
                }
                loadData();
                // Example: visibleLastIndex 7 and 5 visible rows select position 7 - 5 + 1 = 3,
                // the first row that was visible when scrolling stopped.
                eListView.setSelection(visibleLastIndex - visibleItemCount + 1);
                loadMoreButton.setText(getResources().getString(R.string.jiazaigengduo));
            } else {
                loadMoreButton.setText(getResources().getString(R.string.yiwugengduoshuju));
                // Sleeps 3000 ms off the UI thread, then sends an empty message so handler hides
                // the button on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message m = new Message();
                        handler.sendMessage(m);
                    }
                }.start();
            }
        }
    }

    private void init() {
        title_textView = (TextView) findViewById(R.id.detailstitle_textView);
        eListView = (ExpandableListView) findViewById(R.id.rechargerecord_expandableListView1);
        round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
        // Inflated without a parent so it can be handed to addFooterView.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        // The footer is added before setAdapter in init, which ListView requires on older platform
        // versions.
        eListView.addFooterView(loadMoreView);
        // Hidden until the first reply with code 200 makes it visible.
        loadMoreView.setVisibility(View.INVISIBLE);
        initAdapter();
        eListView.setAdapter(adapter);
        eListView.setOnScrollListener(this);
        // A null indicator removes the expand arrow from group rows.
        eListView.setGroupIndicator(null);
        title_textView.setText(getResources().getString(R.string.chongzhijilu));
    }

    private void depositList() {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
        // page and pageSize go as decimal strings, e.g. "1" and "7" on the first request.
        list.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(page)).toString()));
        list.add(new BasicNameValuePair("pageSize", new StringBuilder(String.valueOf(pageSize)).toString()));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(list, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(RechargeRecordActivity.this, "https://www.lender.example/mobile/depositList.action", entity, null,
                new JsonHttpResponseHandler() {
                    
                 
                    public void onSuccess(int statusCode, JSONObject jo) {
                   try {
                        if (statusCode == 200 && jo != null) {
                            if (jo.getInt("code") == 200) {
                                JSONArray ja = jo.getJSONArray("depositList");
                                // An empty array adds nothing and leaves pageCount unchanged; the
                                // button shows the wushuju string instead.
                                if (ja.length() > 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject bjo = ja.getJSONObject(i);
                                        Map<String, String> p = new HashMap<String, String>();
                                        // paymentType 1 maps to xianshangchongzhi, 0 to
                                        // xianxiachongzhi, and any other value to
                                        // shoudongchongzhi.
                                        if (bjo.getInt("paymentType") == 1) {
                                            p.put("paymentType",
                                                    getResources().getString(R.string.xianshangchongzhi));
                                        } else if (bjo.getInt("paymentType") == 0) {
                                            p.put("paymentType",
                                                    getResources().getString(R.string.xianxiachongzhi));
                                        } else {
                                            p.put("paymentType",
                                                    getResources().getString(R.string.shoudongchongzhi));
                                        }
                                        p.put("amount", bjo.getString("amount"));
                                        p.put("createTime", bjo.getString("createTime"));
                                        parents.add(p);
                                        List<Map<String, String>> group = new ArrayList<Map<String, String>>();
                                        Map<String, String> group_child = new HashMap<String, String>();
                                        // Each child value is a label string followed directly by
                                        // the raw field, e.g. the daozhangjine label then the
                                        // money value.
                                        group_child.put("money", new StringBuilder(String
                                                .valueOf(getResources().getString(R.string.daozhangjine))).append(
                                                bjo.getString("money")).toString());
                                        group_child.put("balance", new StringBuilder(String
                                                .valueOf(getResources().getString(R.string.zhanghuyue))).append(
                                                bjo.getString("balance")).toString());
                                        group_child
                                                .put("payName", new StringBuilder(String
                                                        .valueOf(getResources().getString(
                                                                R.string.chongzhiqudao))).append(
                                                        bjo.getString("payName")).toString());
                                        group_child.put("createTime", new StringBuilder(String
                                                .valueOf(getResources().getString(R.string.chongzhishijian)))
                                                .append(bjo.getString("createTime")).toString());
                                        // nstatus 3 shows chongzhizhong. 2 shows chongzhijujue for
                                        // paymentType 1 and shenhejujue otherwise. 1 shows
                                        // chongzhichenggong, 0 shows daishenhe, and any other value
                                        // shows chongzhiyichang.
                                        if (bjo.getInt("nstatus") == 3) {
                                            group_child.put("nstatus",
                                                    getResources().getString(R.string.chongzhizhong));
                                        } else if (bjo.getInt("nstatus") == 2) {
                                            if (bjo.getInt("paymentType") == 1) {
                                                group_child.put("nstatus",
                                                        getResources().getString(R.string.chongzhijujue));
                                            } else {
                                                group_child.put("nstatus",
                                                        getResources().getString(R.string.shenhejujue));
                                            }
                                        } else if (bjo.getInt("nstatus") == 1) {
                                            group_child.put("nstatus",
                                                    getResources().getString(R.string.chongzhichenggong));
                                        } else if (bjo.getInt("nstatus") == 0) {
                                            group_child.put("nstatus",
                                                    getResources().getString(R.string.daishenhe));
                                        } else {
                                            group_child.put("nstatus",
                                                    getResources().getString(R.string.chongzhiyichang));
                                        }
                                        group.add(group_child);
                                        childs.add(group);
                                    }
                                    // pageCount is taken from each non-empty reply, so the scroll
                                    // check always compares against the latest server total.
                                    pageCount = jo.getInt("pageCount");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadMoreButton.setText(getResources().getString(R.string.wushuju));
                                }
                                // Any code-200 reply shows the footer, whether the page was empty
                                // or not.
                                loadMoreView.setVisibility(View.VISIBLE);
                            } else if (jo.getInt("code") == 201) {
                                // Code 201 opens the login alert and keeps the incremented page
                                // number.
                                func.showLoginAlert(RechargeRecordActivity.this);
                            } else {
                                page--; // The failed page is asked for again on the next scroll.
                                func.showAlert(RechargeRecordActivity.this, jo.getString("msg"));
                            }
                        }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                    }
                    
                 
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        page--; // The failed page is asked for again on the next scroll.
                        func.showAlert(RechargeRecordActivity.this, getResources().getString(R.string.lianjiechucuo));
                    }
                    
                 
                    // Runs after both success and failure, so the progress bar disappears whatever
                    // the outcome of the first request.
                    public void onFinish() {
                        round_progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
