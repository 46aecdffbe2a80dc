/*
 * Runs a landline bill-payment screen: it builds two app-signature tokens and reads the user id
 * from the session, loads the wallet balance in the background, and lets the user pick an operator
 * and a second code. Proceed runs validateForm, then chkpaisa, which either starts LandAsynck
 * straight away (wallet only) or first opens ClsWebActivity_runtime for an online payment whose
 * result comes back through onActivityResult. LandAsynck posts the recharge form and turns the
 * server status into a success or failure dialog. The steps share fields such as code, mode,
 * temp1, wlt_amt and walletamount. walletamount stays 0 until Amt has finished.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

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
 * Form values are copied into fields by validateForm and chkpaisa, then read by LandAsynck on a
 * background thread, so those fields must be set before the task is executed.
 */
public class Activity_Landline extends Fragment {

    String error, msg;
    Button landbill;
    TextView teloperator;
    EditText landuid, landamt, numm;
    private static final int REQUEST_OPERATOR = 1;
    String code1;
    String name1;
    String opcode, circle, amount, uid, ATKN;
    private static final int REQUEST_WALLET = 4;
    private static final int REQUEST_OPERATOR_TWO = 5;
    public static String RESULT_CIRCLCODE = "operatorid", RESULT_OPERATORNAME = "operator";
    /**
     * wlt_amt is "yes" only while the checkbox is ticked and decides whether the wallet balance is
     * used at all.
     */
    String mobile, wlt_amt = "no", number, anumber, scode;
    String tk, ftk, mt;
    TextView btnDemo;
    CheckBox chkBoxTerms;
    Button secondButton;
    /**
     * walletamount is the parsed server balance, amount_amt is the entered amount, and temp1 is
     * the amount actually sent in the recharge request.
     */
    int walletamount, temp1, temp2, finalamount, amount_amt;
    ProgressDialog pDialog;
    EditText anumm;
    View view;
    String money, mode;
    String response1, name, code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_landline, container, false);
        btnDemo = (TextView) view.findViewById(R.id.teloperator);
        numm = (EditText) view.findViewById(R.id.gother1);
        anumm = (EditText) view.findViewById(R.id.gother2);

        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);
        try {
            // tk is the hash code of the RSA modulus from the first signing certificate, as a
            // decimal string; if any step throws, tk stays null.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            tk = String.valueOf(((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode());

        } catch (Exception e) {
            e.printStackTrace();
        }
        ftk = FirebaseInstanceId.getInstance().getToken();
        try {
            // Each signature overwrites mt, so with several signers only the Base64 SHA digest of
            // the last one is kept.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));

            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        SessionManager session;
//session class instance
        session = new SessionManager(getActivity());
        // The user id sent as client_userid and as uid to the balance call comes from the session
        // under the key "eid".
        uid = session.getUserDetails().get("eid");
        ATKN = FirebaseInstanceId.getInstance().getToken();
        landbill = (Button) view.findViewById(R.id.landbill);
        teloperator = (TextView) view.findViewById(R.id.teloperator);
        landuid = (EditText) view.findViewById(R.id.gnumber);
        landamt = (EditText) view.findViewById(R.id.gamount);
        landbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });

        // The operator picker's reply arrives in onActivityResult under REQUEST_OPERATOR and fills
        // code and name.
        final Intent intent = new Intent(getActivity(), Landline_OPTSelectionActivity.class);
        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivityForResult(intent, REQUEST_OPERATOR);
            }
        });


        // Tapping the number field opens a second picker; its reply is written back into that same
        // field as "code1 - name1", which validateForm then sends as the number.
        final Intent intent2 = new Intent(getActivity(), Data_OPTSelectionActivity_Three.class);
        landuid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivityForResult(intent2, REQUEST_OPERATOR_TWO);
            }
        });

        // Only the button label and wlt_amt change here; the balance check itself happens later in
        // chkpaisa.
        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!chkBoxTerms.isChecked()) {
                    wlt_amt = "no";
                    landbill.setText("Proceed to Recharge");
                } else {
                    wlt_amt = "yes";
                    landbill.setText("Proceed");
                }
            }
        });
        // The balance is fetched once per view creation, so the wallet branches in chkpaisa see 0
        // if Proceed is pressed before Amt finishes.
        new Amt().execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or payments are ignored, so a payment screen closed without RESULT_OK
        // shows no dialog at all.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPERATOR:
                    code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                    name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                    btnDemo.setText(code + " - " + name);
                    // Only operator code "32" shows the extra account field; for other codes it is
                    // hidden, but its current text is still sent as account.
                    if (code.equals("32")) {
                        anumm.setVisibility(View.VISIBLE);
                    } else {
                        anumm.setVisibility(View.GONE);
                    }
                    break;
                case REQUEST_WALLET:
                    scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
                    // The payment screen counts as successful if it returns "00" or any casing of
                    // "true"; anything else shows the add-money failure dialog.
                    if (scode.equals("00") || scode.equalsIgnoreCase("true")) {
                        if (wlt_amt.equals("no")) {
                            mode = "online";
                            temp1 = Integer.parseInt(landamt.getText().toString());
                            new LandAsynck().execute();
                        } else if (walletamount <= amount_amt) {
                            mode = "online_wallet";
                            temp1 = Integer.parseInt(landamt.getText().toString());
                            new LandAsynck().execute();
                        }
                    } else {
                        transaction_failed();
                    }
                    break;
                case REQUEST_OPERATOR_TWO:
                    code1 = data.getStringExtra(Data_OPTSelectionActivity_Two.OPERATOR_CODE);
                    name1 = data.getStringExtra(Data_OPTSelectionActivity_Two.OPERATOR_NAME);
                    landuid.setText(code1 + " - " + name1);
                    break;

            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each check runs in order and stops at the first problem: no operator chosen marks the
     * operator label, an empty amount marks the amount field.
     */
    public void validateForm() {
        opcode = code;
        circle = landuid.getText().toString();
        amount = landamt.getText().toString();
        number = numm.getText().toString();
        anumber = anumm.getText().toString();
        try {
            if (TextUtils.isEmpty(opcode)) {

                teloperator.setError("required");
            } else if (amount.length() == 0) {

                landamt.setError("required");

            } else {
                // Text that is not a whole number throws here, and the catch below only logs it,
                // so nothing happens on screen.
                amount_amt = Integer.parseInt(landamt.getText().toString());
                chkpaisa();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to pay the amount from wlt_amt and the loaded balance, either sending the
     * recharge directly or going through ClsWebActivity_runtime with REQUEST_WALLET.
     */
    public void chkpaisa() {
        if (wlt_amt.equals("yes")) {
            // With a balance of 500 and an amount of 300, the whole 300 is taken from the wallet
            // and no payment screen opens.
            if (walletamount >= amount_amt) {
                temp1 = amount_amt;
                mode = "wallet";
                new LandAsynck().execute();
            } else if (walletamount >= 100 && walletamount <= amount_amt) {
                // pay the remainder online, the rest comes from the wallet
                temp1 = amount_amt - walletamount;
                // For a balance of 150 and an amount of 400, the payment screen is asked for 250.
                Intent intent = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bundle = new Bundle();
                bundle.putString("amount", String.valueOf(temp1));
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_WALLET);
            } else if (walletamount < amount_amt) {
                Toast.makeText(getActivity(), "Required minimum 100 Rs in Wallet balance to continue further", Toast.LENGTH_SHORT).show();
            }
        }
        // The two ifs are separate, but wlt_amt is not changed above, so only one of them runs per
        // press.
        if (wlt_amt.equals("no")) {
            Intent intent = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle bundle = new Bundle();
            bundle.putString("amount", String.valueOf(amount_amt));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_WALLET);
        }
    }

    /**
     * Shows a non-cancelable dialog whose button opens MainActivity and closes the host activity.
     */
    public void recharge_successful() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(dialogView);

        Button btnok = (Button) dialogView.findViewById(R.id.btnok);


        final android.support.v7.app.AlertDialog dialog = builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        dialog.show();
        dialog.setCancelable(false);


    }

    /**
     * Same flow as the success dialog, but it also shows msg, the message text from the last
     * server reply.
     */
    public void recharge_failed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(dialogView);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        dialog.show();

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        TextView textedit = (TextView) dialogView.findViewById(R.id.textView3);
        textedit.setText(msg);
        dialog.setCancelable(false);
    }

    /**
     * Used when the online payment does not report success, before any recharge request is sent.
     */
    public void transaction_failed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(dialogView);
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        final android.support.v7.app.AlertDialog dialog = builder.create();

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        dialog.show();
        dialog.setCancelable(false);


    }


    /**
     * Sends the recharge with the current field values and shows the result dialog chosen by the
     * server status.
     */
    public class LandAsynck extends AsyncTask<String, Void, String> {


//progressbar show
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urlPath) {
            OkHttpClient client = new OkHttpClient();
            try {


                // Values come from fields set by validateForm, chkpaisa or onActivityResult
                // together with the tokens built in onCreateView.
                RequestBody body = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", circle)
                        .add("account", anumber)
                        .add("operator", opcode)
                        .add("std_code", number)
                        .add("rtype", "LANDLINE")
                        .add("mode", mode)
                        .add("wallet_amount", String.valueOf(walletamount))
                        .add("amount", String.valueOf(temp1))
                        .add("method", "App")
                        .add("token", tk)
                        .add("ftoken", ftk)
                        .add("mtoken", mt)
                        .add("string_operator", name)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Rechargeurl);
                builder.post(body);
                Request request = builder.build();
                Response response = null;
                // The call runs synchronously, which is allowed here because doInBackground is off
                // the main thread.
                response = client.newCall(request).execute();

                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception, including one while building the form or reading the body, is logged
            // and null is returned, which onPostExecute treats as a failed recharge.
            return null;

        }


        @Override
        protected void onPostExecute(String response) {

//Dismiss dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                if (!TextUtils.isEmpty(response)) {

                    JSONObject jsonobject = new JSONObject(response);
                    JSONArray jsonarray = jsonobject.optJSONArray("result");
                    // Only the first element of the "result" array is read; a missing array throws
                    // and is caught below without any dialog.
                    JSONObject o = jsonarray.getJSONObject(0);

                    error = o.optString("status").toString();
                    msg = o.optString("message").toString();
                    // Status "0" means success, "1" and "2" mean failure, and any other status
                    // shows no dialog.
                    if (error.equals("0")) {

                        recharge_successful();
                    }
                    if (error.equals("1")) {
                        recharge_failed();
                    }
                    if (error.equals("2")) {
                        recharge_failed();
                    }

                } else {
                    // An empty or null reply, such as one from a failed request, shows the failure
                    // dialog with whatever msg was last set.
                    recharge_failed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Fetches the wallet balance for uid into money, then converts it to walletamount on the main
     * thread.
     */
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... voids) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("uid", uid));
            ServiceHandler serviceHandler = new ServiceHandler();
            // The result of makeServiceCall is parsed directly, so an unusable reply throws inside
            // the try and money keeps its previous value.
            response1 = serviceHandler.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance", 2, list);
            try {
                JSONObject jsonobject = new JSONObject(response1);
                JSONArray jsonArray = jsonobject.optJSONArray("result");
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                money = jsonObject.optString("amt").toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // If money is null or not a whole number, parsing fails and walletamount keeps its
                // previous value, which is 0 on a new fragment.
                walletamount = Integer.parseInt(money);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
