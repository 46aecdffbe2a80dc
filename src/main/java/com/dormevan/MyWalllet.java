/*
 * Main wallet screen: shows the user's coin total and current balance and opens the buy-coins,
 * redeem, purchase-history and reference-history screens. onCreate derives the app token from the
 * signing certificate, reads the Firebase token and the session's "eid", then runs total_biocoin,
 * which posts them to URLS.total_biocoin and fills txt and wal_amt from the first "result"
 * element. The add menu item opens an amount dialog whose text is handed to ClsWebActivity, after
 * which this screen finishes.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalllet extends AppCompatActivity {
    Button buy,redeem,send,receive,withdraw,buyhistory,withtrans,sendwallet,refhistory;
    TextView txt;
    String amt,coins;
    ProgressDialog pDialog;
    String money,response1,uid;
    TextView wal_amt;
    String tk,ftk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet);
        buy= (Button)findViewById(R.id.buy);
        redeem= (Button)findViewById(R.id.redeem);
        send= (Button)findViewById(R.id.send);
        receive= (Button)findViewById(R.id.receive);
        withdraw= (Button)findViewById(R.id.withdraw);
        buyhistory=(Button)findViewById(R.id.buyhistory);
        withtrans=(Button)findViewById(R.id.withtrans);
        sendwallet=(Button)findViewById(R.id.sendwallet);
        refhistory=(Button)findViewById(R.id.refhistory);
        wal_amt=(TextView)findViewById(R.id.wal_amt);
        txt=(TextView)findViewById(R.id.txt);
        // App token: hash of the signing certificate's RSA modulus
        try {
            // tk stays null if the lookup, certificate parsing or RSA cast fails, since the catch
            // only logs.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            // Decimal text of the modulus' BigInteger.hashCode(), a 32-bit value taken from the
            // first signature only.
            tk=String.valueOf(((RSAPublicKey)cert.getPublicKey()).getModulus().hashCode());

        } catch (Exception e) {
            e.printStackTrace();
        }
        ftk=FirebaseInstanceId.getInstance().getToken();
        SessionManager sessionManager=new SessionManager(this);
        // uid is posted as user_id by total_biocoin.
        uid=sessionManager.getUserDetails().get("eid");
        // The task's result arrives later on the main thread, so txt and wal_amt are filled only
        // after onCreate has returned.
        new total_biocoin().execute();
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalllet.this,BuyCoins.class));

            }
        });
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalllet.this,RedeemActivity.class));
            }
        });
        buyhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalllet.this, Web_View_Wallet_History.class));

            }
        });
        refhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalllet.this, Reference_History.class));

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add item is handled here; every other item goes to the superclass.
        if (id == R.id.add) {
            getamnt2();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows the otp_popup layout as an amount dialog. The only check is that the field is not
     * empty, and the text is passed unchanged as the "amount" extra. finish() then closes this
     * screen, so leaving ClsWebActivity goes back past it.
     */
    public void getamnt2(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.otp_popup, null);
        alertbox.setView(mView);
        final AlertDialog alertDialog = alertbox.create();
        alertDialog.show();
        Button submit = (Button) mView.findViewById(R.id.btnSubmit);
        final EditText ed = (EditText)mView.findViewById(R.id.amt);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amt= ed.getText().toString();
                if(amt.length()==0){
                    Toast.makeText(MyWalllet.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();

                }else{
                    Intent intent = new Intent(MyWalllet.this, ClsWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", amt);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    alertDialog.cancel();
                    finish();
                }


            }
        });



    }
/**
 * A non-static inner class, so it keeps a reference to this activity and writes its pDialog and
 * money fields directly.
 */
public class total_biocoin extends AsyncTask<String,Void,String> {

    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(MyWalllet.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

    }
        /**
         * Posts user_id, ftoken and token; any exception while building or executing the request
         * returns null, which onPostExecute treats like an empty body.
         */
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            try {
                RequestBody body = new FormBody.Builder()
                        .add("user_id", uid)
                        .add("ftoken", ftk)
                        .add("token", tk)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.total_biocoin);
                builder.post(body);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
   }
        /**
         * The dialog is dismissed first, so it closes even if parsing fails. Coins and balance
         * come from "total_biocoins" and "current_balance" in the first "result" element and are
         * shown as received, with no currency sign. A missing array throws and is only logged,
         * leaving both views unchanged.
         */
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String coins = jsonObject1.optString("total_biocoins").toString();
                    money = jsonObject1.optString("current_balance").toString();
                    txt.setText(coins);
                    wal_amt.setText(money);
                } else {
                    Toast.makeText(MyWalllet.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }




    }
}
