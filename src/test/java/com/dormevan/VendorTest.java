/*
 * Tests the vendor cash flow, vendor registration, the bus list and the Firebase services under
 * Robolectric, checking screens, toasts, codes sent by SMS and backend balances. vendor() turns a
 * fresh account into a vendor at the backend. search() types into the vendor list and reads the
 * mobiles the adapter then holds, while tap() and press() act on rows and labelled buttons and
 * then settle. A cash request moves money only after the code sent to the vendor's mobile is typed
 * back.
 */
package com.dormevan;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26, 27, 29, 30 and 31: cash from a vendor, becoming a vendor, the bus list, push messages, token refresh. */
public class VendorTest extends AppTest {
    @Test
    public void needCashSendsCodeToVendor_rightCodeMovesMoney_wrongCodeDoesNot() throws Exception {
        // The vendor and the user are new accounts. The user asks for all 200 of their wallet, so
        // a right code should take the user from 200 to 0 and the vendor from 0 to 200.
        JSONObject vendor = vendor("Kochi");
        String me = user(200), mobile = vendor.getString("mobile");
        Activity need = Robolectric.buildActivity(Activity_Need_Cash.class).setup().get();
        press(need, "Find a vendor");
        Activity details = next(need);
        EditText amount = details.findViewById(R.id.amount);
        // An empty amount stops on the details screen and starts nothing.
        click(details, R.id.submit);
        assertEquals("required", String.valueOf(amount.getError()));
        assertNull(shadowOf(details).getNextStartedActivity());
        amount.setText("200");
        click(details, R.id.submit);
        Activity list = next(details);
        assertEquals(List.of(mobile), search(list, "Kochi"));
        tap(list.findViewById(R.id.list_operator), 0);

        Activity otp = next(list);
        // The code goes to the vendor's mobile, not the user's; the test continues once one has
        // been recorded there.
        Host.until(() -> sms(mobile) != null);
        ((EditText) otp.findViewById(R.id.otp)).setText("000000");
        press(otp, "Confirm code");
        assertEquals("OTP Doesn't Match", toast());
        // A wrong code leaves the balance at 200.
        assertEquals(200, Host.backend.balance(me));
        ((EditText) otp.findViewById(R.id.otp)).setText(sms(mobile));
        press(otp, "Confirm code");
        assertEquals(0, Host.backend.balance(me));
        assertEquals(200, Host.backend.balance(vendor.getString("uid")));
        assertEquals(MainActivity_Desh.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vendorSearchFiltersByNameOrCity_andPicksFromTheFilteredList() throws Exception {
        // Two vendors in different cities show that matching ignores case and covers both city and
        // name.
        JSONObject a = vendor("Madurai"), b = vendor("Nashik");
        user(0);
        Activity list = Robolectric.buildActivity(Activity_VendorList.class).setup().get();
        assertTrue(search(list, "").containsAll(List.of(a.getString("mobile"), b.getString("mobile"))));
        assertEquals(List.of(a.getString("mobile")), search(list, "mADUR"));
        List<String> byName = search(list, b.getString("name"));
        assertTrue(byName.contains(b.getString("mobile")) && !byName.contains(a.getString("mobile")));
        // Clearing the search brings the whole list back.
        assertTrue(search(list, "").contains(a.getString("mobile")));
        // After filtering to nashik, row 0 is vendor b, so the started intent must carry b's
        // mobile.
        search(list, "nashik");
        tap(list.findViewById(R.id.list_operator), 0);
        assertEquals(b.getString("mobile"), shadowOf(list).getNextStartedActivity().getStringExtra("mobile"));
    }

    @Test
    public void shortBalanceSendsNoCode() throws Exception {
        JSONObject vendor = vendor("Ooty");
        user(499);
        // 499 is one short of the 500 asked for, so no code may be sent.
        otpScreen(vendor, "500");
        assertEquals("You have Insufficient Balance", toast());
        assertNull(sms(vendor.getString("mobile")));
    }

    @Test
    public void vendorScreenCallsChangesVendorAndCancels() throws Exception {
        JSONObject vendor = vendor("Shimla");
        user(1000);
        Activity otp = otpScreen(vendor, "100");
        // CALL_PHONE is granted before the press so the screen starts an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        press(otp, "Call vendor");
        Intent dial = shadowOf(otp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + vendor.getString("mobile"), dial.getDataString());
        press(otp, "Change vendor");
        assertEquals(Activity_Need_Cash.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        press(otp, "Cancel request");
        assertEquals("Request Has Been Cancelled", toast());
        assertEquals(MainActivity_Desh.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void becomeVendorRegistersOnce_emptyFieldRequired() throws Exception {
        user(0);
        // The session's mobile is the one the new vendor entry should show.
        String mobile = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("mob");
        Activity reg = Robolectric.buildActivity(Registration_Vendor.class).setup().get();
        ((EditText) reg.findViewById(R.id.adr)).setText("4 Lake Road");
        ((EditText) reg.findViewById(R.id.city)).setText("Udaipur");
        // adr and city are filled but pancard is not, so pancard is the field flagged.
        press(reg, "Register as vendor");
        assertEquals("required", String.valueOf(((EditText) reg.findViewById(R.id.pancard)).getError()));
        ((EditText) reg.findViewById(R.id.pancard)).setText("ABCDE1234F");
        ((EditText) reg.findViewById(R.id.adharcard)).setText("123412341234");
        press(reg, "Register as vendor");
        assertEquals(MainActivity_Desh.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        Activity list = Robolectric.buildActivity(Activity_VendorList.class).setup().get();
        assertEquals(List.of(mobile), search(list, "Udaipur"));

        Activity again = Robolectric.buildActivity(Registration_Vendor.class).setup().get();
        // Any values will do the second time, because the backend refuses a user who is already
        // registered.
        for (int id : new int[]{R.id.adr, R.id.city, R.id.pancard, R.id.adharcard}) ((EditText) again.findViewById(id)).setText("1");
        press(again, "Register as vendor");
        assertEquals("You are already Registered", toast());
    }

    @Test
    public void busListShowsAndTapToastsRowId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity bus = Robolectric.buildActivity(VideoChapterFragment_performance.class,
                new Intent(app, VideoChapterFragment_performance.class)).setup().get();
        RecyclerView rows = bus.findViewById(R.id.list_video);
        Host.until(() -> rows.getAdapter() != null);
        // Idling the main looper for two seconds lets delayed work run before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(8, rows.getAdapter().getItemCount());
        tap(rows, 0);
        // The toast shows the row's id, not its position: row 0 gives 3 and row 1 gives 4.
        assertEquals("3", toast());
        tap(rows, 1);
        assertEquals("4", toast());
    }

    @Test
    public void pushMessageNotifiesAndOpensDriverList() throws Exception {
        // The service is created directly and handed a message with only a message entry.
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("message", "Your cash is ready")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted carries the message text, and its content intent opens
        // DriverList.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your cash is ready", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(DriverList.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshRegistersTokenForUser() throws Exception {
        String uid = user(0);
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The backend must hold the same token the Firebase instance reports for this user.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Host.backend.token(uid));
    }

    @Test
    public void vendorScreensWithoutNetworkSaySoOrCloseTheirWait() throws Exception {
        JSONObject vendor = vendor("Agra");
        user(100);
        Activity reg = Robolectric.buildActivity(Registration_Vendor.class).setup().get();
        for (int id : new int[]{R.id.adr, R.id.city, R.id.pancard, R.id.adharcard}) ((EditText) reg.findViewById(id)).setText("1");
        // The fields are filled before going offline, so only the register call runs into the
        // outage.
        offline();
        press(reg, "Register as vendor");
        assertEquals("something went wrong", toast());
        otpScreen(vendor, "50");
        // Without a network, the OTP screen must not leave its wait dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Makes a new user a vendor in that city at the backend; gives its login answer. */
    static JSONObject vendor(String city) throws Exception {
        JSONObject v = account(0);
        // Only city varies; the address and the two id numbers are fixed.
        call("registrationV", "mobile", v.getString("mobile"), "uid", v.getString("uid"), "name", v.getString("name"),
                "city", city, "address", "1 Market Road", "pan", "ABCDE1234F", "adhar", "123412341234");
        return v;
    }

    /** Opens the vendor's screen as the list hands it over, for that amount. */
    static Activity otpScreen(JSONObject vendor, String amt) throws Exception {
        // The extras follow what the vendor list puts on its intent: name, mobile, address and the
        // amount under amt.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Vendor_Details_OTP.class).putExtra("name", vendor.getString("name"))
                .putExtra("mobile", vendor.getString("mobile")).putExtra("address", "1 Market Road").putExtra("amt", amt);
        Activity a = Robolectric.buildActivity(Vendor_Details_OTP.class, in).setup().get();
        Host.settle();
        return a;
    }

    /** Types into the vendor list's search once the list is loaded; gives the mobiles it then shows. */
    static List<String> search(Activity list, String text) throws Exception {
        RecyclerView rows = list.findViewById(R.id.list_operator);
        Host.until(() -> rows.getAdapter() != null);
        VendorAdapter adapter = (VendorAdapter) rows.getAdapter();
        // The current list object is kept so the wait can tell when filtering has put a new one in
        // place. References are compared, so a filter result equal to the old list still counts.
        Object before = adapter.arraylist;
        ((EditText) list.findViewById(R.id.search)).setText(text);
        Host.until(() -> adapter.arraylist != before);
        List<String> shown = new ArrayList<>();
        // Items are read from the adapter, not from views, so rows that are not laid out are
        // included too.
        for (int i = 0; i < adapter.getItemCount(); i++) shown.add(adapter.getItem(i).getMobile());
        return shown;
    }

    /** Taps the middle of a row, as a finger does. */
    static void tap(RecyclerView rows, int position) throws Exception {
        // Settling first lets the rows lay out; findViewByPosition finds only rows already
        // attached and does no scrolling.
        Host.settle();
        View row = rows.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    /** Clicks the button showing that text. */
    static void press(Activity a, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked; if none matches, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        Host.settle();
    }
}
