/*
 * Wallet screen that shows the signed-in user's balance and routes to money actions. onCreate
 * reads the "eid" user id from the session and starts BalanceLoader, which blocks the screen with
 * a progress dialog, posts the id to the wallet balance endpoint in the background, and writes the
 * returned amount into the amt TextView or shows a toast on failure. The add-money dialogs pass
 * the typed amount as an "amount" extra to ClsWebActivity and close this screen; other handlers
 * open the history, send and Biocoin screens.
 */
package com.dormevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallet_Activity extends AppCompatActivity {
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    TextView mny;
    private ProgressDialog pDialog;
    /**
     * money stays null until BalanceLoader parses a balance, and onPostExecute uses that null as
     * its failure signal.
     */
    String uid, money, response1;
    SessionManager sessionManager;
    /**
     * Balance endpoint built from the shared URLS.BASE prefix; it receives the user id as the
     * "uid" parameter.
     */
    String URL_WALLET_BALANCE = URLS.BASE + "/recharge/App_json/wallet_balance";
    String sendpassword, sendmobile, sendamt, response_mob, response, response_pass, gh, gh2, path;
    String error, error2;
    EditText send_password, send_mobile, send_amt, amount;
    int main_amt, main_send_amt;
    final Context context = this;
    String amt;
    private String contactID;
    private Uri uriContact;
    String contactNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet123);
        mny = (TextView) findViewById(R.id.amt);
        sessionManager = new SessionManager(MyWallet_Activity.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("eid");
        // The balance is fetched once per onCreate, so each new instance of this screen asks the
        // server again.
        BalanceLoader balanceLoader = new BalanceLoader();
        balanceLoader.execute();
    }

    /**
     * Builds an add-money dialog in code rather than from a layout; it cannot be dismissed by back
     * or outside taps, so only its two buttons close it.
     */
    public void getamnt() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        amount = new EditText(context);
        amount.setHint("Enter Amount");
        // Requests a numeric keyboard; the typed text is passed on as a string, with no parsing
        // and no empty check.
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(amount);
        alert.setView(layout);

        alert.setMessage("Add Money ")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                amt = amount.getText().toString();
                                Intent getin = new Intent(MyWallet_Activity.this, ClsWebActivity.class);
                                Bundle getbun = new Bundle();
                                getbun.putString("amount", amt);
                                getin.putExtras(getbun);
                                startActivity(getin);
                                dialog.cancel();
                                // Finishing after the launch means back from the payment screen
                                // does not land on this wallet view.
                                finish();
                            }
                        });

        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    public void addmny(View v) {
        getamnt2();
    }


    /**
     * Layout-based variant using otp_popup; the dialog is shown before its button is wired, and
     * the only check is for empty text, so an entry such as "0" passes.
     */
    public void getamnt2() {


        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.otp_popup, null);
        alert.setView(convertView);
        final android.support.v7.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();
        Button b = (Button) convertView.findViewById(R.id.btnSubmit);
        final EditText ed = (EditText) convertView.findViewById(R.id.amt);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes the shared amt field, which getamnt also writes.
                amt = ed.getText().toString();

                if (amt.length() == 0) {
                    Toast.makeText(MyWallet_Activity.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                } else {
                    Intent myintent = new Intent(MyWallet_Activity.this, ClsWebActivity.class);
                    Bundle getbun = new Bundle();
                    getbun.putString("amount", amt);
                    myintent.putExtras(getbun);
                    startActivity(myintent);
                    alertDialog.cancel();
                    finish();
                }

            }
        });
    }

    public void walllet_history(View v) {
        startActivity(new Intent(MyWallet_Activity.this, Web_View_Wallet_History.class));
        // The history and send screens replace this one via finish, while bw below keeps it on the
        // back stack.
        finish();
    }

    public void sendwalletmoney(View v) {

        startActivity(new Intent(MyWallet_Activity.this, MyWallet_Activity_Send.class));
        finish();

    }

    public void sendtobank(View v) {

        Toast.makeText(context, "coming soon", Toast.LENGTH_SHORT).show();

    }

    public void bw(View C) {
        startActivity(new Intent(this, Biocoin_Wallet.class));
    }

    private class BalanceLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            {
                super.onPreExecute();
                // Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
                pDialog = new ProgressDialog(MyWallet_Activity.this);
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

        }

        @Override
        protected Void doInBackground(String... value) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            ServiceHandler serviceHandler = new ServiceHandler();
            // The raw reply is kept in response1, and a malformed reply makes the JSON parsing
            // below throw.
            response1 = serviceHandler.makeServiceCall(URL_WALLET_BALANCE, 2, nameValuePairs);
            // Expected shape: {"result":[{"amt":"150"}]} gives money "150". A missing "result"
            // array or an empty one throws, is caught here, and leaves money null.
            try {
                JSONObject jsonObject = new JSONObject(response1);
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                // optString returns an empty string for a missing "amt", so that case shows just
                // the currency symbol rather than the error toast.
                money = jsonObject1.optString("amt").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Runs on the UI thread after the background call; for example, money "150" is shown
            // as the currency symbol followed by 150.
            if (money == null) Toast.makeText(MyWallet_Activity.this, "something went wrong", Toast.LENGTH_SHORT).show();
            else mny.setText("\u20B9" + money);
        }
    }

}
