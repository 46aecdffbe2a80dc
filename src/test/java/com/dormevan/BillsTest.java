/*
 * Fills MainActivity's data card, landline, gas and insurance forms as a user does, then checks
 * both the dialog the form ends in and the wallet balance at the backend. pick opens a selection
 * screen, taps a row and feeds the result back to the form. gateway does the same for the payment
 * page through AppTest.followGateway, and shows polls until a dialog text appears.
 * TestGateway.paid decides whether the gateway answers paid, and offline() removes the backend, so
 * each test sets these before the step they affect.
 */
package com.dormevan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 13: data card, landline, gas, insurance and water forms of MainActivity. */
public class BillsTest extends AppTest {
    /**
     * DONE and UNPAID are the texts of the result dialog after a completed recharge and after an
     * unpaid gateway.
     */
    static final String DONE = "Recharge successful", UNPAID = "Payment failed";

    /** Opens MainActivity on one of its tabs. */
    static Activity form(int tab) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tab and settling lets the form's own loading, such as the wallet balance,
        // finish before fields are filled.
        click(main, tab);
        return main;
    }

    /** Taps a row of the selection screen that the view opens and hands the screen's answer to the form. */
    static Intent pick(Activity main, int view, int row) throws Exception {
        click(main, view);
        // The view starts its selection screen for a result; that intent is reused both to build
        // the screen and to route the answer back.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_operator);
        // Waits until the list holds more than row children. Rows arrive from background loading,
        // so an index of 4 needs at least 5 loaded rows.
        Host.until(() -> list.getChildCount() > row);
        View v = list.getChildAt(row);
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real touch, DOWN then UP 50 ms later at the row's centre, is sent through the list so
        // the row's own touch handling picks it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent answer = shadowOf(screen).getResultIntent();
        // The screen is never finished here; its result intent is handed to MainActivity by hand
        // as RESULT_OK.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, answer);
        return answer;
    }

    /** Follows the gateway page that the form opened and hands its answer back to the form; gives the amount it was sent. */
    static String gateway(Activity main) throws Exception {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gateway page is always built as ClsWebActivity_runtime from the form's intent.
        Activity web = Robolectric.buildActivity(ClsWebActivity_runtime.class, started).setup().get();
        followGateway(web);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        Host.settle();
        // Returns the "amount" extra the form put on the gateway intent, so tests can check what
        // part of the bill went online.
        return started.getStringExtra("amount");
    }

    /** Whether the latest dialog, once shown, has this text. */
    static boolean shows(String text) throws Exception {
        // Polls through Host.until for up to 15 seconds, and returns false if no showing dialog
        // ever contains the text.
        return Host.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    static void type(Activity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    static void fromWallet(Activity main, boolean yes) {
        ((CheckBox) main.findViewById(R.id.chkboxSignUp_terms)).setChecked(yes);
    }

    /** Submits the filled form online, where the unpaid gateway ends in the failed dialog, then from the wallet, which the backend debits. */
    static void payOnlineThenFromWallet(Activity main, int submit, String uid, int balance, int amount) throws Exception {
        // The first submit goes online because the wallet box is still unchecked; TestGateway.paid
        // is false, so the gateway answers unpaid.
        click(main, submit);
        gateway(main);
        assertTrue(shows(UNPAID));
        // The failed payment leaves the balance unchanged.
        assertEquals(balance, Host.backend.balance(uid));
        fromWallet(main, true);
        click(main, submit);
        assertTrue(shows(DONE));
        // The wallet payment debits the full amount; for example, 500 less 200 leaves 300 for the
        // data card.
        assertEquals(balance - amount, Host.backend.balance(uid));
    }

    @Test
    public void dataCardRecharge() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_data);
        pick(main, R.id.datacircle, 0);
        pick(main, R.id.btnDemoOperator1, 4);
        type(main, R.id.dataviewcard, "9876543210");
        type(main, R.id.dataamt, "200");
        payOnlineThenFromWallet(main, R.id.datasubmit, uid, 500, 200);
    }

    @Test
    public void landlineBill() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_landline);
        pick(main, R.id.teloperator, 0);
        pick(main, R.id.gnumber, 4);
        type(main, R.id.gother1, "01123456789");
        type(main, R.id.gamount, "350");
        payOnlineThenFromWallet(main, R.id.landbill, uid, 500, 350);
    }

    @Test
    public void gasBill() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_gas);
        pick(main, R.id.gasoperator, 2);
        type(main, R.id.gasaccount, "1000234567");
        type(main, R.id.amt, "420");
        payOnlineThenFromWallet(main, R.id.gasbill, uid, 500, 420);
    }

    @Test
    public void insurancePremium_dateOfBirthFromThePicker() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_insurance);
        pick(main, R.id.insoperator, 1);
        type(main, R.id.inspolicy, "LIC-778899");
        click(main, R.id.insdob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 means May, which the field shows as "17-5-1990"
        // with day, month and year unpadded.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("17-5-1990", ((TextView) main.findViewById(R.id.insdob)).getText().toString());
        type(main, R.id.amt, "300");
        payOnlineThenFromWallet(main, R.id.insbill, uid, 500, 300);
    }

    @Test
    public void waterFormShows() throws Exception {
        user(0);
        Activity main = form(R.id.tab_water);
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.container).findViewsWithText(found, "Water bill", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }

    @Test
    public void emptyFieldsAreMarkedRequiredAndNothingIsPaid() throws Exception {
        user(500);
        // Each row holds the tab, the selector, the submit button and then the form's required
        // fields in the order the form checks them; landline has only one such field.
        int[][] forms = {
                {R.id.tab_data, R.id.datacircle, R.id.datasubmit, R.id.dataviewcard, R.id.dataamt},
                {R.id.tab_landline, R.id.teloperator, R.id.landbill, R.id.gamount},
                {R.id.tab_gas, R.id.gasoperator, R.id.gasbill, R.id.gasaccount, R.id.amt},
                {R.id.tab_insurance, R.id.insoperator, R.id.insbill, R.id.inspolicy, R.id.insdob, R.id.amt}};
        for (int[] f : forms) {
            Activity main = form(f[0]);
            pick(main, f[1], 0);
            // Each submit marks the first still-empty field "required" and starts no gateway. The
            // field is then filled with "150", so the next submit reaches the following field.
            for (int i = 3; i < f.length; i++) {
                click(main, f[2]);
                assertEquals("required", String.valueOf(((TextView) main.findViewById(f[i])).getError()));
                assertNull(shadowOf(main).getNextStartedActivityForResult());
                type(main, f[i], "150");
            }
        }
    }

    @Test
    public void dataCardWithoutOperatorOrCircleIsMarkedRequired() throws Exception {
        user(500);
        Activity main = form(R.id.tab_data);
        type(main, R.id.dataviewcard, "9876543210");
        type(main, R.id.dataamt, "200");
        click(main, R.id.datasubmit);
        // With both selectors empty, the circle is reported first; the operator is reported only
        // once a circle is picked.
        assertEquals("required", String.valueOf(((TextView) main.findViewById(R.id.datacircle)).getError()));
        pick(main, R.id.datacircle, 0);
        click(main, R.id.datasubmit);
        assertEquals("required", String.valueOf(((TextView) main.findViewById(R.id.btnDemoOperator1)).getError()));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void noNetwork_formsOpenWithoutBalance_andARechargeLostAfterPayingShowsFailed() throws Exception {
        user(500);
        offline();
        // With the backend down, every form still opens and its loading dialog closes instead of
        // hanging; until fails the assert after 15 seconds.
        for (int tab : new int[]{R.id.tab_data, R.id.tab_landline, R.id.tab_gas, R.id.tab_insurance}) {
            form(tab);
            assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        }
        // online() is called directly so the rest of the test runs against a live backend;
        // AppTest's @After then sees down already false.
        online();
        Activity data = form(R.id.tab_data);
        pick(data, R.id.datacircle, 0);
        pick(data, R.id.btnDemoOperator1, 0);
        type(data, R.id.dataviewcard, "9876543210");
        type(data, R.id.dataamt, "200");
        paidWhileOffline(data, R.id.datasubmit);
        Activity land = form(R.id.tab_landline);
        pick(land, R.id.teloperator, 0);
        type(land, R.id.gamount, "350");
        paidWhileOffline(land, R.id.landbill);
        Activity gas = form(R.id.tab_gas);
        pick(gas, R.id.gasoperator, 0);
        type(gas, R.id.gasaccount, "1000234567");
        type(gas, R.id.amt, "420");
        paidWhileOffline(gas, R.id.gasbill);
        Activity ins = form(R.id.tab_insurance);
        pick(ins, R.id.insoperator, 0);
        type(ins, R.id.inspolicy, "LIC-778899");
        type(ins, R.id.insdob, "17-5-1990");
        type(ins, R.id.amt, "300");
        paidWhileOffline(ins, R.id.insbill);
    }

    /** Pays the filled form online with the backend gone: the recharge that can't be sent ends in the failed dialog. */
    void paidWhileOffline(Activity main, int submit) throws Exception {
        // The backend is down before the submit, while the gateway answers paid, so only the
        // recharge call after payment fails.
        offline();
        click(main, submit);
        TestGateway.paid = true;
        gateway(main);
        assertTrue(shows("Recharge failed"));
        // Brings the backend back so the next form in the caller can load normally.
        online();
    }

    @Test
    public void selectionScreensHandBackTheTappedRow() throws Exception {
        user(0);
        // Each row holds the tab, the selector, the tapped row index, and the expected operator
        // code and name; the field must then read "code - name".
        Object[][] picks = {
                {R.id.tab_data, R.id.datacircle, 3, "64", "Vodafone Data Card"},
                {R.id.tab_data, R.id.btnDemoOperator1, 4, "5", "Delhi NCR"},
                {R.id.tab_landline, R.id.teloperator, 2, "33", "MTNL Delhi Landline"},
                {R.id.tab_landline, R.id.gnumber, 2, "3", "Bihar & Jharkhand"},
                {R.id.tab_gas, R.id.gasoperator, 1, "42", "Gujarat Gas"},
                {R.id.tab_insurance, R.id.insoperator, 2, "53", "Tata AIA Life"}};
        for (Object[] p : picks) {
            Activity main = form((int) p[0]);
            Intent answer = pick(main, (int) p[1], (int) p[2]);
            assertEquals(p[3], answer.getStringExtra("operator_code"));
            assertEquals(p[4], answer.getStringExtra("operator_name"));
            assertEquals(p[3] + " - " + p[4], ((TextView) main.findViewById((int) p[1])).getText().toString());
        }
    }

    @Test
    public void landlineAccountFieldOnlyForCode32() throws Exception {
        user(0);
        Activity main = form(R.id.tab_landline);
        View account = main.findViewById(R.id.gother2);
        assertEquals(View.GONE, account.getVisibility());
        // Picking row 1 shows the extra account field, and picking row 2 (code 33 in the table
        // above) hides it again.
        pick(main, R.id.teloperator, 1);
        assertEquals(View.VISIBLE, account.getVisibility());
        pick(main, R.id.teloperator, 2);
        assertEquals(View.GONE, account.getVisibility());
    }

    @Test
    public void partWalletNeeds100_thenPaysTheRestOnline() throws Exception {
        user(50);
        Activity poor = form(R.id.tab_gas);
        pick(poor, R.id.gasoperator, 0);
        type(poor, R.id.gasaccount, "1000234567");
        type(poor, R.id.amt, "400");
        fromWallet(poor, true);
        // With a wallet of 50, below the 100 minimum, the form refuses with a toast and starts no
        // gateway.
        click(poor, R.id.gasbill);
        assertEquals("Required minimum 100 Rs in Wallet balance to continue further", toast());
        assertNull(shadowOf(poor).getNextStartedActivityForResult());

        String uid = user(150);
        Activity main = form(R.id.tab_gas);
        pick(main, R.id.gasoperator, 0);
        type(main, R.id.gasaccount, "1000234567");
        type(main, R.id.amt, "400");
        fromWallet(main, true);
        click(main, R.id.gasbill);
        TestGateway.paid = true;
        // The wallet covers 150 of the 400 bill, so the gateway is sent the remaining 250 and the
        // wallet ends at 0.
        assertEquals("250", gateway(main));
        assertTrue(shows(DONE));
        assertEquals(0, Host.backend.balance(uid));
    }

    @Test
    public void paidGatewayEndsInTheRecharge() throws Exception {
        String uid = user(500);
        Activity main = form(R.id.tab_data);
        pick(main, R.id.datacircle, 1);
        pick(main, R.id.btnDemoOperator1, 0);
        type(main, R.id.dataviewcard, "9876543210");
        type(main, R.id.dataamt, "250");
        click(main, R.id.datasubmit);
        TestGateway.paid = true;
        assertEquals("250", gateway(main));
        assertTrue(shows(DONE));
        // The wallet box was left unchecked, so the full 250 went through the gateway and the
        // balance stays at 500.
        assertEquals(500, Host.backend.balance(uid));
    }
}
