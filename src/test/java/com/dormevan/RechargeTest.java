/*
 * Drives MainActivity's mobile, DTH and electricity forms from start to finish under Robolectric,
 * then checks the result against the backend's wallet balance and recharge history. Each test
 * opens a form through form() and fills it with type(). Operators, circles and boards are picked
 * by opening the list screen with tap() and handing its result back with back(). Online payment
 * goes through pay(), which sets TestGateway.paid before following the gateway screen, and
 * dialog() reads the heading of the dialog left once any progress dialog has gone. The tests
 * expect a click on chkboxSignUp_terms to send the amount through the wallet; without it the whole
 * amount is offered online.
 */
package com.dormevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 8: mobile, DTH and electricity recharge, from the wallet, part from it, or paid online. */
public class RechargeTest extends AppTest {
    @Test
    public void mobileFromWalletThroughOperatorAndCircle_postpaidOnlineUnpaidFails() throws Exception {
        // With 500 in the wallet, a 200 wallet recharge should leave 300, and operator row 1 with
        // circle row 4 should give the codes checked below.
        String uid = user(500);
        Activity main = form(R.id.tab_mobile);
        click(main, R.id.btnDemoOperator);
        Activity operators = tap(main, 1);
        Activity circles = tap(operators, 4);
        // extras() joins countrycode, circlecode, countryid and circleid in that order; the
        // operator screen must then pass the same four on unchanged.
        assertEquals("Vodafone Delhi NCR 2 5", extras(shadowOf(circles).getResultIntent()));
        back(operators, circles);
        assertEquals("Vodafone Delhi NCR 2 5", extras(shadowOf(operators).getResultIntent()));
        back(main, operators);
        assertEquals("Vodafone -  Delhi NCR", text(main, R.id.btnDemoOperator));
        type(main, R.id.mobile, "9876543210");
        type(main, R.id.amount, "200");
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.btn_mob);
        Activity_Mobile form = (Activity_Mobile) main.getFragmentManager().findFragmentById(R.id.container);
        // The form keeps the two ids, not the names, in operator_cd and circle_cd.
        assertEquals("2 5", form.operator_cd + " " + form.circle_cd);
        assertEquals("Recharge successful", dialog());
        // 500 minus the 200 taken from the wallet leaves 300, with one wallet row in the history.
        assertEquals(300, Host.backend.balance(uid));
        assertEquals(List.of("Prepaid Vodafone 9876543210, Rs 200 (wallet)"), records(uid));

