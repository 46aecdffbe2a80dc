package com.dormevan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the host's part, users made at the backend stand-in, and the gateway page followed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The gateway stand-in, which only this test code sets to paid. */
    static class TestGateway extends Gateway {
        static boolean paid;

        @Override
        protected String responseCode() {
            return paid ? "00" : super.responseCode();
        }
    }

    static int users;
    static boolean down;

    /** Takes the backend off the network until the test ends, as when the phone has no connection. */
    static void offline() {
        Host.backend.stop();
        down = true;
    }

    @After
    public void online() throws Exception {
        if (down) Host.backend.resume();
        down = false;
    }

    @Before
    public void host() throws Exception {
        TestGateway.paid = false;
        Host.start(new TestGateway());
    }

    /** Calls the backend stand-in as the app does and gives the first row of its "result". */
    static JSONObject call(String name, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        String body = new OkHttpClient().newCall(new Request.Builder().url(URLS.API + name).post(form.build()).build())
                .execute().body().string();
        return new JSONObject(body).getJSONArray("result").getJSONObject(0);
    }

    /** Signs a new user up at the backend with the given wallet balance, logs it in on the phone, and gives its uid. */
    static String user(int balance) throws Exception {
        JSONObject me = account(balance);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(me.getString("email"),
                me.getString("name"), me.getString("mobile"), me.getString("uid"), me.getString("ref"));
        return me.getString("uid");
    }

    /** Signs a new user up at the backend (password "secret") with the given wallet balance; gives its login answer. */
    static JSONObject account(int balance) throws Exception {
        String mobile = String.valueOf(9000000000L + ++users);
        call("registration", "mobile", mobile, "name", "User " + users, "email", "u" + users + "@mail.example",
                "pass", "secret", "ref", "", "random_ref", "REF" + users, "appid", "x", "deviceinfo", "x", "country_code", "+91");
        JSONObject me = call("login", "mobile", mobile, "password", "secret");
        String uid = me.getString("uid");
        if (balance > 0) call("wallet_money", "uid", uid, "amt", String.valueOf(balance), "status", "add", "paymentid", "1",
                "scode", "00", "mobile", mobile, "pid", "1");
        return me;
    }

    /** The SMS text last sent to this number. */
    static String sms(String number) {
        List<String[]> out = Host.backend.outbox();
        for (int i = out.size() - 1; i >= 0; i--) if (out.get(i)[0].endsWith(number)) return out.get(i)[1];
        return null;
    }

    /** The host's part of a WebView: follows the gateway's page to its return address. */
    static void followGateway(Activity web) throws Exception {
        Host.until(() -> shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        WebView view = web.findViewById(R.id.webview);
        Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
        m.find();
        shadowOf(view).getWebViewClient().onPageFinished(view, m.group(1));
        Host.settle();
    }

    /** Opens the activity that was last started from this one. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        v.performClick();
        Host.settle();
    }
}
