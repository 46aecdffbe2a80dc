package com.dormevan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 20 and 28: the wallet, its history, sending money, the coin wallet, buying and redeeming coins, biocoins, the vendor wallet. */
public class WalletTest extends AppTest {
    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static String shown(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (TextView t : texts(d.getWindow().getDecorView(), new ArrayList<>())) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Presses the button showing that text. */
    static void tap(View root, String text) throws Exception {
        for (TextView t : texts(root, new ArrayList<>()))
            if (t instanceof Button && t.getText().toString().equals(text)) {
                t.performClick();
                Host.settle();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    static void tap(Activity a, String text) throws Exception {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Types the value into the last dialog's field and presses its button; gives the dialog. */
    static Dialog enter(String value, String button) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        for (TextView t : texts(d.getWindow().getDecorView(), new ArrayList<>())) if (t instanceof EditText) t.setText(value);
        tap(d.getWindow().getDecorView(), button);
        return d;
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        T a = Robolectric.buildActivity(screen).setup().get();
        Host.settle();
        return a;
    }

    /** Signs up users with this user's referral code: 10 coins each. */
    static void refer(int times) throws Exception {
        String code = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("ref");
        for (int i = 0; i < times; i++) call("registration", "mobile", String.valueOf(8000000000L + ++users), "ref", code);
    }

    /** Opens the dashboard, then the coin wallet, then the screen of that button. */
    static Activity dashboardTo(int button) throws Exception {
        Activity desh = open(MainActivity_Desh.class);
        click(desh, R.id.open_coin_wallet);
        Activity coins = next(desh);
        Host.settle();
        click(coins, button);
        return next(coins);
    }

    static void opensGateway(Activity from, String amount) {
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(ClsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(amount, web.getStringExtra("amount"));
    }

    @Test
    public void walletShowsBalance_opensItsScreens_addMoneyUnpaidFails() throws Exception {
        String uid = user(150);
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        assertEquals("\u20B9150", ((TextView) wallet.findViewById(R.id.amt)).getText().toString());
        tap(wallet, "Send to bank");
        assertEquals("coming soon", toast());
        tap(wallet, "Biocoin wallet");
        assertEquals(Biocoin_Wallet.class.getName(), started(wallet));
        tap(wallet, "Wallet history");
        assertEquals(Web_View_Wallet_History.class.getName(), started(wallet));
        tap(wallet, "Send money");
        assertEquals(MyWallet_Activity_Send.class.getName(), started(wallet));

        tap(wallet, "Add money");
        enter("", "Add money");
        assertEquals("Please Enter Valid Amount", toast());
        enter("50", "Add money");
        Activity web = next(wallet);
        assertEquals("50", web.getIntent().getStringExtra("amount"));
        followGateway(web);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(shown(result).contains("Payment failed"));
        assertEquals(150, Host.backend.balance(uid));
        tap(result.getWindow().getDecorView(), "OK");
        assertEquals(MyWallet_Activity.class.getName(), started(web));
    }

    @Test
    public void addMoneyPaidAtGatewayCreditsWallet() throws Exception {
        String uid = user(10);
        TestGateway.paid = true;
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        tap(wallet, "Add money");
        enter("40", "Add money");
        followGateway(next(wallet));
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("Money added"));
        assertEquals(50, Host.backend.balance(uid));
    }

    @Test
    public void addMoneyPaidButNotCreditedTellsTheUser_noCertificate_noNetwork() throws Exception {
        user(10);
        TestGateway.paid = true;
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        PackageInfo info = shadowOf(wallet.getPackageManager()).getInternalMutablePackageInfo("com.dormevan");
        Signature[] signed = info.signatures;
        tap(wallet, "Add money");
        enter("40", "Add money");
        info.signatures = new Signature[0];
        followGateway(next(wallet));
        assertEquals("something went wrong", toast());
        info.signatures = signed;
        ShadowToast.reset();
        tap(wallet, "Add money");
        enter("40", "Add money");
        Activity web = next(wallet);
        offline();
        followGateway(web);
        assertEquals("something went wrong", toast());
    }

    @Test
    public void historyLoadsBackendPageOfTransactions_backOpensMain() throws Exception {
        user(70);
        Web_View_Wallet_History history = open(Web_View_Wallet_History.class);
        String url = shadowOf((WebView) history.findViewById(R.id.webgetbussiness)).getLastLoadedUrl();
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("Added to wallet") && page.contains("+70"));
        history.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(history));
    }

    @Test
    public void sendToMobileAndToScannedQrMovesMoney() throws Exception {
        JSONObject to = account(0), scanned = account(0);
        String uid = user(100);
        MyWallet_Activity_Send send = open(MyWallet_Activity_Send.class);
        assertEquals("\u20B9100", ((TextView) send.findViewById(R.id.amt)).getText().toString());
        tap(send, "Send to a mobile number");
        enter("30", "Ok");
        enter(to.getString("mobile"), "Ok");
        assertEquals(30, Host.backend.balance(to.getString("uid")));
        assertEquals(MainActivity_Desh.class.getName(), started(send));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(send, "Scan a QR code to send");
        enter("20", "Ok");
        send.handleResult(new Result(scanned.getString("mobile"), null, null, BarcodeFormat.QR_CODE));
        Host.settle();
        assertEquals(20, Host.backend.balance(scanned.getString("uid")));
        assertEquals(50, Host.backend.balance(uid));
        assertEquals(MainActivity_Desh.class.getName(), started(send));
    }

    @Test
    public void sendMoreThanBalanceIsRefused() throws Exception {
        String uid = user(10);
        MyWallet_Activity_Send send = open(MyWallet_Activity_Send.class);
        tap(send, "Send to a mobile number");
        Dialog amount = enter("11", "Ok");
        assertEquals("You have Insufficient Balance", toast());
        assertSame(amount, ShadowDialog.getLatestDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(send, "Scan a QR code to send");
        amount = enter("11", "Ok");
        assertEquals("You have Insufficient Balance", toast());
        assertSame(amount, ShadowDialog.getLatestDialog());
        assertEquals(10, Host.backend.balance(uid));
    }

    @Test
    public void coinWalletShowsCoinsAndBalance_opensItsScreens_menuAddsMoney() throws Exception {
        String uid = user(60);
        refer(1);
        MyWalllet coins = open(MyWalllet.class);
        assertEquals("10", ((TextView) coins.findViewById(R.id.txt)).getText().toString());
        assertEquals("60", ((TextView) coins.findViewById(R.id.wal_amt)).getText().toString());
        int[] buttons = {R.id.buy, R.id.redeem, R.id.buyhistory, R.id.refhistory};
        Class[] screens = {BuyCoins.class, RedeemActivity.class, Web_View_Wallet_History.class, Reference_History.class};
        for (int i = 0; i < buttons.length; i++) {
            click(coins, buttons[i]);
            assertEquals(screens[i].getName(), started(coins));
        }
        shadowOf(coins).clickMenuItem(R.id.add);
        enter("25", "Add money");
        opensGateway(coins, "25");
    }

    @Test
    public void buyCoinsAtDashboardRateFromWallet() throws Exception {
        String uid = user(100);
        Activity coins = dashboardTo(R.id.buy);
        ((EditText) coins.findViewById(R.id.amount)).setText("30");
        click(coins, R.id.submit);
        assertEquals(15, Host.backend.coins(uid));
        assertEquals(70, Host.backend.balance(uid));
        assertEquals(MyWalllet.class.getName(), started(coins));
    }

    @Test
    public void redeemTurnsCoinsToMoney_tooManyCoinsFail() throws Exception {
        String uid = user(0);
        refer(2);
        Activity redeem = dashboardTo(R.id.redeem);
        ((EditText) redeem.findViewById(R.id.amount)).setText("5");
        click(redeem, R.id.submit);
        assertEquals("5 coins redeemed for Rs 10", toast());
        assertEquals(15, Host.backend.coins(uid));
        assertEquals(10, Host.backend.balance(uid));
        assertEquals(MyWalllet.class.getName(), started(redeem));

        ((EditText) redeem.findViewById(R.id.amount)).setText("16");
        click(redeem, R.id.submit);
        assertEquals("You don't have enough coins", toast());
        assertEquals(15, Host.backend.coins(uid));
    }

    @Test
    public void biocoinWalletShowsCoins_addMoneyOpensGateway() throws Exception {
        String uid = user(0);
        refer(1);
        MyWallet_Activity wallet = open(MyWallet_Activity.class);
        tap(wallet, "Biocoin wallet");
        Activity bio = next(wallet);
        Host.settle();
        assertEquals("10", ((TextView) bio.findViewById(R.id.amt)).getText().toString());
        tap(bio, "Add money");
        enter("40", "Add money");
        opensGateway(bio, "40");
    }

    @Test
    public void vendorWalletShowsBalance_refreshReloads() throws Exception {
        JSONObject payer = account(40);
        user(25);
        MyWallet_Activity_Vendor vendor = open(MyWallet_Activity_Vendor.class);
        TextView amt = vendor.findViewById(R.id.amt);
        assertEquals("\u20B925", amt.getText().toString());
        call("wallet_transfer", "uid", payer.getString("uid"), "mobile",
                new SessionManager(vendor).getUserDetails().get("mob"), "amt", "15");
        tap(vendor, "Refresh");
        assertEquals("\u20B940", amt.getText().toString());
    }

    @Test
    public void walletScreensCloseTheirWaitWithoutNetwork_sendWithoutAmountOrBalanceAsksForOne() throws Exception {
        JSONObject to = account(0);
        user(40);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyWallet_Activity_Send send = open(MyWallet_Activity_Send.class);
        tap(send, "Send to a mobile number");
        enter("", "Ok");
        assertEquals("Please Enter Valid Amount", toast());
        tap(send, "Send to a mobile number");
        enter("10", "Ok");
        offline();
        enter(to.getString("mobile"), "Ok");
        assertEquals("something went wrong", toast());
        for (Class<? extends Activity> screen : List.of(MyWallet_Activity.class, Biocoin_Wallet.class, MyWallet_Activity_Vendor.class)) {
            open(screen);
            assertFalse(screen.getName(), ShadowDialog.getLatestDialog().isShowing());
        }
        send = open(MyWallet_Activity_Send.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(send, "Scan a QR code to send");
        enter("10", "Ok");
        assertEquals("Please Enter Valid Amount", toast());
    }
}
