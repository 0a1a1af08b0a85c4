/*
 * Tests for the signed-in personal centre screens, run under Robolectric against the local test
 * server whose helpers come from the static import of Server. Each test starts from a reset server
 * and an empty outbox, with a fresh demo session, and afterwards checks that no secret was sent in
 * the clear. Tests open a screen, wait for its asynchronous data to reach the views, drive
 * buttons, fields, lists and dialogs, and then confirm the result two ways: in the UI, and by
 * posting directly to the server's mobile endpoints. Several tests reuse the same helpers: open,
 * group, child, pagesThrough and scrollToFooter.
 */
package com.jalrera;

import static com.jalrera.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrera.activity.BankCardInformationActivity;
import com.jalrera.activity.InstationInformationActivity;
import com.jalrera.activity.JiaoYiRecordActivity;
import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.PersonalCenterPageActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.RechargeRecordActivity;
import com.jalrera.activity.RetrievePayPwdActivity;
import com.jalrera.activity.SecuritySettingActivity;
import com.jalrera.activity.TiXianActivity;
import com.jalrera.activity.TiXianRecordActivity;
import com.jalrera.activity.TouZiRecordActivity;
import com.jalrera.activity.UserInformationActivity;

import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre: account, withdrawal, records, card, messages, profile, security, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Session id from logInDemo; tests post it to the server as jsessionId to check account state
     * independently of the UI, and logoutEndsTheSession replaces it after logging in again.
     */
    private String session;

    @Before
    public void setUp() {
        // Server state is reset before logging in, so every test starts from the demo account's
        // initial data (for example a balance of 20000.00) and not from what an earlier test
        // changed.
        reset();
        clearOutbox();
        session = logInDemo();
    }

    @After
    public void nothingSecretCrossedTheNetworkInTheClear() {
        // Runs after every test, including failed ones, over all traffic the test produced since
        // the outbox was cleared in setUp.
        assertNoSecretsInTheClear();
    }

    /**
     * Drives the activity through create, start, resume and visible in one call; network answers
     * still arrive later, so callers wait for their views.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void waitForContent(Activity a) {
        // These screens show scrollView1 only once their data has been bound, so its visibility
        // serves as the loaded signal.
        waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
    }

    private String balance() throws Exception {
        // Reads the balance straight from the server, independently of any screen, so a withdrawal
        // can be shown to have really moved money (20000.00 becomes 19500.00 after a 500
        // withdrawal).
        return post("https://www.lender.example/mobile/getAcountDetails.action", "jsessionId=" + session)
                .getJSONObject("account").getString("balance");
    }

    @Test
    public void overviewShowsTheAccountAndOpensItsScreens() {
        PersonalCenterPageActivity centre = open(PersonalCenterPageActivity.class);
        // The available balance arriving marks the account answer as loaded; the total and
        // username below are read only after that.
        waitFor(() -> text(centre, R.id.keyongyue_textView2).equals("¥20000.00"));
        // total = balance + withdrawals under way (2300) + unpaid installments with interest (20200)
        assertEquals("¥42500.00", text(centre, R.id.zichanzonge_textView2));
        assertEquals("demo", text(centre, R.id.gerenzhongxin_username_textView));

        click(centre, R.id.chongzhi_imageButton);
        // The recharge button does not leave the screen; it only shows an alert with this string
        // resource.
        assertEquals(centre.getString(R.string.qingdaopcduanchongzhi), alertText());
        click(centre, R.id.tixian_imageButton);
        Intent withdraw = shadowOf(centre).getNextStartedActivity();
        assertEquals(TiXianActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdrawal screen gets the balance through the intent extra, without the currency
        // sign shown on the centre.
        assertEquals("20000.00", withdraw.getStringExtra("balance"));
        click(centre, R.id.zhaohuimima_LinearLayout);
        assertEquals(RetrievePayPwdActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the withdrawal screen with a fixed 20000.00 balance extra, fills the amount and pay
     * password, and submits; the result is read afterwards from the alert.
     */
    private static TiXianActivity withdraw(String amount, String payPwd) {
        TiXianActivity t = Robolectric.buildActivity(TiXianActivity.class, new Intent().putExtra("balance", "20000.00")).setup().get();
        // Typing before the bank card answer arrives would race with the screen filling its views,
        // so the helper waits for the bank name first.
        waitFor(() -> text(t, R.id.bankname_textView).equals("招商银行"));
        type(t, R.id.tianxianjine_editText, amount);
        type(t, R.id.zhifumima_editText, payPwd);
        click(t, R.id.tixian_button);
        return t;
    }

    @Test
    public void withdrawalLowersTheBalanceAndIsListed() throws Exception {
        // A valid 500 withdrawal: the balance drops from 20000.00 to 19500.00, and the newest row
        // in the withdrawal record is 500.00, awaiting review.
        TiXianActivity t = withdraw("500", DEMO_PAY_PASSWORD);
        assertEquals(t.getString(R.string.chikaren) + "王小明", text(t, R.id.chikaren_textView));
        assertEquals("提现申请已提交，请等待审核", alertText());
        assertEquals("19500.00", balance());
        TiXianRecordActivity records = open(TiXianRecordActivity.class);
        Map<String, String> first = group(records, R.id.rechargerecord_expandableListView1, 0);
        assertEquals("500.00", first.get("amount"));
        assertEquals("待审核", child(records, R.id.rechargerecord_expandableListView1, 0).get("nstatus"));

        // Both failures below (an amount above the 19500.00 balance, and a wrong pay password)
        // must leave the server balance unchanged, which the last assertion checks.
        withdraw("50000", DEMO_PAY_PASSWORD);
        assertEquals("提现金额超过可用余额", alertText());
        withdraw("100", "999999");
        assertEquals("支付密码错误", alertText());
        assertEquals("19500.00", balance());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> group(Activity a, int list, int i) {
        // Waits until group i exists, because the adapter fills asynchronously; the cast assumes
        // the adapter's groups are string maps.
        ExpandableListView l = (ExpandableListView) a.findViewById(list);
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() > i);
        return (Map<String, String>) l.getExpandableListAdapter().getGroup(i);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> child(Activity a, int list, int i) {
        // Unlike group, child does not wait, so it must be called after group or pagesThrough has
        // already seen the rows load; it reads the first child of group i.
        ExpandableListView l = (ExpandableListView) a.findViewById(list);
        return (Map<String, String>) l.getExpandableListAdapter().getChild(i, 0);
    }

    /** Shows the first page (7 rows), then, with a row open, scrolls to the footer for the second (9 in all). */
    private static void pagesThrough(Activity a, int list) {
        ExpandableListView l = (ExpandableListView) a.findViewById(list);
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 7);
        // Opening a row adds child views to the list, so the footer scroll below is checked with
        // an expanded group and not just with collapsed rows.
        l.expandGroup(0);
        scrollToFooter(a, l);
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 9);
    }

    /** Scrolls so that every row and the footer show, and lets the list come to rest. */
    private static void scrollToFooter(Activity a, ExpandableListView l) {
        // The activity must itself implement OnScrollListener, otherwise this cast throws
        // ClassCastException.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) a;
        // First visible 0 with visible count equal to total count puts the last item on screen;
        // with 7 groups plus footer this reports the whole list as visible.
        scroll.onScroll(l, 0, l.getCount(), l.getCount());
        // Going idle after reaching the end is what the screen reacts to by requesting the next
        // page.
        scroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void recordListsShowTheirRowsAndLoadTheNextPage() {
        RechargeRecordActivity recharge = open(RechargeRecordActivity.class);
        // After paging, nine groups exist, so the child indexes 0 to 8 used below cover rows from
        // both pages.
        pagesThrough(recharge, R.id.rechargerecord_expandableListView1);
        assertEquals(recharge.getString(R.string.xianshangchongzhi), group(recharge, R.id.rechargerecord_expandableListView1, 0).get("paymentType"));
        assertEquals(recharge.getString(R.string.chongzhichenggong), child(recharge, R.id.rechargerecord_expandableListView1, 0).get("nstatus"));
        // Children 0, 2, 3, 7 and 8 each show a different status string resource, so every status
        // the recharge list maps is checked at least once across the two pages.
        assertEquals(recharge.getString(R.string.chongzhizhong), child(recharge, R.id.rechargerecord_expandableListView1, 2).get("nstatus"));
        assertEquals(recharge.getString(R.string.chongzhijujue), child(recharge, R.id.rechargerecord_expandableListView1, 3).get("nstatus"));
        assertEquals(recharge.getString(R.string.daishenhe), child(recharge, R.id.rechargerecord_expandableListView1, 7).get("nstatus"));
        assertEquals(recharge.getString(R.string.shenhejujue), child(recharge, R.id.rechargerecord_expandableListView1, 8).get("nstatus"));

        TiXianRecordActivity withdrawals = open(TiXianRecordActivity.class);
        pagesThrough(withdrawals, R.id.rechargerecord_expandableListView1);
        assertEquals("1200.00", group(withdrawals, R.id.rechargerecord_expandableListView1, 1).get("amount"));
        // The child shows the received amount with its label prefix, 1198.00, next to the group's
        // requested 1200.00.
        assertEquals(withdrawals.getString(R.string.shidejine) + "1198.00", child(withdrawals, R.id.rechargerecord_expandableListView1, 1).get("shidejine"));

        pagesThrough(open(JiaoYiRecordActivity.class), R.id.jiaoyirecord_expandableListView1);

        TouZiRecordActivity invest = open(TouZiRecordActivity.class);
        pagesThrough(invest, R.id.rechargerecord_expandableListView1);
        assertEquals(invest.getString(R.string.qishu) + "1/3", child(invest, R.id.rechargerecord_expandableListView1, 0).get("qishu"));
        // Only the investment record shows the filter title; tapping it opens a popup whose list
        // holds the filter options.
        View filter = invest.findViewById(R.id.detailstitle_shaixuan_textView);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        android.widget.ListView options = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popup_shaixuan);
        // Picking option 1 replaces the list contents with that filter's rows.
        shadowOf(options).performItemClick(1);
        ExpandableListView l = (ExpandableListView) invest.findViewById(R.id.rechargerecord_expandableListView1);
        l.scrollListBy(l.getHeight()); // before the new filter's rows arrive
        // Exactly 5 groups are expected, so a page request triggered by the scroll above must not
        // append rows from the old filter.
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals(invest.getString(R.string.daishou), child(invest, R.id.rechargerecord_expandableListView1, 4).get("isPaid"));
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() {
        // The same check runs for the recharge and investment records, each with its own list
        // endpoint.
        for (Activity a : new Activity[] {open(RechargeRecordActivity.class), open(TouZiRecordActivity.class)}) {
            ExpandableListView l = (ExpandableListView) a.findViewById(R.id.rechargerecord_expandableListView1);
            waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 7);
            // Only the next request to that path fails, so the retry below reaches the server
            // normally.
            failNext(a instanceof TouZiRecordActivity ? "/mobile/investList.action" : "/mobile/depositList.action");
            scrollToFooter(a, l);
            // The failed page must show the connection error alert and must not be treated as
            // loaded; otherwise the second scroll would not request page 2 again.
            assertEquals(a.getString(R.string.lianjiechucuo), alertText());
            scrollToFooter(a, l);
            // 7 rows from page 1 plus 2 from the retried page 2.
            waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 9);
        }
    }

    @Test
    public void centreLeftBeforeItsAnswerArrives() {
        // The centre is created, so its account request is sent, and destroyed before any answer
        // is handled; there is no assertion.
        Robolectric.buildActivity(PersonalCenterPageActivity.class).create().destroy();
        // Lets the late answer arrive after destroy; the test passes as long as handling it throws
        // nothing.
        idleFor(1000);
    }

    @Test
    public void bankCardShows() {
        BankCardInformationActivity card = open(BankCardInformationActivity.class);
        // The card number arriving marks the bank card answer as loaded before the other fields
        // are read.
        waitFor(() -> text(card, R.id.banknum_textView).equals("6225880012345678"));
        assertEquals("招商银行", text(card, R.id.bankname_textView));
        assertEquals("北京分行营业部", text(card, R.id.bankname_textView2));
    }

    @Test
    public void messageOpensWithItsOwnTextAndIsDeleted() throws Exception {
        InstationInformationActivity inbox = open(InstationInformationActivity.class);
        ExpandableListView l = (ExpandableListView) inbox.findViewById(R.id.instationinformation_expandableListView1);
        // Each of the 7 messages on page 1 gets exactly one child holding its body, loaded per
        // group, so each child count is awaited separately.
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 7);
        for (int i = 0; i < 7; i++) {
            final int g = i;
            waitFor(() -> l.getExpandableListAdapter().getChildrenCount(g) == 1);
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) l.getExpandableListAdapter().getGroup(i);
            @SuppressWarnings("unchecked")
            Map<String, String> body = (Map<String, String>) l.getExpandableListAdapter().getChild(i, 0);
            // Each body must contain its own group's subject, which catches bodies attached to the
            // wrong row; the message shows both values when it fails.
            assertTrue(row.get("subject") + " / " + body.get("content"), body.get("content").contains(row.get("subject")));
        }
        // A child view built for group 0 renders its body in a WebView through
        // loadDataWithBaseURL.
        WebView web = (WebView) l.getExpandableListAdapter().getChildView(0, 0, true, null, l).findViewById(R.id.item_instationinformation_webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("充值成功通知"));

        // Loads page 2, so group 8 (the ninth message) exists and can be deleted.
        pagesThrough(inbox, R.id.instationinformation_expandableListView1);
        waitFor(() -> l.getExpandableListAdapter().getChildrenCount(8) == 1);
        Object last = ((Map<?, ?>) l.getExpandableListAdapter().getGroup(8)).get("subject");
        web = (WebView) l.getExpandableListAdapter().getChildView(8, 0, true, null, l).findViewById(R.id.item_instationinformation_webView);
        // A long press on the message body opens the delete dialog, and OK confirms it.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button_ok_mydialog).performClick();
        // After deletion the list reloads from page 1: 7 rows again, beginning with the same first
        // message as before.
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 7
                && ((Map<?, ?>) l.getExpandableListAdapter().getGroup(0)).get("subject").equals("充值成功通知"));
        JSONArray remaining = post("https://www.lending-app.example/mobile/messageList.action",
                "jsessionId=" + session + "&page=1&pageSize=10").getJSONArray("messageList");
        // 9 messages minus the deleted one leaves 8 on the server, and the deleted subject must
        // not be among them.
        assertEquals(8, remaining.length());
        assertTrue(remaining.toString(), !remaining.toString().contains("\"" + last + "\""));
    }

    @Test
    public void profileShows() {
        UserInformationActivity profile = open(UserInformationActivity.class);
        // The profile fields are read only after the screen has bound the server's user answer.
        waitForContent(profile);
        assertEquals("王小明", text(profile, R.id.name_textView2));
        assertEquals("110101199001011234", text(profile, R.id.zhengjiannum_textView2));
        assertEquals("demo@mail.example", text(profile, R.id.youxiangdizhi_textView2));
    }

    @Test
    public void securitySettingsChangeEmailAndBothPasswords() throws Exception {
        SecuritySettingActivity s = open(SecuritySettingActivity.class);
        waitForContent(s);
        // The pay password row shows a set-status resource for the demo account, not the password
        // itself.
        assertEquals(s.getString(R.string.yishezhi), text(s, R.id.zhifumima_textView2));
        type(s, R.id.xinyouxiangdizhi_editText, "new@mail.example");
        click(s, R.id.fasongyanzhengyoujian_button);
        // The email change only takes effect on the server; this is confirmed at the end of the
        // test through getUserInfo.
        assertEquals("邮箱修改成功", alertText());

        // A wrong old password must be rejected before the new one is accepted; the new fields
        // keep their values for the retry.
        type(s, R.id.yuandenglumima_editText, "wrong");
        type(s, R.id.xindenglumima_editText1, "changed1");
        type(s, R.id.xindenglumima_editText2, "changed1");
        click(s, R.id.xiugaidenglumima_button);
        assertEquals("原登录密码错误", alertText());
        type(s, R.id.yuandenglumima_editText, DEMO_PASSWORD);
        click(s, R.id.xiugaidenglumima_button);
        assertEquals("登录密码修改成功", alertText());
        // Logging in directly with the new password returns code 200, proving the change reached
        // the server.
        assertEquals(200, post("https://www.lendhub.example/mobile/login.action",
                "userName=" + DEMO_MOBILE + "&password=changed1").getInt("code"));

        // Opening the pay password section loads a captcha for this session; captcha reads the
        // server's current value so the test can type it.
        click(s, R.id.zhifumima_xiugai_textView);
        waitFor(() -> captcha(session) != null);
        type(s, R.id.yuanzhifumima_editText, DEMO_PAY_PASSWORD);
        type(s, R.id.xinzhifumima_editText1, "246810");
        type(s, R.id.xinzhifumima_editText2, "246810");
        type(s, R.id.yanzhengma_editText, "0000");
        click(s, R.id.xiugaizhifumima_button);
        // "0000" is only expected not to match the server's captcha, so the change is refused.
        assertEquals("图形验证码错误", alertText());
        String first = captcha(session);
        // Tapping the captcha image asks for a new one; waiting until it differs from the first
        // makes sure the typed value is the fresh captcha.
        click(s, R.id.yanzhengma_imageView);
        waitFor(() -> !first.equals(captcha(session)));
        type(s, R.id.yanzhengma_editText, captcha(session));
        click(s, R.id.xiugaizhifumima_button);
        assertEquals("支付密码修改成功", alertText());
        assertEquals("new@mail.example", post("https://www.lender.example/mobile/getUserInfo.action", "jsessionId=" + session)
                .getJSONObject("user").getString("email"));
    }

    @Test
    public void payPasswordIsResetWithTheSmsCode() throws Exception {
        // The phone field is filled from the signed-in account, and the SMS code is read from the
        // server for that number.
        RetrievePayPwdActivity r = open(RetrievePayPwdActivity.class);
        assertEquals(DEMO_MOBILE, text(r, R.id.shouji_editText));
        click(r, R.id.duanxinyanzhengma_imageView);
        type(r, R.id.yanzhengma_editText, smsCode(DEMO_MOBILE));
        type(r, R.id.xinmima1_editText, "135790");
        type(r, R.id.xinmima2_editText, "135790");
        click(r, R.id.retrieve_button);
        // The screen finishes on success and reports it with a toast, not an alert.
        waitFor(r::isFinishing);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        // A withdrawal with the new pay password returns 200, showing the reset took effect on the
        // server.
        assertEquals(200, post("https://www.lender.example/mobile/withdraw.action",
                "jsessionId=" + session + "&amount=100&payPwd=135790").getInt("code"));
    }

    @Test
    public void logoutEndsTheSession() {
        PersonalCenterPageActivity centre = open(PersonalCenterPageActivity.class);
        // The centre and the profile each have their own logout button, and each is confirmed
        // through the same dialog OK button.
        click(centre, R.id.homePage_user_icon_imageButton);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button_ok_mydialog).performClick();
        waitFor(centre::isFinishing);
        // Logging out removes the stored session id locally, and the server answers 201 for the
        // old session, so both sides forget it.
        assertNull(prefs("user").getString("jsessionId", null));
        assertEquals(201, post("https://www.lender.example/mobile/getUserInfo.action", "jsessionId=" + session).optInt("code"));

        // A new session is needed for the profile logout; the old one has already been ended on
        // the server.
        session = logInDemo();
        UserInformationActivity profile = open(UserInformationActivity.class);
        click(profile, R.id.userinformation_user_icon_imageButton);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button_ok_mydialog).performClick();
        waitFor(profile::isFinishing);
        assertEquals(201, post("https://www.lender.example/mobile/getUserInfo.action", "jsessionId=" + session).optInt("code"));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        // Stores a session id the server does not know, so the first request from the next screen
        // is refused.
        prefs("user").edit().putString("jsessionId", "expired").commit();
        BankCardInformationActivity card = open(BankCardInformationActivity.class);
        Dialog dialog = alert();
        assertEquals(card.getString(R.string.tishi8), ((TextView) dialog.getWindow().findViewById(R.id.textView1)).getText().toString());
        dialog.getWindow().findViewById(R.id.button_back_mydialog).performClick();
        // Dismissing the alert finishes the screen and opens login, and the stored login type is
        // removed.
        assertTrue(card.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs("user").getString("loginType", null));
    }
}
