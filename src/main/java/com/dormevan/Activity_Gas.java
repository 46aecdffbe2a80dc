/*
 * Runs a gas-bill payment screen. The user picks an operator in a separate activity, enters an
 * account number and amount, and can tick a box to draw on the wallet balance that
 * WalletBalanceTask loads when the view is created. validateForm checks the inputs and hands off
 * to chkpaisa. chkpaisa either pays straight from the wallet or starts ClsWebActivity_runtime to
 * pay the full amount or the shortfall online. That result returns through onActivityResult, and
 * GasAsynck then posts the bill with the chosen mode and amount and shows a success, failure or
 * pending outcome.
 */
package com.dormevan;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Gas  extends Fragment {

    /**
     * Request codes that let onActivityResult tell an operator pick apart from a payment-screen
     * result.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_WALLET = 4;

    ProgressDialog pDialog;
    /**
     * wlt_amt stays "no" until the checkbox is ticked, so by default the whole amount goes through
     * the online payment screen. tk, ftk and mt are filled in onCreateView from the app signature
     * and the Firebase token and are sent with every bill request. mode names the payment route
     * sent to the server.
     */
    String uid,ATKN,tk,ftk,mt,code, mode,wlt_amt="no",scode;
    int temp1;
    String mobile,amount,name,error,number,opcode,msg;
    TextView btnDemo,gasoperator;
    EditText gasaccount,amt;
    Button gasbill,secondButton;
    CheckBox chkBoxTerms;
    /**
     * walletamount stays 0 until WalletBalanceTask parses the server balance. amount_amt is the
     * entered bill amount, and temp1 is the amount posted as "amount" in the bill request.
     */
    int walletamount,amount_amt,temp2,finalamount;
String response1;
    String money;
    public static String RESULT_OPERATORNAME = "operator";
    public static String RESULT_CIRCLCODE = "operatorid";
    View view;
    public Activity_Gas() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gas, container, false);
        // btnDemo and gasoperator bind to the same view: the first takes the tap and the operator
        // label, the second the error mark and the clearing after a bill.
        btnDemo=(TextView)view.findViewById(R.id.gasoperator);
        gasoperator=(TextView)view.findViewById(R.id.gasoperator);
        gasaccount=(EditText)view.findViewById(R.id.gasaccount);
        amt=(EditText)view.findViewById(R.id.amt);
        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);

        try {
            // tk becomes the hash code of the RSA modulus of the first certificate this package is
            // signed with. Any failure, such as a non-RSA key making the cast throw, leaves tk
            // null and is only logged.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(signature.toByteArray());
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(input);
            PublicKey publicKey = x509Certificate.getPublicKey();

            RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
            BigInteger modulus = rsaPublicKey.getModulus();
            tk=String.valueOf(modulus.hashCode());


        } catch (Exception e) {
            e.printStackTrace();
        }
        ftk= FirebaseInstanceId.getInstance().getToken();
        try {

            PackageInfo info;
            info = getActivity().getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            // mt ends up as the Base64 SHA digest of the last signature in the array; with a
            // single signer that is the only one. Base64.DEFAULT appends a line break to the
            // string.
            for (Signature signature : info.signatures) {

                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));

            }

        }  catch (NoSuchAlgorithmException e) {

        } catch (PackageManager.NameNotFoundException e) {

        }

        // uid is read from the stored session under the key eid and is posted to both the balance
        // and the bill endpoints.
        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> userDetails = session.getUserDetails();
        uid = userDetails.get("eid");
        // ATKN holds the same Firebase token as ftk, read a second time.
        ATKN= FirebaseInstanceId.getInstance().getToken();
        gasbill=(Button)view.findViewById(R.id.gasbill);
        gasbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });
        // The intent is built once and reused for every tap; its result arrives in
        // onActivityResult under REQUEST_OPERATOR.
        final Intent intent = new Intent(getActivity(),GAS_OPTSelectionActivity.class);
        btnDemo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(intent, REQUEST_OPERATOR);
            }
        });


        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The checkbox sets the funding route that chkpaisa and onActivityResult read
                // later: unticked pays everything online, ticked uses the wallet first.
                if (chkBoxTerms.isChecked()==false) {

                    wlt_amt="no";
                    gasbill.setText("Proceed to Recharge");
                }
                else {
                    wlt_amt="yes";
                    gasbill.setText("Proceed");

                }
            }
        });


        // The balance loads asynchronously, so until it completes walletamount is 0. A wallet
        // payment of any positive amount tried earlier ends at the under-100 message in chkpaisa.
        new WalletBalanceTask().execute();

        return view;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored and leave the earlier state as it was.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_OPERATOR:
                    // The operator code is kept in code and becomes opcode when the form is next
                    // validated.
                    code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                    name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                    btnDemo.setText(code+" - "+name);


                    break;
                case REQUEST_WALLET:
                    scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
                    // The payment screen reports success as "00" or "true". Anything else shows
                    // the add-money failure dialog, and no bill request is sent.
                    if (scode.equals("00") || scode.equalsIgnoreCase("true"))
                    {
                        // Wallet unticked: mode is online and the full amount is re-read from the
                        // amount field.
                        if (wlt_amt.equals("no"))
                        {
                            mode = "online" ;
                            temp1 = Integer.parseInt(amt.getText().toString());
                            new GasAsynck().execute();
                        }

                        else if (walletamount <= amount_amt) {
                            // Split payment: after the shortfall is paid online, temp1 is reset to
                            // the full field amount and the server gets online_wallet with
                            // walletamount alongside. Example: wallet 150 and bill 500 send 350 to
                            // the payment screen, then 500 here.
                            mode="online_wallet";temp1=Integer.parseInt(amt.getText().toString());
                            new GasAsynck().execute();
                        }
                    }
                    else {
                        transaction_failed();

                    }

                    break;

            }

        }

    }


    /**
     * Checks operator, account number and amount in that order, marking only the first missing
     * field and stopping there.
     */
    public void validateForm()
    {
        opcode=code;

        number=gasaccount.getText().toString();
        amount=amt.getText().toString();


        try {
            if (TextUtils.isEmpty(opcode)) {
                gasoperator.setError("required");
            } else if (number.length() == 0) {
                gasaccount.setError("required");
            } else if (amount.length() == 0) {
                amt.setError("required");
            }

            else if (amt.getText().toString().length() == 0) {
                amt.setError("required");
            }
            else {
                // A non-numeric or too-large amount makes parseInt throw; the catch below only
                // logs it, so the tap has no visible effect.
                amount_amt = Integer.parseInt(amt.getText().toString());

                chkpaisa();
            }


        }catch (Exception e)

        {
            e.printStackTrace();
        }



    }

    /**
     * Chooses how to fund the bill from wlt_amt, walletamount and amount_amt. wlt_amt only ever
     * holds "yes" or "no", so just one of the two outer ifs runs.
     */
    public void chkpaisa()
    {
        if (wlt_amt.equals("yes")) {
            // The wallet alone pays when it covers the bill, with no payment screen. An equal
            // balance counts here, so the next branch only sees balances strictly below the
            // amount.
            if (walletamount >= amount_amt) {
                temp1=amount_amt;
                mode = "wallet";
                new GasAsynck().execute();
            } else if (walletamount >= 100 && walletamount <= amount_amt) {
                // Pay the remainder online, the wallet covers the rest
                temp1 = amount_amt - walletamount;
                // Only the shortfall goes to the payment screen; for example, wallet 120 and bill
                // 300 open it for 180.
                Intent myintent = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bundle = new Bundle();
                bundle.putString("amount", String.valueOf(temp1));
                myintent.putExtras(bundle);
                startActivityForResult(myintent, REQUEST_WALLET);

            } else if (walletamount < amount_amt) {
                // Reached only with a balance below 100 that also falls short of the bill, for
                // example wallet 80 and bill 300.
                Toast.makeText(getActivity(), "Required minimum 100 Rs in Wallet balance to continue further", Toast.LENGTH_SHORT).show();
            }
        }
        if (wlt_amt.equals("no"))
        {

            // Wallet not used: the whole entered amount is paid online first, and the bill request
            // follows in onActivityResult once success comes back.
            Intent myintent = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle bundle = new Bundle();
            bundle.putString("amount",String.valueOf(amount_amt));
            myintent.putExtras(bundle);
            startActivityForResult(myintent, REQUEST_WALLET);
        }
    }

  /**
   * Shown after status 0. The dialog cannot be cancelled, so its OK button, which opens
   * MainActivity and finishes the host activity, is the way out.
   */
  public void recharge_successful()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(dialogView);
        Button submitbutton = (Button) dialogView.findViewById(R.id.btnok);


        final AlertDialog dialog = builder.create();
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();


            }
        });
        dialog.show();

        dialog.setCancelable(false);

    }

    /**
     * Shown for status 1 or an empty response. The server message in msg goes into textView3;
     * after an empty response msg still holds its previous value, null on first use.
     */
    public void recharge_failed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();
        Button submitbutton = (Button) dialogView.findViewById(R.id.btnok);
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();


            }
        });

        TextView textView = (TextView) dialogView.findViewById(R.id.textView3);
        textView.setText(msg);
        dialog.setCancelable(false);

    }

    /**
     * Shown when the payment screen reports failure, before any bill request, with the same OK
     * exit as the other dialogs.
     */
    public void transaction_failed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(dialogView);
        Button submitbutton = (Button) dialogView.findViewById(R.id.btnok);


        final AlertDialog dialog = builder.create();
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();


            }
        });
        dialog.show();

        dialog.setCancelable(false);

    }

    /**
     * Sends the bill request and acts on the server's status code. It takes no parameters;
     * doInBackground reads every value from the enclosing fragment's fields.
     */
    public class GasAsynck extends AsyncTask<String , Void ,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is shared with WalletBalanceTask. Whichever task starts last replaces the
            // field, and each onPostExecute dismisses whatever the field holds then.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }



        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = null;
            client = new OkHttpClient();

            Request.Builder builder = null;
            String result = null;
            FormBody formBody;

            try {
                // The form carries user, account, operator, mode, wallet balance, temp1 as amount,
                // and the tokens. FormBody keeps both "token" entries, ATKN first and tk second.
                formBody = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", number)
                        .add("operator",opcode)

                        .add("token",ATKN)
                        .add("rtype", "GAS").add("mode", mode).add("method", "App")
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("amount", String.valueOf(temp1))
                        .add("token",tk)
                        .add("ftoken",ftk)
                        .add("mtoken",mt)
                        .build();
                builder = new Request.Builder();

                builder.url(URLS.Rechargeurl);
                builder.post(formBody);

                Request request = builder.build();

                Response response = null;

                // The call runs synchronously on the background thread. Any exception leaves
                // result null, which onPostExecute treats as a failure.
                response = client.newCall(request).execute();

                result = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                if(!TextUtils.isEmpty(s)) {
                    // Expects an object whose "result" array holds a first element with "status"
                    // and "message". A missing or empty array throws and is only logged, so no
                    // dialog appears.
                    JSONObject root = new JSONObject(s);
                    JSONArray jsonMainNode = root.optJSONArray("result");
                    JSONObject jb1 = jsonMainNode.getJSONObject(0);
                    error = jb1.optString("status").toString();
                    msg = jb1.optString("message").toString();

                    // Status 0 clears the form and shows success, 1 shows the failure dialog, and
                    // 2 clears the form with a pending toast; any other status shows nothing.
                    if (error.equals("0")) {
                        gasoperator.setText("");
                        gasaccount.setText("");
                        amt.setText("");
                        recharge_successful();

                    }
                    if (error.equals("1")) {
                        recharge_failed();
                    }
                    if (error.equals("2")) {
                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        gasoperator.setText("");
                        gasaccount.setText("");
                        amt.setText("");

                    }
                } else {
                    // A null or empty body, including any failure in doInBackground, is treated as
                    // a failed recharge.
                    recharge_failed();
                }



            }  catch (Exception e)

            {
                e.printStackTrace();
            }

        }
    }


    /**
     * Fetches the wallet balance; in this code it is started only from onCreateView.
     */
    private class WalletBalanceTask extends AsyncTask<String, Void, Void> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));

            ServiceHandler jsonParser = new ServiceHandler();
            // Posts uid to the wallet_balance endpoint and parses on the background thread,
            // storing the raw "amt" string in money.
            response1 = jsonParser.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance",2,nameValuePairs);
            try {

                // A null response or a missing result array throws and is only logged, leaving
                // money as it was.
                JSONObject root = new JSONObject(response1);
                JSONArray jsonMainNode = root.optJSONArray("result");
                JSONObject jb1 = jsonMainNode.getJSONObject(0);
                money = jb1.optString("amt").toString();


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                // parseInt accepts only whole numbers. A balance such as "150.50", or a null
                // money, throws, is logged, and leaves walletamount at its previous value, 0 at
                // first.
                walletamount = Integer.parseInt(money);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
