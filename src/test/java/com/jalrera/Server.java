package com.jalrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrera.activity.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers for the tests: the server stand-in (stubs/server), waiting, and the screens' views. */
final class Server {

    static final String DEMO_MOBILE = "13800138000";
    static final String DEMO_PASSWORD = "demo1234";
    static final String DEMO_PAY_PASSWORD = "123456";

    /** Form fields that must not cross the network in the clear. */
    private static final List<String> SECRETS = Arrays.asList("jsessionId", "password", "passwordPay", "payPwd",
            "oldPwd", "newPwd", "mobileCode", "idcardnum", "idcardNum");

    /** The length of the server's log when the test began. */
    private static int logMark;

    private Server() {
    }

    /** Puts the server's data back to its seed. */
    static void reset() {
        post("http://www.lending.example/stub/reset", "");
        logMark = log().size();
    }

    /** Replaces one entry of the server's data (a key of seed.json) with this JSON value. */
    static void setData(String key, String json) {
        try {
            post("http://www.lending.example/stub/set", "key=" + key + "&json=" + URLEncoder.encode(json, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the server answer the next request to this path with an HTTP 500 error. */
    static void failNext(String path) {
        post("http://www.lending.example/stub/fail", "path=" + path);
    }

    /** Fails if a request since reset() sent a session, password, code or ID number over plain http. */
    static void assertNoSecretsInTheClear() {
        List<String> clear = new ArrayList<>();
        List<String> lines = log();
        for (String line : lines.subList(logMark, lines.size())) {
            if (line.matches(".*\\[stub-server\\] [A-Z]+ http://.*\\]")) {
                String fields = line.substring(line.lastIndexOf(" [") + 2, line.length() - 1);
                if (!java.util.Collections.disjoint(SECRETS, Arrays.asList(fields.split(", ")))) {
                    clear.add(line);
                }
            }
        }
        assertEquals(new ArrayList<String>(), clear);
    }

    static JSONObject post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError("server stand-in: " + e, e);
        }
    }

    /** Logs the demo user in at the server and keeps the session as LoginActivity does. */
    static String logInDemo() {
        try {
            JSONObject jo = post("https://www.lendhub.example/mobile/login.action",
                    "userName=" + DEMO_MOBILE + "&password=" + DEMO_PASSWORD);
            JSONObject user = jo.getJSONObject("User");
            prefs("user").edit().putString("jsessionId", jo.getString("jsessionId"))
                    .putString("mobile", user.getString("mobile")).putString("headPic", user.getString("headPic"))
                    .putString("userName", user.getString("userName")).putString("loginType", "ok").commit();
            return jo.getString("jsessionId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The last code the server sent to this phone (its outbox stands in for the phone). */
    static String smsCode(String mobile) {
        waitFor(() -> lastCode(mobile) != null);
        return lastCode(mobile);
    }

    private static java.nio.file.Path outbox() {
        return Paths.get(System.getProperty("server.dir"), "outbox.txt");
    }

    /** The code of the last captcha the server drew for this session (it logs what it draws). */
    static String captcha(String session) {
        String code = null;
        for (String line : log()) {
            int at = line.indexOf("captcha for " + session + ": ");
            if (at >= 0) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static List<String> log() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("server.dir"), "server.log"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void clearOutbox() {
        try {
            Files.deleteIfExists(outbox());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String lastCode(String mobile) {
        try {
            List<String> lines = Files.readAllLines(outbox());
            String code = null;
            for (String line : lines) {
                if (line.startsWith(mobile + " ")) {
                    code = line.substring(mobile.length() + 1);
                }
            }
            return code;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Runs the main looper, a frame (16 ms of its clock) at a time, until the condition holds
     * (answers arrive on it).
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Runs the main looper, a frame at a time, for this long (answers may arrive meanwhile). */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for a message dialog (mydialog or mydialog2 content, which have a button; the
     * progress dialog mydialog3 has a textView1 too, but none) and gives it.
     */
    static Dialog alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button_back_mydialog) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a message dialog (Func.showAlert, mydialog), gives its text and closes it. */
    static String alertText() {
        Dialog d = alert();
        String text = ((TextView) d.getWindow().findViewById(R.id.textView1)).getText().toString();
        d.dismiss();
        return text;
    }

    static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        assertNotNull(e);
        e.setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
