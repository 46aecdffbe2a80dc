/*
 * Drives the sign-up, forgotten-password, dashboard, referral, profile, ask and offers screens
 * through Robolectric against the local backend. Each test checks what the screen shows (field
 * errors, toasts, started activities) and what the backend then holds (logins, the SMS outbox).
 * The helpers open a screen, fill fields, submit and enter the SMS code, and each one ends in
 * Host.settle so results are in place before the asserts. Failure paths call offline(), which
 * AppTest's @After undoes.
 */
package com.dormevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 5 and 21 to 25: sign up, forgotten password, dashboard, referrals, profile, ask us, offers. */
public class AccountTest extends AppTest {
    /**
     * Counter behind newMobile. Its numbers start at 9300000000, so they stay apart from
     * AppTest.account's 9000000000-based numbers until that counter passes 300 million.
     */
    static int mobiles;

    /**
     * setup takes the activity through create, start, resume and visible; settling afterwards lets
     * its background loading finish, so loaded data and toasts are present.
     */
    static Activity open(Class<? extends Activity> screen) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        Host.settle();
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error, so callers can use assertNull; otherwise the error
     * CharSequence is turned into a String for assertEquals.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Clicks the button that closes the form holding this field. */
    static void send(Activity a, int field) throws Exception {
        ViewGroup form = (ViewGroup) a.findViewById(field).getParent();
        // Relies on the layout: the submit control must be the last child of the field's parent
        // group, otherwise a different view gets the click.
        form.getChildAt(form.getChildCount() - 1).performClick();
        Host.settle();
    }

    /** Types a code into the SMS code popup and verifies it. */
    static void code(String code) throws Exception {
        // This must be the code popup opened by the preceding submit, since it takes whichever
        // dialog was shown last; R.id.amt is its code field.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.amt)).setText(code);
        popup.findViewById(R.id.btnSubmit).performClick();
        Host.settle();
    }

