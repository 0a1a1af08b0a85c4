/*
 * Fetches a team list with one POST when the activity is created and shows it in a ListView. Each
 * element of the reply's teamList array becomes a ProfessTeamEntity holding title, image path and
 * summary, and is appended to data. After the loop the progress bar is hidden and a new
 * ProfessTeamAdapter is attached. The adapter reads data directly: it loads each image by URL into
 * a SmartImageView and renders each summary as HTML in a WebView.
 */
package com.jalrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;
import com.jalrera.entity.ProfessTeamEntity;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title:专家团队
 */
public class ProfessTeamActivity extends Activity {
    private TextView title_textView;
    private ListView professTeam_listView;
    private ProgressBar round_progressBar;
    /**
     * Shared between the response callback, which appends to it, and the adapter, which reads it
     * by position. Nothing clears it, so entries accumulate for the life of the activity.
     */
    private List<ProfessTeamEntity> data = new ArrayList<ProfessTeamEntity>();
    private Func func = new Func();
    private AsyncHttpClientModel client = new AsyncHttpClientModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_professteam);
        init();
    }

    private void init() {
        title_textView = (TextView) findViewById(R.id.detailstitle_textView);
        professTeam_listView = (ListView) findViewById(R.id.professTeam_listView);
        round_progressBar = (ProgressBar) findViewById(R.id.round_progressBar);
        // Starts the request during init; the list stays empty and the progress bar visible until
        // a successful reply arrives.
        professTeam();
        title_textView.setText(getResources().getString(R.string.zhuanjiatuandui));
    }

    private void professTeam() {
        client.post("https://www.lender.example/mobile/professTeam.action", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                if (statusCode == 200 && jo != null) {
                    try {
                        // Only code 200 fills the list; the progress bar is hidden and the adapter
                        // attached only on this path.
                        if (jo.getInt("code") == 200) {
                            JSONArray ja = jo.getJSONArray("teamList");
                            // An empty array skips the loop but still hides the progress bar and
                            // attaches an adapter with zero rows.
                            if (ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    ProfessTeamEntity pt_Entity = new ProfessTeamEntity();
                                    JSONObject bjo = ja.getJSONObject(i);
                                    // getString throws JSONException when a key is missing. That
                                    // aborts the loop with earlier entries already in data, but
                                    // the progress bar stays visible and no adapter is set.
                                    pt_Entity.setTitle(bjo.getString("title"));
                                    pt_Entity.setImagePath(bjo.getString("imagePath"));
                                    pt_Entity.setSummary(bjo.getString("summary"));
                                    data.add(pt_Entity);
                                }
                            }
                            round_progressBar.setVisibility(View.GONE);
                            ProfessTeamAdapter adapter = new ProfessTeamAdapter();
                            professTeam_listView.setAdapter(adapter);
                        } else {
                            // A non-200 code shows the server's msg and leaves the progress bar
                            // spinning.
                            func.showAlert(ProfessTeamActivity.this, jo.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                func.showAlert(ProfessTeamActivity.this, getResources().getString(R.string.lianjiechucuo));
            }
        });
    }

    /**
     * Inner class so it can read the outer data list and use the activity as the inflation
     * context.
     */
    class ProfessTeamAdapter extends BaseAdapter {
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
            // The row id is simply the position, e.g. row 3 has id 3.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Inflates a new row only when the list offers no recycled view. The child views are
            // looked up again on every call.
            if (convertView == null) {
                view = LayoutInflater.from(ProfessTeamActivity.this).inflate(R.layout.professteam_list_item, null);
            } else {
                view = convertView;
            }
            ProfessTeamEntity pt_entity = data.get(position);
            SmartImageView imageView = (com.loopj.android.image.SmartImageView) view
                    .findViewById(R.id.professteam_list_item_imageView);
            TextView textView1 = (TextView) view.findViewById(R.id.professteam_list_item_textView1);
            WebView webView = (WebView) view.findViewById(R.id.professteam_list_item_webView);
            /**
             * 设置WebView的样式
             */
            webView.setBackgroundColor(0);
            // Alpha 0 makes the WebView's background drawable fully transparent, so the row's own
            // background shows behind the summary.
            webView.getBackground().setAlpha(0);

            // Loads the image from the entity's path; a recycled row keeps its old image until the
            // new one arrives.
            imageView.setImageUrl(pt_entity.getImagePath());
            textView1.setText(pt_entity.getTitle());
            // The summary string is rendered as HTML with no base URL, so relative links or images
            // inside it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, pt_entity.getSummary(), "text/html", "utf-8", null);
            return view;
        }
    }
}
