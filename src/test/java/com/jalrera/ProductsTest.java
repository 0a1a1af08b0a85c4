/*
 * Tests for the product list, project details, investing and the collectibles showcase, run under
 * Robolectric against the local test server from Server. Screens are built with intents carrying
 * borrowId and nstatus, their asynchronous answers are awaited, and results are checked both in
 * views and by posting to the server. Paging, late answers that arrive after a screen was left or
 * a category was switched, and the details countdown thread are each covered. The details helper
 * pauses the choreographer before building ProjectDetailsActivity; the countdown test does the
 * same itself.
 */
package com.jalrera;

import static com.jalrera.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.ProjectDetailsActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.TouBiaoDetailsActivity;
import com.jalrera.activity.YiLiBaoPageActivity;
import com.jalrera.activity.YiMaiMaiImgPageActivity;
import com.jalrera.activity.YiMaiMaiPageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Product list, project details, investing and the showcase. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Before
    public void setUp() {
        // Server state is reset before each test; only the investing tests log in, so the others
        // run signed out.
        reset();
    }

    @After
    public void nothingSecretCrossedTheNetworkInTheClear() {
        // Runs after every test, including failures, over the traffic the test produced.
        assertNoSecretsInTheClear();
    }

    /**
     * Its progress indicator asks for a new frame on every pre-draw. With the choreographer
     * paused, frames run only as Server.waitFor moves the clock, so the looper can run to idle.
     */
    private static ProjectDetailsActivity details(String borrowId, String nstatus) {
        // Must be set before the activity is built, since the first pre-draw already asks for a
        // frame.
        ShadowChoreographer.setPaused(true);
        Intent i = new Intent().putExtra("borrowId", borrowId).putExtra("nstatus", nstatus);
        ProjectDetailsActivity d = Robolectric.buildActivity(ProjectDetailsActivity.class, i).setup().get();
        // scrollView1 becomes visible once the project answer is bound, so callers can read the
        // fields straight away.
        waitFor(() -> d.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void productListShowsPageOneThenPageTwo() {
        YiLiBaoPageActivity page = Robolectric.buildActivity(YiLiBaoPageActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.yilibaopage_listview1);
        // Four product rows plus one more adapter entry; paging later brings the count to 6 + 1,
        // so page 2 adds two rows.
        waitFor(() -> list.getAdapter().getCount() == 4 + 1);
        // Attaches row views to the list so getChildAt returns real, bound rows.
        shadowOf(list).populateItems();
        assertEquals("红木家具质押融资", ((TextView) list.getChildAt(0).findViewById(R.id.xiangmumingcheng_textView)).getText().toString());
        // A bound row places its progress marker once, not on every frame.
        ImageView marker = (ImageView) list.getChildAt(0).findViewById(R.id.touzijindud_indicator_imageView);
        list.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(marker.getPaddingLeft() > 0);
        // After the padding is cleared by hand, a second pre-draw must not set it again; this
        // proves placement happened once.
        marker.setPadding(0, 2, 0, 0);
        list.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(0, marker.getPaddingLeft());
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible 0, with 5 visible out of 5, puts the end of the list on screen; going idle
        // then asks for page 2.
        scroll.onScroll(list, 0, 5, 5);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 6 + 1);

        list.getChildAt(0).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("101", open.getStringExtra("borrowId"));
        // Tapping the first row starts details with that product's id and status as string extras.
        assertEquals("2", open.getStringExtra("nstatus"));
    }

    @Test
    public void productIntroductionShowsItsTextEvenWhenShort() {
        YiLiBaoPageActivity page = Robolectric.buildActivity(YiLiBaoPageActivity.class).setup().get();
        click(page, R.id.yilibaopage_head_ll);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView intro = (TextView) popup.findViewById(R.id.xiangqing_text_textView);
        // The introduction keeps a leading indent of eight spaces in front of the server's text.
        waitFor(() -> intro.getText().toString().startsWith("        易利宝是平台推出的质押借贷项目"));
        assertTrue(intro.getText().toString().endsWith("资金由第三方托管。"));

        // Replaces the introduction data with an empty JSON string; after the two header clicks
        // the same text view must show only the indent.
        setData("artli", "\"\"");
        click(page, R.id.yilibaopage_head_ll);
        click(page, R.id.yilibaopage_head_ll);
        waitFor(() -> intro.getText().toString().equals("        "));
    }

    @Test
    public void countdownTicksAcrossUnitsAndStopsWithTheScreen() throws Exception {
        // Threads that exist before the screen opens are recorded, so the countdown thread can be
        // found afterwards as a new one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ShadowChoreographer.setPaused(true);
        ActivityController<ProjectDetailsActivity> screen = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("borrowId", "101").putExtra("nstatus", "2")).setup();
        ProjectDetailsActivity d = screen.get();
        String left = d.getString(R.string.jingtoushengyushijian);
        waitFor(() -> text(d, R.id.touzijindu_textView2).startsWith(left));
        // Sets 0 days 3 hours; the next tick takes one second off, borrowing across units, giving
        // 0天2小时59分59秒.
        remaining(d, 0, 3, 0, 0);
        waitFor(() -> text(d, R.id.touzijindu_textView2).equals(left + "0天2小时59分59秒"));
        // 1 day 0 hours 0 minutes 0 seconds borrows through every unit: one second off gives
        // 0天23小时59分59秒.
        remaining(d, 1, 0, 0, 0);
        waitFor(() -> text(d, R.id.touzijindu_textView2).equals(left + "0天23小时59分59秒"));

        List<Thread> countdown = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A new thread whose class is nested in ProjectDetailsActivity is taken to be the
            // countdown; exactly one must exist.
            if (!before.contains(t) && t.getClass().getName().startsWith(ProjectDetailsActivity.class.getName() + "$")) {
                countdown.add(t);
            }
        }
        assertEquals(1, countdown.size());
        // Ending the lifecycle must end the countdown thread too, otherwise it keeps ticking after
        // the screen is gone.
        screen.pause().stop().destroy();
        waitFor(() -> !countdown.get(0).isAlive());
    }

    /** Sets the time the running countdown goes on from (its next tick takes a second off). */
    private static void remaining(ProjectDetailsActivity d, int day, int hour, int minute, int second) throws Exception {
        int[] values = {day, hour, minute, second};
        String[] names = {"day", "hour", "minute", "second"};
        for (int i = 0; i < 4; i++) {
            // Writes the activity's private int fields by reflection; a missing field throws
            // NoSuchFieldException and fails the test.
            java.lang.reflect.Field f = ProjectDetailsActivity.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            f.setInt(d, values[i]);
        }
    }

    @Test
    public void detailsShowTheProjectAndItsState() {
        // Whether the project is open is shown both by the invest button and the guide layout:
        // product 101 shows both, 104 hides both and shows a waiting message.
        ProjectDetailsActivity open = details("101", "2");
        assertEquals("红木家具质押融资", text(open, R.id.xiangmuming_textView));
        assertEquals(open.getString(R.string.jiekuanbianhao) + "JR2026101", text(open, R.id.jiekuanbianhao_textView));
        assertEquals("12.0%", text(open, R.id.nianhulv_textView2));
        assertEquals(View.VISIBLE, open.findViewById(R.id.lijitouzi_button).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.projectdetails_yindaotu_relativeLayout).getVisibility());

        ProjectDetailsActivity notOpen = details("104", "2");
        assertEquals(View.GONE, notOpen.findViewById(R.id.projectdetails_yindaotu_relativeLayout).getVisibility());
        assertEquals(View.GONE, notOpen.findViewById(R.id.lijitouzi_button).getVisibility());
        assertEquals(notOpen.getString(R.string.jingqingqidai), text(notOpen, R.id.tishiwenzi_textView));
        // Product 103 with status 3 shows a different notice resource, so the notice follows the
        // project's state.
        assertEquals(notOpen.getString(R.string.shenhezhong), text(details("103", "3"), R.id.tishiwenzi_textView));
    }

    @Test
    public void loggedOutInvestorLogsInAndComesBack() {
        ProjectDetailsActivity d = details("101", "2");
        // Signed out, the invest button asks for confirmation; OK starts login with an intent the
        // login screen then uses as its own.
        click(d, R.id.lijitouzi_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.button_ok_mydialog).performClick();
        Intent toLogin = shadowOf(d).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Login is built from that same intent, so the borrowId and nstatus extras it received are
        // the ones it must pass back.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.login_shouji_editText, DEMO_MOBILE);
        type(login, R.id.login_passwork_editText, DEMO_PASSWORD);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        Intent back = shadowOf(login).getNextStartedActivity();
        // After login the user returns to the same project with the same status, not to a default
        // screen.
        assertEquals(ProjectDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("101", back.getStringExtra("borrowId"));
        assertEquals("2", back.getStringExtra("nstatus"));
    }

    private static TouBiaoDetailsActivity invest(String borrowId, String amount, String payPwd) {
        TouBiaoDetailsActivity t = Robolectric.buildActivity(TouBiaoDetailsActivity.class,
                new Intent().putExtra("borrowId", borrowId)).setup().get();
        // The account balance and form are only usable once scrollView1 is shown.
        waitFor(() -> t.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        type(t, R.id.touzijine_editText, amount);
        type(t, R.id.zhifumima_editText, payPwd);
        click(t, R.id.quebiaodetails_button);
        return t;
    }

    private static JSONObject product(String borrowId) throws Exception {
        // Scans page 1 of up to 10 products; a product not listed there fails the test with its
        // id.
        JSONObject page = post("http://www.p2p-lending.example/mobile/borrowList.action", "page=1&pageSize=10");
        for (int i = 0; i < page.getJSONArray("borrowList").length(); i++) {
            if (page.getJSONArray("borrowList").getJSONObject(i).getString("borrowId").equals(borrowId)) {
                return page.getJSONArray("borrowList").getJSONObject(i);
            }
        }
        throw new AssertionError(borrowId);
    }

    private static String balance(String session) throws Exception {
        // Reads the balance from the server for the given session, independently of any screen.
        return post("https://www.lender.example/mobile/getAcountDetails.action", "jsessionId=" + session)
                .getJSONObject("account").getString("balance");
    }

    @Test
    public void investingChecksThePayPasswordAndBalanceThenMovesTheMoney() throws Exception {
        String session = logInDemo();
        TouBiaoDetailsActivity t = invest("101", "1000", DEMO_PAY_PASSWORD);
        // The shown balance, 20000.00, is read before the investment result arrives.
        assertEquals(t.getString(R.string.zhanghuyue) + "20000.00" + t.getString(R.string.yuan), text(t, R.id.zhanghuyue_textView));
        assertEquals("投资成功", alertText());
        assertEquals("19000.00", balance(session));
        // A 1000 investment takes the balance from 20000.00 to 19000.00 and raises product 101's
        // invested amount to 41000.00.
        assertEquals("41000.00", product("101").getString("amountInvest"));
        assertEquals("41", product("101").getString("amountPercent"));

        // A wrong pay password and an amount of 25000, above the 19000.00 left, are both refused;
        // the balance stays 19000.00.
        invest("101", "1000", "000000");
        assertEquals("支付密码错误", alertText());
        invest("101", "25000", DEMO_PAY_PASSWORD);
        assertEquals("账户余额不足", alertText());
        assertEquals("19000.00", balance(session));
    }

    @Test
    public void repaymentPlanShowsARowPerMonth() {
        logInDemo();
        TouBiaoDetailsActivity t = Robolectric.buildActivity(TouBiaoDetailsActivity.class,
                new Intent().putExtra("borrowId", "101")).setup().get();
        waitFor(() -> t.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        View amount = t.findViewById(R.id.touzijine_editText);
        type(t, R.id.touzijine_editText, "3000");
        // Losing focus on the amount field is what triggers the plan request; typing alone is not
        // treated as enough.
        amount.getOnFocusChangeListener().onFocusChange(amount, false);
        GridView plan = (GridView) t.findViewById(R.id.querentouzihuibao_gridView);
        // A header row of 4 cells plus 3 monthly rows of 4 cells each gives 16 items.
        waitFor(() -> plan.getAdapter() != null && plan.getAdapter().getCount() == 4 + 3 * 4);
        // Equal monthly payments at 12% a year: the principal parts add up to the amount.
        double principal = 0;
        for (int row = 1; row <= 3; row++) {
            // Cell row*4+3 is the fourth cell of each monthly row: indexes 7, 11 and 15.
            principal += Double.parseDouble(cell(plan, row * 4 + 3));
        }
        assertEquals(3000.0, principal, 0.001);
        // Cell 6 is the third cell of the first month; its expected 30.0 equals 3000 × 12% / 12.
        assertEquals("30.0", cell(plan, 4 + 2));
    }

    private static String cell(GridView grid, int i) {
        @SuppressWarnings("unchecked")
        java.util.Map<String, String> m = (java.util.Map<String, String>) grid.getAdapter().getItem(i);
        return m.get("content");
    }

    @Test
    public void showcaseSwitchesCategoryAndOpensAnItemsPictures() {
        YiMaiMaiPageActivity page = Robolectric.buildActivity(YiMaiMaiPageActivity.class).setup().get();
        GridView grid = (GridView) page.findViewById(R.id.yimaimaiage_content1_gridView);
        waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals("戎马情怀藏品1", name(grid, 0));
        // Drag to the end for the next page, and switch before it arrives: it is not shown.
        ScrollView scroll = (ScrollView) page.findViewById(R.id.scrollView1);
        // Scrolling to the bottom and then a move followed by a release is the gesture that asks
        // for the next page.
        scroll.scrollTo(0, 100000);
        View.OnTouchListener touch = shadowOf(scroll).getOnTouchListener();
        touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        click(page, R.id.yimaimaiage_sunanmin_textView);
        waitFor(() -> grid.getAdapter().getCount() == 6 && name(grid, 0).equals("书画作品1"));
        // Gives the old category's page time to arrive; it must be dropped, so the grid still
        // holds the new category's 6 items.
        idleFor(500);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("书画作品6", name(grid, 5));

        grid.getAdapter().getView(2, null, grid).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        YiMaiMaiImgPageActivity pictures = Robolectric.buildActivity(YiMaiMaiImgPageActivity.class, open).setup().get();
        // Tapping item 2 opens the pictures at index 2, labelled 3/6 as position plus one out of
        // the six items.
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3/6", text(pictures, R.id.textView1));
    }

    @Test
    public void showcaseLeftBeforeItsAnswerArrives() {
        // Created and destroyed before the first answer, then idled so the late answer arrives;
        // passing means no exception.
        Robolectric.buildActivity(YiMaiMaiPageActivity.class).create().destroy();
        idleFor(1000);
    }

    private static String name(GridView grid, int i) {
        // Builds a fresh row view for position i, so the name comes from the adapter's data and
        // not from views on screen.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.sunanmin_list_item_textView)).getText().toString();
    }
}