        // A fresh form for the same user: postpaid, with the checkbox left alone, so all 150 is
        // offered online.
        main = form(R.id.tab_mobile);
        click(main, R.id.postpaid);
        click(main, R.id.btnDemoOperator);
        operators = tap(main, 0);
        back(operators, tap(operators, 10));
        back(main, operators);
        assertEquals("Airtel Postpaid -  Mumbai", text(main, R.id.btnDemoOperator));
        type(main, R.id.mobile, "9876543210");
        type(main, R.id.amount, "150");
        click(main, R.id.btn_mob);
        // An unpaid gateway must leave the balance at 300 and the history at the one earlier row.
        assertEquals("150", pay(main, false));
        assertEquals("Payment failed", dialog());
        assertEquals(300, Host.backend.balance(uid));
        assertEquals(1, records(uid).size());
    }

    @Test
    public void mobilePaidOnlineWhileTheBackendIsUnreachableShowsTheRechargeFailed() throws Exception {
        user(500);
        Activity main = form(R.id.tab_mobile);
        click(main, R.id.btnDemoOperator);
        Activity operators = tap(main, 1);
        back(operators, tap(operators, 4));
        back(main, operators);
        type(main, R.id.mobile, "9876543210");
        type(main, R.id.amount, "200");
        // The network goes off after the form is filled and before submitting. The test expects
        // the gateway step to still ask for the full 200 and the failure to show as Recharge
        // failed.
        offline();
        click(main, R.id.btn_mob);
        assertEquals("200", pay(main, true));
        assertEquals("Recharge failed", dialog());
    }

    @Test
    public void mobileChecksNumberOperatorAmountAndWalletMinimum() throws Exception {
        // 99 is one below the 100 minimum, so every field check can pass and only the wallet check
        // stops the recharge.
        user(99);
        Activity main = form(R.id.tab_mobile);
        // Each submit shows the next failing check in order: empty number, short number, operator,
        // amount, then wallet balance.
        click(main, R.id.btn_mob);
        assertEquals("required", error(main, R.id.mobile));
        type(main, R.id.mobile, "98765");
        click(main, R.id.btn_mob);
        assertEquals("Invalid Number", error(main, R.id.mobile));
        type(main, R.id.mobile, "9876543210");
        click(main, R.id.btn_mob);
        assertEquals("required", error(main, R.id.btnDemoOperator));
        click(main, R.id.btnDemoOperator);
        Activity operators = tap(main, 0);
        back(operators, tap(operators, 0));
        back(main, operators);
        click(main, R.id.btn_mob);
        assertEquals("required", error(main, R.id.amount));
        type(main, R.id.amount, "200");
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.btn_mob);
        assertEquals("Required minimum 100 Rs in Wallet balance to continue further", toast());
        // A wallet under the minimum must not start the gateway screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mobilePartWalletOffersTheRestOnline_paidMakesOneOnlineWalletRecharge() throws Exception {
        // With 150 in the wallet and a 200 recharge, the wallet covers 150 and the gateway is
        // asked for the other 50. Afterwards the balance is 0 and there is a single online_wallet
        // row.
        String uid = user(150);
        Activity main = form(R.id.tab_mobile);
        click(main, R.id.btnDemoOperator);
        Activity operators = tap(main, 4);
        back(operators, tap(operators, 0));
        back(main, operators);
        type(main, R.id.mobile, "9876543210");
        type(main, R.id.amount, "200");
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.btn_mob);
        assertEquals("50", pay(main, true));
        assertEquals("Recharge successful", dialog());
        assertEquals(0, Host.backend.balance(uid));
        assertEquals(List.of("Prepaid Jio 9876543210, Rs 200 (online_wallet)"), records(uid));
    }

    @Test
    public void dthFromWalletAfterCardAndAmountChecks() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_dth);
        // On an empty form, the card number is the first check reported.
        click(main, R.id.submit);
        assertEquals("required", error(main, R.id.dthviewcard));
        click(main, R.id.dthcircle);
        back(main, tap(main, 3));
        // Row 3 of the DTH list comes back shown as its code and name.
        assertEquals("24 - Tata Sky", text(main, R.id.dthcircle));
        type(main, R.id.dthviewcard, "1234567890");
        click(main, R.id.submit);
        assertEquals("required", error(main, R.id.dthamount));
        type(main, R.id.dthamount, "300");
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.submit);
        assertEquals("Recharge successful", dialog());
        // 500 less 300 from the wallet leaves 200.
        assertEquals(200, Host.backend.balance(uid));
        assertEquals(List.of("DTH Tata Sky 1234567890, Rs 300 (wallet)"), records(uid));
    }

    @Test
    public void dthOnlineUnpaidFails_paidMakesExactlyOneRecharge() throws Exception {
        // With the checkbox left alone, the full 300 goes online, and the 100 in the wallet stays
        // untouched through both attempts.
        String uid = user(100);
        Activity main = dthForm();
        click(main, R.id.submit);
        assertEquals("300", pay(main, false));
        assertEquals("Payment failed", dialog());
        assertEquals(0, records(uid).size());
        // Resubmitting the same form after a failed payment must end with exactly one online row.
        click(main, R.id.submit);
        pay(main, true);
        assertEquals("Recharge successful", dialog());
        assertEquals(100, Host.backend.balance(uid));
        assertEquals(List.of("DTH Dish TV 1234567890, Rs 300 (online)"), records(uid));
    }

    @Test
    public void electricityHintsFollowTheBoard_fromWalletAfterChecks() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_electricity);
        // Before a board is picked only the first field shows, with its default hint; each board
        // then sets which of the three fields show and what they say.
        assertEquals("Number", hints(main));
        click(main, R.id.elecoperator);
        back(main, tap(main, 13));
        assertEquals("Consumer Number Processing Cycle Billing Unit", hints(main));
        click(main, R.id.elecoperator);
        back(main, tap(main, 18));
        assertEquals("Service Number City Name", hints(main));
        click(main, R.id.elecoperator);
        back(main, tap(main, 0));
        assertEquals("K Number", hints(main));
        click(main, R.id.elecbill);
        assertEquals("required", error(main, R.id.elecviewcard));
        type(main, R.id.elecviewcard, "K-778899");
        click(main, R.id.elecbill);
        assertEquals("required", error(main, R.id.amtt));
        type(main, R.id.amtt, "300");
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.elecbill);
        assertEquals("Recharge successful", dialog());
        assertEquals(200, Host.backend.balance(uid));
        assertEquals(List.of("ELECTRICITY Ajmer Vidyut Vitran Nigam - RAJASTHAN K-778899, Rs 300 (wallet)"), records(uid));
    }

    @Test
    public void electricityPartWalletOffersTheRest_onlineUnpaidFails_paidMakesExactlyOneRecharge() throws Exception {
        // The first submit has the checkbox on, so 150 comes from the wallet and the remaining 50
        // is left unpaid. The second click turns the checkbox back off, so the retry sends the
        // full 200 online and the wallet keeps its 150.
        String uid = user(150);
        Activity main = electricityForm();
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.elecbill);
        assertEquals("50", pay(main, false));
        assertEquals("Payment failed", dialog());
        assertEquals(0, records(uid).size());
        click(main, R.id.chkboxSignUp_terms);
        click(main, R.id.elecbill);
        assertEquals("200", pay(main, true));
        assertEquals("Recharge successful", dialog());
        assertEquals(150, Host.backend.balance(uid));
        assertEquals(List.of("ELECTRICITY BESCOM - BENGALURU 556677, Rs 200 (online)"), records(uid));
    }

    @Test
    public void dthGatewayCodeContaining00OrGatewayUnreachableFails() throws Exception {
        // An empty wallet sends all 300 to the gateway.
        String uid = user(0);
        Activity main = dthForm();
        click(main, R.id.submit);
        Activity web = next(main);
        WebView view = web.findViewById(R.id.webview);
        // The gateway page has to be in the WebView before its client is handed the finished URL.
        Host.until(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        // Calling onPageFinished with the gateway's return URL drives the screen as the redirect
        // would, and the test expects this response code to count as failed.
        shadowOf(view).getWebViewClient().onPageFinished(view,
                "https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx?RSPCODE=1005&TXNID=1");
        back(main, web);
        assertEquals("Payment failed", dialog());
        // With the gateway stopped the second attempt fails before any page loads; the finally
        // block resumes it so that a failed assertion cannot leave it stopped for later tests.
        Host.gateway.stop();
        try {
            click(main, R.id.submit);
            web = next(main);
            Host.settle();
            back(main, web);
            assertEquals("Payment failed", dialog());
        } finally {
            Host.gateway.resume();
        }
        assertEquals(0, records(uid).size());
    }

    @Test
    public void dthAndElectricityWithoutNetworkSayRechargeFailed_formsOpenWithoutBalance() throws Exception {
        // Both forms are filled and set to pay from the wallet while still online, so the outage
        // reaches only the submit calls.
        user(500);
        Activity elec = electricityForm();
        click(elec, R.id.chkboxSignUp_terms);
        Activity dth = dthForm();
        click(dth, R.id.chkboxSignUp_terms);
        offline();
        click(dth, R.id.submit);
        assertEquals("Recharge failed", dialog());
        click(elec, R.id.elecbill);
        assertEquals("Recharge failed", dialog());
        // form() has to return even without a network, so its wait on the balance dialog must end
        // when the balance cannot be loaded.
        form(R.id.tab_dth);
        form(R.id.tab_electricity);
    }

    /** MainActivity showing the form of this tab, its wallet balance loaded. */
    static Activity form(int tab) throws Exception {
        // setup() takes the activity through create, start and resume, so the tab click acts on a
        // laid-out view.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, tab);
        // A dialog shows while the tab loads the balance; returning before it closes would let the
        // test fill a form whose balance is not yet known.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** The DTH form filled for Tata Sky, card 1234567890, 300 to pay. */
    static Activity dthForm() throws Exception {
        Activity main = form(R.id.tab_dth);
        click(main, R.id.dthcircle);
        back(main, tap(main, 1));
        type(main, R.id.dthviewcard, "1234567890");
        type(main, R.id.dthamount, "300");
        return main;
    }

    /** The electricity form filled for the third board, consumer 556677, 200 to pay. */
    static Activity electricityForm() throws Exception {
        Activity main = form(R.id.tab_electricity);
        click(main, R.id.elecoperator);
        back(main, tap(main, 2));
        type(main, R.id.elecviewcard, "556677");
        type(main, R.id.amtt, "200");
        return main;
    }

    /** Opens the list screen last started from this one and taps the row, as a finger does. */
    static Activity tap(Activity from, int row) throws Exception {
        Activity list = next(from);
        RecyclerView rv = list.findViewById(R.id.list_operator);
        // The adapter is set only once the list's data arrives, so no row can be looked up before
        // then.
        Host.until(() -> rv.getAdapter() != null);
        rv.scrollToPosition(row);
        // scrollToPosition only requests a layout, and the holder for that row exists only after
        // that layout has run.
        Host.until(() -> rv.findViewHolderForAdapterPosition(row) != null);
        View v = rv.findViewHolderForAdapterPosition(row).itemView;
        // The touch point is the row's centre in the RecyclerView's own frame, because getLeft and
        // getTop are relative to the parent.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up pair 50 ms apart goes through the list's touch handling, so listeners
        // that watch touches rather than clicks also fire.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
        return list;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void back(Activity to, Activity from) throws Exception {
        // from's own start intent serves as the request intent; the result code and data are
        // whatever from passed to setResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.settle();
    }

    /** Follows the gateway, set paid or not, from the ClsWebActivity_runtime last started; gives the amount it was asked. */
    static String pay(Activity main, boolean paid) throws Exception {
        // The test gateway reads this flag, so it must be set before the web screen is followed.
        TestGateway.paid = paid;
        Activity web = next(main);
        assertEquals(ClsWebActivity_runtime.class, web.getClass());
        followGateway(web);
        back(main, web);
        // The amount extra is only the part sent online, for example 50 for a 200 recharge with
        // 150 in the wallet.
        return web.getIntent().getStringExtra("amount");
    }

    /** The backend's record of this user's recharges. */
    static List<String> records(String uid) throws Exception {
        String page = new OkHttpClient().newCall(new Request.Builder().url(URLS.API + "history?uid=" + uid).build())
                .execute().body().string();
        List<String> rows = new ArrayList<>();
        // Only cells shaped as "label, Rs amount (method)" are kept, in page order; method is
        // lower-case letters and underscores, such as wallet, online or online_wallet.
        for (Matcher m = Pattern.compile("<td>([^<]*, Rs \\d+ \\([a-z_]+\\))</td>").matcher(page); m.find(); ) rows.add(m.group(1));
        return rows;
    }

    static String extras(Intent i) {
        // A missing extra shows up as the word null in the joined string.
        return i.getStringExtra("countrycode") + " " + i.getStringExtra("circlecode") + " " + i.getStringExtra("countryid")
                + " " + i.getStringExtra("circleid");
    }

    /** The hints of the electricity form's visible fields. */
    static String hints(Activity main) {
        String s = "";
        // Only visible layouts count; for Ajmer only the first one shows, giving K Number.
        for (int id : new int[]{R.id.v, R.id.cycle1, R.id.buu}) {
            TextInputLayout l = main.findViewById(id);
            if (l.getVisibility() == View.VISIBLE) s += " " + l.getHint();
        }
        // trim removes the space added before the first hint, and gives an empty string when no
        // layout is visible.
        return s.trim();
    }

    /** The heading of the dialog last shown, once no "Please wait" is left. */
    static String dialog() throws Exception {
        // The progress dialog may still be the latest one; the wait ends once some other dialog
        // has taken its place.
        Host.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        // Texts are collected depth first, so the first line is the top-most text, the heading; a
        // dismissed dialog gives the empty string.
        return d.isShowing() ? texts(d.getWindow().getDecorView()).split("\n")[0] : "";
    }

    static String texts(View v) {
        // Only TextViews with text add a line, and a Button is a TextView, so button labels also
        // appear after the heading.
        String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a field with no error into the string null instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }
}