    static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // launches. When nothing was started it returns null and this line throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static String newMobile() {
        // Pre-increment, so the first call gives "9300000001".
        return String.valueOf(9300000000L + ++mobiles);
    }

    /**
     * Fills every field, with a fixed email and password "pw1", then presses submit and waits. It
     * returns the registration screen itself, so the caller can read its errors, toasts and
     * started activities.
     */
    static Activity signUp(String mobile, String name, String ref) throws Exception {
        Activity reg = open(Registration.class);
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.name, name);
        type(reg, R.id.email, "new@mail.example");
        type(reg, R.id.password, "pw1");
        type(reg, R.id.reff, ref);
        click(reg, R.id.submit);
        return reg;
    }

    @Test
    public void signUpSendsCodeAndRightCodeMakesAccountThenLogin() throws Exception {
        String mobile = newMobile();
        Activity reg = signUp(mobile, "Asha", "");
        Spinner countries = reg.findViewById(R.id.code);
        // The country spinner is checked for five entries, with India's "+91" code first.
        assertEquals(5, countries.getCount());
        assertEquals("India-+91", countries.getItemAtPosition(0));

        // The code is read back from the backend's SMS outbox for this number, so only a code that
        // was really sent can pass.
        code(sms(mobile));
        assertEquals("registration successfully", toast());
        assertEquals(LoginActivity.class.getName(), started(reg));
        // A login at the backend with the new password proves the account exists under the typed
        // name.
        assertEquals("Asha", call("login", "mobile", mobile, "password", "pw1").getString("name"));
    }

    @Test
    public void signUpRefusesEmptyFieldTakenMobileUnknownReferralAndWrongCode() throws Exception {
        String mobile = newMobile();
        // With the name empty, the field error appears and no SMS is sent, so sms returns null.
        Activity reg = signUp(mobile, "", "");
        assertEquals("required", error(reg, R.id.name));
        assertNull(sms(mobile));

        // account(0) registers a fresh user, whose mobile is then already taken.
        String taken = account(0).getString("mobile");
        signUp(taken, "Asha", "");
        assertEquals("Mobile number already registered", toast());
        assertNull(sms(taken));

        // An unknown referral id is refused only after the code is entered, not when the form is
        // submitted.
        signUp(mobile, "Asha", "NOSUCH");
        code(sms(mobile));
        assertEquals("Reference id is invalid", toast());

        // The same mobile can sign up again here because none of the earlier attempts created an
        // account.
        signUp(mobile, "Asha", "");
        code("0");
        assertEquals("OTP Doesn't Match", toast());
        // A login status of "0" shows that the wrong code created no account.
        assertEquals("0", call("login", "mobile", mobile, "password", "pw1").getString("status"));

        signUp(mobile, "Asha", "");
        // The backend goes down after the code was sent and before it is checked, so the verify
        // call itself fails.
        offline();
        code(sms(mobile));
        assertEquals("something went wrong", toast());
    }

    @Test
    public void forgottenPasswordChangesItAtBackendAfterCode_mismatchDoesNot() throws Exception {
        String mobile = account(0).getString("mobile");
        // Forg reuses R.id.password as the field for the mobile number.
        Activity forg = open(Forg.class);
        type(forg, R.id.password, mobile);
        send(forg, R.id.password);
        code(sms(mobile));
        Activity pass = next(forg);
        assertEquals(F_pass.class, pass.getClass());

        type(pass, R.id.cp, "new1");
        type(pass, R.id.np, "new2");
        send(pass, R.id.cp);
        assertEquals("Password doesn't match", toast());
        // After the mismatch the old password "secret" still logs in, so nothing changed at the
        // backend.
        assertEquals("1", call("login", "mobile", mobile, "password", "secret").getString("status"));

        type(pass, R.id.np, "new1");
        send(pass, R.id.cp);
        assertEquals(LoginActivity.class.getName(), started(pass));
        assertEquals("1", call("login", "mobile", mobile, "password", "new1").getString("status"));
        // Now the new password logs in and the old one no longer does.
        assertEquals("0", call("login", "mobile", mobile, "password", "secret").getString("status"));

        offline();
        send(pass, R.id.cp);
        assertEquals("something went wrong", toast());
        // After the failed call no further activity is started.
        assertNull(shadowOf(pass).getNextStartedActivity());
    }

    @Test
    public void dashboardLoadsMoneyAndRateAndOpensEveryScreen() throws Exception {
        // user(150) funds the wallet, so the dashboard's static money() reads "150"; rate() reads
        // "2" as loaded from the backend.
        user(150);
        Activity desh = open(MainActivity_Desh.class);
        assertEquals("150", MainActivity_Desh.money());
        assertEquals("2", MainActivity_Desh.rate());

        // The buttons and screens arrays are parallel: the button at index i must start the screen
        // at index i, and each started() call consumes that launch.
        int[] buttons = {R.id.open_recharge, R.id.open_wallet, R.id.open_coin_wallet, R.id.open_refer,
                R.id.open_ref_history, R.id.open_profile, R.id.open_ask, R.id.open_offers,
                R.id.open_need_cash, R.id.open_vendor, R.id.open_vendor_wallet, R.id.open_bus_list};
        Class<?>[] screens = {MainActivity.class, MyWallet_Activity.class, MyWalllet.class, ActivityRefer.class,
                Reference_History.class, Activity_MyProfile.class, Activity_Ask.class, Activity_Offer.class,
                Activity_Need_Cash.class, Registration_Vendor.class, MyWallet_Activity_Vendor.class,
                VideoChapterFragment_performance.class};
        for (int i = 0; i < buttons.length; i++) {
            click(desh, buttons[i]);
            assertEquals(screens[i].getName(), started(desh));
        }
    }

    @Test
    public void referralHistoryListsWhoSignedUpWithMyCode_noneSaysDataNotFound() throws Exception {
        user(0);
        // The user's own referral code, taken from the session that user(0) created.
        String ref = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("ref");
        open(Reference_History.class);
        assertEquals("Data not found", toast());

        String friend = newMobile();
        // A friend registers directly at the backend with this user's code, so the history should
        // list exactly one entry.
        call("registration", "mobile", friend, "name", "Friend", "email", "f@mail.example", "pass", "x", "ref", ref,
                "random_ref", "F" + friend, "appid", "x", "deviceinfo", "x", "country_code", "+91");
        RecyclerView list = open(Reference_History.class).findViewById(R.id.recycle);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out are needed before the RecyclerView creates row views; without
        // them getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Friend", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(friend, ((TextView) list.getChildAt(0).findViewById(R.id.mob)).getText().toString());
    }

    @Test
    public void referShowsMyCodeAndSharesItThroughChooser() throws Exception {
        user(0);
        String ref = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("ref");
        Activity refer = open(ActivityRefer.class);
        assertEquals(ref, ((TextView) refer.findViewById(R.id.code)).getText().toString());

        click(refer, R.id.share);
        // Share must open a chooser that wraps an ACTION_SEND-style intent; its text has to end
        // with the user's code.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ref));
    }

    @Test
    public void profileUpdatesPanAndAadhaarAtBackendAndShowsThem_logoutClearsSession() throws Exception {
        user(0);
        Activity profile = open(Activity_MyProfile.class);
        type(profile, R.id.pan, "ABCDE1234F");
        type(profile, R.id.adhar, "123412341234");
        // After a successful update the profile screen shows a toast and returns to the dashboard.
        click(profile, R.id.update);
        assertEquals("Profile updated", toast());
        assertEquals(MainActivity_Desh.class.getName(), started(profile));

        // The reopened screen loads PAN and Aadhaar from the backend, which proves the update was
        // stored.
        Activity again = open(Activity_MyProfile.class);
        assertEquals("ABCDE1234F", ((EditText) again.findViewById(R.id.pan)).getText().toString());
        assertEquals("123412341234", ((EditText) again.findViewById(R.id.adhar)).getText().toString());

        offline();
        click(again, R.id.update);
        assertEquals("Your Profile is not updated", toast());

        // send clicks the last child of the update button's parent, which opens the logout dialog.
        send(again, R.id.update);
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        TypedValue background = new TypedValue();
        // The positive button's text colour is compared with the theme background, so the button
        // text is not invisible against it.
        logout.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertNotEquals(background.data, logout.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Logging out clears the session, so the stored "eid" is gone.
        assertNull(new SessionManager(again).getUserDetails().get("eid"));
        assertEquals(LoginActivity.class.getName(), started(again));
    }

    @Test
    public void askSendsMessageBySmsAndOkOpensDashboard_emptyOrShortPhoneRefused() throws Exception {
        Activity ask = open(Activity_Ask.class);
        // Submitting an empty form marks the phone field "required".
        send(ask, R.id.msg);
        assertEquals("required", error(ask, R.id.phn));

        type(ask, R.id.nam, "Ravi");
        type(ask, R.id.eid, "ravi@mail.example");
        type(ask, R.id.msg, "Where is my refund?");
        type(ask, R.id.phn, "98765");
        send(ask, R.id.msg);
        // A 5-digit number is refused with "Invalid Number"; the 10-digit number below is
        // accepted.
        assertEquals("Invalid Number", error(ask, R.id.phn));

        // The outbox size before sending, so exactly one new message can be checked at index sent.
        int sent = Host.backend.outbox().size();
        type(ask, R.id.phn, "9876543210");
        send(ask, R.id.msg);
        assertEquals(sent + 1, Host.backend.outbox().size());
        // The message joins name, phone and email with "-", then adds the text on a new line.
        assertEquals("Ravi-9876543210-ravi@mail.example\nWhere is my refund?", Host.backend.outbox().get(sent)[1]);

        // The OK button of the confirmation dialog returns the user to the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        assertEquals(MainActivity_Desh.class.getName(), started(ask));
    }

    @Test
    public void offersPageShows() throws Exception {
        // The page title is the first child of the layout's root view inside android.R.id.content.
        ViewGroup page = (ViewGroup) ((ViewGroup) open(Activity_Offer.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Offers", ((TextView) page.getChildAt(0)).getText().toString());
    }
}
