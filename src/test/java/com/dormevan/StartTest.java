/*
 * Checks the app's first screens under Robolectric: where the splash screen sends the user with
 * and without a stored session, the splash's no-network dialog, and logging in with a wrong and
 * then a right password. Each test builds the activity with setup() and judges the outcome by the
 * next intent it starts, the toast shown, or the session that was saved.
 */
package com.dormevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: splash, log in, sign up, forgotten password, dashboard. */
public class StartTest extends AppTest {
    @Test
    public void splashOpensLoginWithoutSessionAndDashboardWithOne() throws Exception {
        Activity splash = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the started intent is kept in a one-element
        // array across the repeated checks.
        Host.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());

        // After user(0) the test expects a saved session, so a second splash goes to the
        // dashboard.
        user(0);
        Activity again = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        Host.until(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(MainActivity_Desh.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void splashWithoutNetworkShowsDialogWhoseOkRestartsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash sees no connection; the dialog is expected to be
        // showing right after setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals(MainSplashScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSavesSessionAndOpensDashboard_wrongPasswordDoesNot() throws Exception {
        // The test expects the new account's password to be secret; a wrong one must leave no eid
        // in the session.
        JSONObject me = account(0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(me.getString("mobile"));
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        click(login, R.id.login);
        assertEquals("Invalid mobile or password", toast());
        assertNull(new SessionManager(login).getUserDetails().get("eid"));

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        click(login, R.id.login);
        // After a good login the session's eid holds the backend uid.
        assertEquals(me.getString("uid"), new SessionManager(login).getUserDetails().get("eid"));
        assertEquals(MainActivity_Desh.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The sign-up and forgot buttons each start their own screen.
        click(login, R.id.signup);
        assertEquals(Registration.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.forgot);
        assertEquals(Forg.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
