/*
 * Drives a DTH recharge screen. onCreateView derives signatureHash from the signing certificate's
 * RSA modulus and signatureDigest from a SHA digest of the signatures, reads the FCM token and
 * user eid, wires the operator picker, wallet checkbox and submit button, and starts
 * WalletBalanceTask to load the balance. Submitting validates the input, then chkpaisa either pays
 * fully from the wallet or opens ClsWebActivity_runtime to pay the whole amount or the shortfall
 * online. When payment returns with a success code, onActivityResult picks a mode and DthAsynck
 * posts the recharge; its status reply selects a success dialog, a failure dialog or a pending
 * toast. The steps share state through fields such as mode, temp1, walletamount and wlt_amt.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment
{
    String error;
    String name;

    /**
     * amount_amt is the parsed amount entered. walletamount is the balance parsed by
     * WalletBalanceTask, and it stays 0 until then or if parsing fails.
     */
    int amount_amt;
    TextView btnDemo;
    Button secondButton;
    EditText dthviewcard,dthamount;
    /**
     * code and name come back from the operator picker. validateForm copies code into opcode,
     * which DthAsynck sends as operator, while name is sent as string_operator.
     */
    String opcode,number,amount,code;
    String fcmToken;
    int walletamount;
    /**
     * Request codes that tell the operator picker's result apart from the payment result in
     * onActivityResult.
     */
    private static final int REQUEST_OPERATOR = 1;
    public static  String RESULT_CIRCLCODE="operatorid";
    public static String RESULT_OPERATORNAME="operator";
    private static final int REQUEST_WALLET = 4;
    ProgressDialog pDialog;
    String mobile;
    /**
     * Holds "yes" when the wallet checkbox is ticked and "no" otherwise. It decides between paying
     * from the wallet and paying fully online.
     */
    String wlt_amt = "no";
    String response1;
    String money;
    String scode;
    String msg;
    String uid;
    /**
     * temp1 is the amount sent to the server. For wallet-only or fully online payment it is the
     * full amount. Before the payment screen it is the shortfall, amount_amt minus walletamount,
     * and it is reset to the full entry after a successful payment.
     */
    int finalamount;
    int temp1,temp2;
    Button btn_dth;
    CheckBox chkBoxTerms;
    String authToken;
    /**
     * In the recharge form, signatureHash is sent as token, signatureDigest as mtoken and fcmToken
     * as ftoken.
     */
    String signatureHash;
    /**
     * Set to "wallet", "online" or "online_wallet" just before DthAsynck runs.
     */
    String mode;
    View view;
    String signatureDigest;
    public FirstFragment() {
       // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       View view = inflater.inflate(R.layout.fragment_first, container, false);

        btnDemo = (TextView) view.findViewById(R.id.dthcircle);
        dthviewcard =(EditText) view.findViewById(R.id.dthviewcard);
        dthamount=(EditText)view.findViewById(R.id.dthamount);
        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);

        try
        {
            // signatureHash is derived the same way as tk in F_pass: the decimal hashCode of the
            // RSA modulus. It stays null if any step throws.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            InputStream in = new ByteArrayInputStream(
                    signature.toByteArray());
            Certificate cert = cf.generateCertificate(in);
            PublicKey publicKey = cert.getPublicKey();
            RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
            signatureHash = String.valueOf((rsaPublicKey).getModulus()
                    .hashCode());
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        try
        {
            // Getting application's digital signature for this application
            Signature[] sigs = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES).signatures;
            // With several signatures, only the last one's digest is kept. "SHA" gives a 20-byte
            // SHA-1 digest, which Base64.DEFAULT encodes as 28 characters followed by a newline.
            for (Signature sig : sigs)
            {
                // Creating a MessageDigest for "SHA" (Secure Hash Algorithm)
                MessageDigest md = MessageDigest.getInstance("SHA");
                // Updating Signature
                md.update(sig.toByteArray());
                // Getting Application's Signature
                signatureDigest = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        }

        // If the package or the algorithm is not found
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) { }

        btn_dth = (Button)view.findViewById(R.id.submit);
        authToken = FirebaseInstanceId.getInstance().getToken();

        // Submit only validates; payment or recharge starts from chkpaisa.
        btn_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        // This calls the Operatr Selection Activity to choose the Operator
        SessionManager session = new SessionManager(getActivity());
        // uid must be set before WalletBalanceTask starts below, because the task reads it on its
        // background thread.
        HashMap<String, String> use = session.getUserDetails();
        uid = use.get("eid");
        // One Intent is built here and reused for every tap on the operator field.
        Intent intent = new Intent(getActivity(), DTH_OPTSelectionActivity.class);

        btnDemo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivityForResult(intent,REQUEST_OPERATOR);

            }
        });


        // Keeps wlt_amt and the button label in step with the checkbox; chkpaisa and
        // onActivityResult read wlt_amt later.
        chkBoxTerms
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!chkBoxTerms.isChecked() )
                        {
                            wlt_amt = "no";
                            btn_dth.setText("Proceed to Recharge");

                        }
                        else
                        {
                            wlt_amt = "yes";
                            btn_dth.setText("Proceed");
                        }

                    }
                });
        // The balance is fetched once per view creation, and later payment decisions use whatever
        // value has arrived by then.
        WalletBalanceTask walletBalanceTask = new WalletBalanceTask();
        walletBalanceTask.execute();

        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WALLET:
                    // The payment screen reports success as "00" or "true" (case-insensitive); any
                    // other value shows the add-money failure dialog.
                    scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);

                    if (scode.equals("00") == true || scode.equalsIgnoreCase("true") ) {
                        // With the box unticked, the whole amount was paid online. With it ticked,
                        // chkpaisa opens payment only when the balance is below the amount, so the
                        // walletamount <= amount_amt test below normally passes and mode becomes
                        // "online_wallet".
                        if(wlt_amt.equals("no")){
                            mode="online";
                            // temp1 is reset to the full amount entered. For example, with an
                            // amount of 500 and a wallet of 200, 300 was paid online, but 500 is
                            // sent along with wallet_amount 200.
                            temp1=Integer.parseInt(dthamount.getText().toString());
                            DthAsynck dth = new DthAsynck();
                            dth.execute();
                        }
                        else if(walletamount <= amount_amt){
                            mode="online_wallet";
                            temp1=Integer.parseInt(dthamount.getText().toString());
                            DthAsynck dth = new DthAsynck();
                            dth.execute();
                        }

                    } else {
                        transaction_failed();
                    }
                    break;

                case REQUEST_OPERATOR:
                // The label shows "code - name"; for example, code 12 and name X give "12 - X".
                code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);

                name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                btnDemo.setText(code + " - " + name);
                break;
        }
    }

    }



    /**
     * Checks the number, then the operator, then the amount, and marks only the first empty one.
     * If Integer.parseInt fails on non-numeric or overflowing input such as "99999999999", the
     * catch prints the error and nothing else happens.
     */
    public void validateForm() {
        opcode=code;
        number = dthviewcard.getText().toString();
        amount = dthamount.getText().toString();
        try
        {


            if (number.length() == 0) {
                dthviewcard.setError("required");
            } else if (TextUtils.isEmpty(opcode)) {
                btnDemo.setError("required");
            } else if (amount.length() == 0) {
                dthamount.setError("required");
            } else if (dthamount.getText().toString().length() == 0) {
                dthamount.setError("required");
            } else {
                amount_amt=Integer.parseInt(dthamount.getText().toString());
                chkpaisa();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Chooses the payment path from wlt_amt, the balance and the amount. For example, a wallet of
     * 300 and an amount of 200 gives mode "wallet" and sends 200 directly. A wallet of 100 and an
     * amount of 250 opens the payment screen for 150. When the balance equals the amount, the
     * first branch wins.
     */
    public void chkpaisa() {

        if (wlt_amt.equals("yes")) {

            if (walletamount >= amount_amt) {
                temp1 = amount_amt;
                mode="wallet";
                DthAsynck dth = new DthAsynck();
                dth.execute();
            } else if (walletamount <= amount_amt) {
                temp1 = amount_amt - walletamount;

                Intent i = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bb = new Bundle();
                bb.putString("amount",String.valueOf(temp1));
                i.putExtras(bb);
                startActivityForResult(i, REQUEST_WALLET);

            }
        }


        // This is a separate if, not an else, but the wallet branch above never changes wlt_amt,
        // so at most one path runs.
        if (wlt_amt.equals("no")) {
            Intent a = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle b = new Bundle();
            b.putString("amount", String.valueOf(amount_amt));
            a.putExtras(b);
            startActivityForResult(a, REQUEST_WALLET);

        }

    }

    /**
     * Its OK button opens MainActivity and finishes the host activity. setCancelable still takes
     * effect after show because it acts on the live dialog.
     */
    public void recharge_successful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(dialogView);
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);

        final AlertDialog dialog = builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent h = new Intent(getActivity(), MainActivity.class);
                startActivity(h);
                getActivity().finish();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }


    /**
     * Shows msg from the last DthAsynck reply. When the reply was empty, msg keeps its previous
     * value, which is null on first use.
     */
    public void recharge_failed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button btnok=(Button)dialogView.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent h = new Intent(getActivity(),MainActivity.class);
                startActivity(h);
                getActivity().finish();
            }
        });
        TextView message=(TextView)dialogView.findViewById(R.id.textView3);
        message.setText(msg);

        dialog.setCancelable(false);
    }


    /**
     * Shown when the payment screen reports failure; no recharge request is sent.
     */
    public void transaction_failed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(dialogView);
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        final AlertDialog dialog = builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent h = new Intent(getActivity(),MainActivity.class);
                startActivity(h);
                getActivity().finish();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Posts uid to the wallet_balance endpoint through ServiceHandler and stores result[0].amt as
     * text in money. onPostExecute then parses it into walletamount.
     */
    private class WalletBalanceTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg)
        {
            List<NameValuePair> data1 = new ArrayList<NameValuePair>();
            data1.add(new BasicNameValuePair("uid", uid));

            ServiceHandler serviceClient = new ServiceHandler();

            String json = serviceClient.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance", 2, data1);
            response1 = json;
            try
            {
                // Expects a reply shaped like {"result":[{"amt":"150"}]}. A missing array or
                // invalid JSON is caught, and money keeps its earlier value (null at first).
                JSONObject jObject = new JSONObject(response1);
                JSONArray jArray1 = jObject.optJSONArray("result");
                JSONObject jobjects = jArray1.getJSONObject(0);
                money = jobjects.optString("amt").toString();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // dismiss the dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            try
            {
                // Parsing happens on the UI thread. An amt such as "150.50" or an empty value
                // fails parseInt and leaves walletamount unchanged.
                walletamount = Integer.parseInt(money);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the recharge with OkHttp and reads status and message from result[0] of the JSON
     * reply.
     */
    public class DthAsynck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            OkHttpClient client = new OkHttpClient();
            try {
                // Every value here must be non-null, or add throws and doInBackground returns
                // null, which leads to the failure dialog. A null fcmToken or signatureHash has
                // that effect.
                FormBody formBody = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", number)
                        .add("operator", opcode)
                        .add("mode", mode)
                        .add("wallet_amount", String.valueOf(walletamount))
                        .add("amount", String.valueOf(temp1))
                        .add("rtype", "DTH")
                        .add("method", "App")
                        .add("token", signatureHash)
                        .add("ftoken", fcmToken)
                        .add("mtoken", signatureDigest)
                        .add("string_operator",name)

                        .build();
                Request.Builder builder = new Request.Builder();
                builder = builder.url(URLS.Rechargeurl);
                builder.post(formBody);
                Request request = builder.build();
                // The body text is returned whatever the HTTP status.
                return client.newCall(request).execute().body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // A null or empty reply goes straight to the failure dialog.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jObject = new JSONObject(s);
                    JSONArray jArray = jObject.optJSONArray("result");
                    JSONObject jobject = jArray.getJSONObject(0);

                    error = jobject.optString("status").toString();
                    msg = jobject.optString("message").toString();
                        // Status "0" means success, "1" failure and "2" pending; any other value
                        // shows nothing. Success and pending both clear the inputs.
                        if(error.equals("0"))
                        {
                            dthviewcard.setText("");
                            btnDemo.setText("");
                            dthamount.setText("");
                            recharge_successful();
                        }
                        if(error.equals("1"))
                        {
                            recharge_failed();
                        }
                        if(error.equals("2"))
                        {
                            Toast.makeText(getActivity(),"Recharge Pending",Toast.LENGTH_SHORT).show();
                            dthviewcard.setText("");
                            btnDemo.setText("");
                            dthamount.setText("");
                        }

                }
                else
                {
                    recharge_failed();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
