/*
 * Lets the signed-in user send wallet money to another user, picked either by a typed mobile
 * number or by a scanned QR code. On creation it derives an app token from the package signing
 * certificate, reads the Firebase token and the session's "eid" as uid, and starts Amt, which
 * loads the balance into money. Both paths first ask for an amount, parse it and the balance as
 * integers and compare them. The typed path then asks for a mobile number, while the QR path opens
 * the camera scanner, whose decoded text becomes the number. SendMob posts uid, mobile, amount and
 * both tokens, then reports the status and returns to MainActivity_Desh. The dialogs and tasks
 * pass data only through fields such as money, main_send_amt and sendmob, so an amount must be
 * accepted before SendMob runs.
 */
package com.dormevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.Result;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZXingScannerView.ResultHandler so the scanner created in scan() delivers its decoded
 * text to handleResult on this activity.
 */
public class MyWallet_Activity_Send extends AppCompatActivity implements ZXingScannerView.ResultHandler{
    String path;
    EditText amount;
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    private Uri uriContact;
    private String contactID;
    TextView amt;
    SessionManager sessionManager;
    final Context context = this;
    EditText send_amt,send_mob,send_mobile,send_password;
    String gh,gh2,response,error,error2,response_mob,response_pass;
    /**
     * money holds the balance text set by Amt and stays null if that fetch or parse fails, which
     * makes both amount dialogs reject every input; sendmob is the recipient posted by SendMob,
     * and tk and ftk are the app and Firebase tokens sent with each transfer.
     */
    String sendamt,sendmob,uid,money,response1,status, tk, ftk;
    /**
     * main_amt is the parsed balance and main_send_amt the parsed amount; SendMob posts
     * main_send_amt, so it carries the value from the last amount dialog that parsed.
     */
    int main_amt,main_send_amt;
    /**
     * Shared by Amt and SendMob: each task's onPreExecute replaces it with a new dialog, and
     * onPostExecute dismisses whichever dialog the field holds at that time.
     */
    private ProgressDialog pDialog;
    String sendmobile,sendpassword;
    String contactNumber = null;
    TextView mny;
    int PERMISSION_ALL = 1;
    /**
     * The camera is the only permission needed, for the QR scanner; PERMISSION_ALL is the request
     * code sent with it.
     */
    String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
    private ZXingScannerView mScannerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet_send);
        mny=(TextView)findViewById(R.id.amt);
        // App token: hash of the signing certificate's RSA modulus
        try {
            // A failure anywhere in this block, from the package lookup to the key cast, is caught
            // and only logged, leaving tk null.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Only the first signature is used, and the cast to RSAPublicKey throws
            // ClassCastException for a non-RSA key, which the catch also absorbs.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            // BigInteger.hashCode() is a 32-bit int, so the token is short decimal text such as
            // "-1234567", not the modulus itself.
            tk=String.valueOf(((RSAPublicKey)cert.getPublicKey()).getModulus().hashCode());

        } catch (Exception e) {
            e.printStackTrace();
        }
        ftk=FirebaseInstanceId.getInstance().getToken();
        sessionManager=new SessionManager(this);
        // uid is the session's "eid" entry and is posted by both Amt and SendMob.
        uid=sessionManager.getUserDetails().get("eid");
        amt=(TextView)findViewById(R.id.amt);
        // Until this fetch finishes, money is null and both amount dialogs fail with the
        // valid-amount toast.
        new Amt().execute();
    }

    /**
     * Click handler for the typed-number path: asks for an amount and, if it fits the balance,
     * moves on to send_mob for the recipient.
     */
    public void send_mny(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout lay_out = new LinearLayout(context);
        lay_out.setOrientation(LinearLayout.VERTICAL);
        send_amt = new EditText(context);
        send_amt.setHint("Enter Amount");
        send_amt.setInputType( InputType.TYPE_CLASS_NUMBER);
        lay_out.addView(send_amt);
        alert.setView(lay_out);
        alert.setMessage("Send Wallet Money ")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                sendamt = send_amt.getText().toString();
                                try {
                                    // parseInt throws on an empty field, non-digits, a value
                                    // beyond int range or a null money, and each of these shows
                                    // the valid-amount toast and returns.
                                    main_amt = Integer.parseInt(money);
                                    main_send_amt = Integer.parseInt(sendamt);
                                } catch (Exception e) {
                                    Toast.makeText(MyWallet_Activity_Send.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Equal amounts pass: with a balance of 500, sending 500 goes on
                                // to send_mob, while 501 reaches the insufficient-balance toast
                                // below; the balance compared is the one fetched when the screen
                                // opened.
                                if(main_send_amt<=main_amt){

                                    send_mob();

                                }
                                if(main_send_amt>main_amt){
                                    Toast.makeText(MyWallet_Activity_Send.this, "You have Insufficient Balance", Toast.LENGTH_SHORT).show();
                                }

                                dialog.cancel();

                            }
                        })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();


    }
    /**
     * Second step of the typed path: collects the recipient and starts SendMob with the amount
     * already held in main_send_amt; the number is not checked here, so an empty entry is posted
     * as an empty mobile value.
     */
    public void send_mob(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout lay_out = new LinearLayout(context);
        lay_out.setOrientation(LinearLayout.VERTICAL);
        send_mob = new EditText(context);
        send_mob.setHint("Enter Mobile Number");
        send_mob.setInputType( InputType.TYPE_CLASS_NUMBER);
        lay_out.addView(send_mob);
        alert.setView(lay_out);
        alert.setMessage("Send Wallet Money ")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                sendmob = send_mob.getText().toString();
                                new SendMob().execute();
                                dialog.cancel();

                            }
                        })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    /**
     * Click handler for the QR path; the camera permission is checked before the amount dialog
     * appears.
     */
    public void send_mny_qr(View view) {
        permis();
    }
    /**
     * Replaces the whole content view with a full-screen scanner, so the balance view is no longer
     * shown; the result handler is set before startCamera so decoded codes come back to
     * handleResult.
     */
    public void scan(){

        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        try
        {
            mScannerView.stopCamera();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResult(Result result) {

        sendmob =result.getText();

        if(!sendmob.isEmpty() && !TextUtils.isEmpty(sendmob)) {
            new SendMob().execute();
        }
        else {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * The permission request is asynchronous, so when the camera permission is missing this call
     * only shows the system prompt, and the amount dialog opens only if the permission is already
     * held; below API 23 hasPermissions reports true and the dialog opens at once.
     */
    public void permis(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

            }
        }
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        if(hasPermissions(this, PERMISSIONS)){
            permisok();
        }}
    /**
     * Returns false at the first permission not granted; it returns true below API 23, when
     * context or permissions is null, and for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Amount step of the QR path, with the same parsing and balance rules as send_mny, except that
     * an accepted amount opens the scanner instead of the mobile-number dialog.
     */
    public void permisok(){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout lay_out = new LinearLayout(context);

        lay_out.setOrientation(LinearLayout.VERTICAL);

        send_amt = new EditText(context);
        send_amt.setHint("Enter Amount");
        send_amt.setInputType( InputType.TYPE_CLASS_NUMBER);
        lay_out.addView(send_amt);
        alert.setView(lay_out);
        alert.setMessage("Send Wallet Money ")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                sendamt = send_amt.getText().toString();
                                try {
                                    main_amt = Integer.parseInt(money);
                                    main_send_amt = Integer.parseInt(sendamt);
                                } catch (Exception e) {
                                    Toast.makeText(MyWallet_Activity_Send.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(main_send_amt<=main_amt){

                                    scan();

                                }
                                if(main_send_amt>main_amt){
                                    Toast.makeText(MyWallet_Activity_Send.this, "You have Insufficient Balance", Toast.LENGTH_SHORT).show();
                                }

                                dialog.cancel();

                            }
                        })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Loads the wallet balance into money and shows it, keeping a non-cancelable progress dialog
     * up while the request runs.
     */
    private class Amt extends AsyncTask<String, Void,Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MyWallet_Activity_Send.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }


        /**
         * Runs off the main thread and writes only response1 and money, which onPostExecute then
         * reads on the main thread.
         */
        protected Void doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid",uid));
            ServiceHandler sh = new ServiceHandler();
            response1=sh.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance",2,nameValuePairs);
            try {
                JSONObject json = new JSONObject(response1);
                // optJSONArray returns null when "result" is absent, so the next line throws and
                // money stays null; a missing "amt" key gives an empty string instead, which is
                // shown as the rupee sign alone.
                JSONArray result = json.optJSONArray("result");
                JSONObject jsonobj =result.getJSONObject(0);
                money = jsonobj.optString("amt").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }



        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (money == null) Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
            else amt.setText("\u20B9"+""+money);



        }

    }
    /**
     * Posts the transfer and sends the user back to MainActivity_Desh; the task's result is the
     * raw response body, or null when building or executing the request threw.
     */
    private class SendMob extends AsyncTask<String, Void,String> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MyWallet_Activity_Send.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();


        }


        protected String doInBackground(String... arg0) {

            // Each run builds its own OkHttpClient, and execute() blocks, which is allowed here
            // because doInBackground runs off the main thread.
            OkHttpClient client = new OkHttpClient();
            try {
                // amt is posted from main_send_amt rather than the typed text, so an entry of
                // "0500" is sent as "500".
                RequestBody body = new FormBody.Builder()
                        .add("uid", uid)
                        .add("mobile",sendmob)
                        .add("amt", String.valueOf(main_send_amt))
                        .add("ftoken", ftk)
                        .add("token", tk)
                        .build();
                Request.Builder builder = new Request.Builder();

                builder.url(URLS.BASE + "/recharge/App_json/wallet_transfer");

                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // The body is returned for any HTTP status, so onPostExecute decides the outcome
                // from its JSON alone.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        /**
         * Success means a "status" of "1" in the first element of the "result" array, but any
         * other status also leaves for MainActivity_Desh, with a failure toast; an empty or null
         * result shows the toast and stays here, and a body that does not parse is only logged.
         */
        protected void onPostExecute(String result) {
            try {
                pDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try
                    {
                        JSONObject c=new JSONObject(result);
                        JSONArray json = c.optJSONArray("result");
                        JSONObject b=json.getJSONObject(0);
                        status = b.optString("status").toString();
                        if(status.equals("1")) {
                            Toast.makeText(context, "amount has been successfully sent", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(MyWallet_Activity_Send.this, MainActivity_Desh.class);
                            // NEW_TASK with CLEAR_TASK starts MainActivity_Desh as the root of a
                            // fresh task and finishes this activity and the rest of the old task,
                            // so Back cannot return here.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }else {
                            Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(MyWallet_Activity_Send.this, MainActivity_Desh.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }



                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();

                }
            }
        }

    }
