/*
 * Drives the account screens through Robolectric: password and SMS login, three-page registration
 * of a new phone, password reset, auto-login on a fresh start and the service agreement page.
 * Every test starts from reset() and an empty outbox, types into fields and clicks views by
 * resource id through the statically imported Server helpers, then checks the "user" and
 * "autoLogin" preferences and the next activity started. assertNoSecretsInTheClear runs after
 * every test over what it sent.
 */
package com.jalrera;

import static com.jalrera.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.jalrera.activity.HomePageActivity;
import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.RegisterActivity;
import com.jalrera.activity.RetrievePassworkActivity;
import com.jalrera.activity.ServiceContractActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, password reset and the service agreement, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        reset();
        clearOutbox();
    }

    @After
    public void nothingSecretCrossedTheNetworkInTheClear() {
        assertNoSecretsInTheClear();
    }

    /**
     * Fills phone and password on a newly set-up LoginActivity and submits. When auto is true,
     * login_tubiaoxuanze_rl1 is clicked before submitting, and the auto-login test depends on that
     * click to get "auto" stored.
     */
    private static LoginActivity logIn(String phone, String password, boolean auto) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_shouji_editText, phone);
        type(login, R.id.login_passwork_editText, password);
        if (auto) {
            click(login, R.id.login_tubiaoxuanze_rl1);
        }
        click(login, R.id.login_button);
        return login;
    }

    /**
     * A login counts as successful only when three effects hold together: the activity finishes,
     * "user" holds loginType "ok" and a jsessionId, and HomePageActivity is the next activity
     * started. The wait comes first so the preferences are read only after the activity has
     * finished.
     */
    private static void assertLoggedInAndHome(LoginActivity login) {
        waitFor(login::isFinishing);
        assertEquals("ok", prefs("user").getString("loginType", null));
        assertNotNull(prefs("user").getString("jsessionId", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordLoginKeepsTheSessionAndReturnsHome() {
        assertLoggedInAndHome(logIn(DEMO_MOBILE, DEMO_PASSWORD, false));
        assertEquals(DEMO_MOBILE, prefs("user").getString("mobile", null));
        // Without that click, no "auto" value is stored.
        assertEquals(null, prefs("autoLogin").getString("auto", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = logIn(DEMO_MOBILE, "wrong", false);
        // The alert carries the server's own message text, and the screen stays open with no
        // loginType saved.
        assertEquals("用户名或密码错误", alertText());
        assertEquals(null, prefs("user").getString("loginType", null));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // login_tubiaoxuanze_rl3 switches the screen to SMS login, so the code from smsCode goes
        // into the password field and login_button2 submits it.
        click(login, R.id.login_tubiaoxuanze_rl3);
        type(login, R.id.login_shouji_editText, DEMO_MOBILE);
        click(login, R.id.login_huoqusuijiyanzhengma_button2);
        type(login, R.id.login_passwork_editText, smsCode(DEMO_MOBILE));
        click(login, R.id.login_button2);
        assertLoggedInAndHome(login);
    }

    @Test
    public void newPhoneRegistersInThreeStepsThenLogsIn() {
        // The eight-digit suffix keeps the number at eleven digits: the lowest is 13910000000 and
        // the highest 13999999998.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.shouji_editText, phone);
        click(reg, R.id.duanxinyanzhengma_imageView);
        type(reg, R.id.yanzhengma_editText, smsCode(phone));
        type(reg, R.id.xinmima1_editText, "newpass1");
        type(reg, R.id.xinmima2_editText, "newpass1");
        click(reg, R.id.fuwuxieyi_checkBox);
        // The three register buttons submit the pages in turn: account fields, then name and ID
        // number, then the bank card.
        click(reg, R.id.register_button1);
        type(reg, R.id.zhenshixingming_editText, "李雷");
        type(reg, R.id.zhengjianhaoma_editText, "110101199202023456");
        click(reg, R.id.register_button2);
        type(reg, R.id.xuanzeyinhang_editText, "招商银行");
        type(reg, R.id.kahao1_editText, "6225880099998888");
        type(reg, R.id.kahao2_editText, "6225880099998888");
        type(reg, R.id.kaifuhang_editText, "广州天河支行");
        type(reg, R.id.zhifumima_editText, "654321");
        ((Spinner) reg.findViewById(R.id.kaihuhang_sheng_spinner)).setSelection(3);
        // Picking a province refills the city spinner, so the wait for three entries must end
        // before setSelection(1); otherwise it would act on the old list.
        waitFor(() -> ((Spinner) reg.findViewById(R.id.kaihuhang_shi_spinner)).getCount() == 3);
        ((Spinner) reg.findViewById(R.id.kaihuhang_shi_spinner)).setSelection(1);
        waitFor(() -> true);
        click(reg, R.id.register_button3);
        waitFor(reg::isFinishing);
        // The toast confirms the registration, and the new phone and password then log in like any
        // other account.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        assertLoggedInAndHome(logIn(phone, "newpass1", false));
    }

    @Test
    public void registeredPhoneIsRefused() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.shouji_editText, DEMO_MOBILE);
        click(reg, R.id.duanxinyanzhengma_imageView);
        // An already registered phone is refused as soon as a code is requested, before any other
        // field is filled.
        assertEquals(reg.getString(R.string.shoujihaomatishi3), alertText());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        RetrievePassworkActivity retrieve = Robolectric.buildActivity(RetrievePassworkActivity.class).setup().get();
        type(retrieve, R.id.shouji_editText, DEMO_MOBILE);
        click(retrieve, R.id.duanxinyanzhengma_imageView);
        type(retrieve, R.id.yanzhengma_editText, smsCode(DEMO_MOBILE));
        type(retrieve, R.id.xinmima1_editText, "reset999");
        type(retrieve, R.id.xinmima2_editText, "reset999");
        click(retrieve, R.id.retrieve_button);
        // peekNextStartedActivity waits without taking the intent off the queue, so the next line
        // can still read it.
        waitFor(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(retrieve).getNextStartedActivity().getComponent().getClassName());

        assertLoggedInAndHome(logIn(DEMO_MOBILE, "reset999", false));
    }

    @Test
    public void autoLoginLogsInAgainOnAFreshStart() {
        assertLoggedInAndHome(logIn(DEMO_MOBILE, DEMO_PASSWORD, true));
        assertEquals("auto", prefs("autoLogin").getString("auto", null));
        // A fresh start whose session is gone: only the user name stays in "user".
        String userName = prefs("user").getString("userName", null);
        // commit, not apply, writes the cleared preferences synchronously before HomePageActivity
        // is built.
        prefs("user").edit().clear().putString("userName", userName).commit();

        Robolectric.buildActivity(HomePageActivity.class).setup();
        waitFor(() -> "ok".equals(prefs("user").getString("loginType", null)));
        String session = prefs("user").getString("jsessionId", null);
        // A 200 code means the server accepts the session that the fresh start obtained.
        assertEquals(200, post("https://www.lender.example/mobile/getUserInfo.action", "jsessionId=" + session).optInt("code"));

        // LoginActivity opened while auto-login is on logs in by itself.
        prefs("user").edit().remove("loginType").commit();
        // Nothing is typed or clicked here, so the check passes only if the screen logs in on its
        // own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertLoggedInAndHome(login);
    }

    @Test
    public void serviceAgreementTextShows() {
        ServiceContractActivity contract = Robolectric.buildActivity(ServiceContractActivity.class).setup().get();
        WebView web = (WebView) contract.findViewById(R.id.serviceContract_webView);
        // The agreement text arrives asynchronously, so the test waits for the first
        // loadDataWithBaseURL call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("服务协议"));
        assertEquals(contract.getString(R.string.fuwuxieyi2), text(contract, R.id.detailstitle_textView));
    }
}
