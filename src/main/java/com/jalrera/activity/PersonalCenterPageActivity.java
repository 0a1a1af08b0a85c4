/*
 * Shows the personal-centre screen only when the "user" preferences hold loginType "ok"; otherwise
 * it calls func.showLoginAlert and leaves the views unbound. Once the views are bound, the
 * right-hand image opens a confirm dialog whose OK button calls logout, and the left button opens
 * the drawer. logout posts the stored jsessionId as a form. On a reply whose code is 200, it
 * clears both the "user" and "autoLogin" preferences and finishes the activity. onStart separately
 * clears the "userinformation" preferences and finishes the screen whenever they carry
 * userinformation_type "1".
 */
package com.jalrera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalrera.model.AsyncHttpClientModel;
import com.jalrera.model.Func;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title:个人中心首页
 */
public class PersonalCenterPageActivity extends Activity {

    private DrawerLayout drawerLayout;
    private ImageButton homePage_icon_ib;
    private ImageView homePage_user_icon_ib;
    private Drawable drawable;
    private Resources resources;
    private Func func = new Func();
    private AsyncHttpClientModel client = new AsyncHttpClientModel();
    private TextView title_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personalcenter);
        // loginType is read with a null default, so a missing key falls to the else branch because
        // "ok".equals(null) is false.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            String loginType=sp.getString("loginType", null);
             if("ok".equals(loginType)){
                 initView();
                 
             }else {
                 func.showLoginAlert(PersonalCenterPageActivity.this);
             }
       
             // Runs in both branches, so this instance is stored under the
             // "PersonalCenterPageActivity" key in the container returned by
             // Func.getHomePageActivity() even when the user is not logged in.
             Func.getHomePageActivity().put("PersonalCenterPageActivity", this);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so this check repeats when the user
        // returns from another screen, not only after onCreate.
        SharedPreferences spd = getApplicationContext().getSharedPreferences("userinformation", Context.MODE_PRIVATE);
        // The default "0" means an absent key never finishes the screen. Clearing the preferences
        // before finish removes the "1" flag, so the next start of this screen does not close it
        // again.
        if(spd.getString("userinformation_type", "0").equals("1")){
            SharedPreferences.Editor edit = spd.edit();
            edit.clear();
            edit.commit();
            finish();
        }
   }
    private void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        homePage_icon_ib = (ImageButton) findViewById(R.id.homePage_icon_imageButton);
        homePage_user_icon_ib = (ImageView) findViewById(R.id.homePage_user_icon_imageButton);
        title_textView = (TextView) findViewById(R.id.homePage_textView);
        title_textView.setText(getResources().getString(R.string.gerenzhongxin));
        resources = getApplicationContext().getResources();
        // The exit_right_icon drawable replaces whatever image the layout gave the user-icon view,
        // which then acts as the logout trigger.
        drawable = resources.getDrawable(R.drawable.exit_right_icon);
        homePage_user_icon_ib.setImageDrawable(drawable);
        homePage_user_icon_ib.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
             
               // The custom layout is set on the dialog window after show(), since AlertDialog
               // installs its own content when first shown and would replace a layout set earlier.
               final Dialog dialog =  new AlertDialog.Builder(PersonalCenterPageActivity.this).create();
                // Touches outside the dialog do not dismiss it; the back and OK buttons below
                // close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.getWindow().setContentView(R.layout.mydialog2);
                TextView tv=(TextView)dialog.getWindow().findViewById(R.id.textView1);
                tv.setText(PersonalCenterPageActivity.this.getResources().getString(R.string.tishi7));
                dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new OnClickListener() {
                    
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().findViewById(R.id.button_ok_mydialog).setOnClickListener(new OnClickListener() {
                    
                    public void onClick(View v) {
                       // The dialog is dismissed before logout starts the request, so it is not
                       // left showing when the callback finishes the activity.
                       dialog.dismiss();
                       logout();
                    }
                });
    
               
            
            }
        });
        homePage_icon_ib.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }
    /**
     * Sends the session id to the logout endpoint; local login state is cleared only after the
     * server confirms with code 200.
     */
    private void logout() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // If no session was stored, the pair carries a null value.
        list.add(new BasicNameValuePair("jsessionId", sp.getString("jsessionId", null)));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(list, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(PersonalCenterPageActivity.this, "https://www.lender.example/mobile/logout.action", entity, null,
                new JsonHttpResponseHandler() {

                 
                    // Acts only on HTTP status 200 with a non-null body; any other successful
                    // response is ignored without feedback.
                    public void onSuccess(int statusCode, JSONObject jo) {
                        if (statusCode == 200 && jo != null) {
                            try {
                                // The JSON code field is checked separately from the HTTP status;
                                // only 200 there counts as a completed logout.
                                if (jo.getInt("code") == 200) {  
                                    SharedPreferences spf = getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
                                    SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    SharedPreferences.Editor edit2 = spf.edit();
                                    // Both editors are cleared and committed synchronously before
                                    // finish, so the saved session and auto-login data are gone
                                    // before this activity closes.
                                    edit.clear();
                                    edit2.clear();
                                    edit.commit();
                                    edit2.commit();
                                    PersonalCenterPageActivity.this.finish();
                                } else {
                                    // Any other code shows the server's msg text and keeps the
                                    // screen open.
                                    func.showAlert(PersonalCenterPageActivity.this, jo.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                 
                    // Network or parse failures show the lianjiechucuo string and leave the stored
                    // preferences untouched.
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        func.showAlert(PersonalCenterPageActivity.this,
                                getResources().getString(R.string.lianjiechucuo));
                    }
                });
    }
}
