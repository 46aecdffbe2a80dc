/*
 * Runs an insurance premium payment screen: the user picks an insurer, enters a policy number,
 * date of birth and amount, and can choose to draw on the wallet balance first. When the view is
 * created, the Amt task loads that balance into walletamount, and app-signature and Firebase
 * tokens are gathered for the payment request. On submit, validateForm checks the inputs and
 * chkpaisa either pays from the wallet alone or opens ClsWebActivity_runtime for the online share.
 * onActivityResult then starts InsuranceAsynck, which posts the form and shows a success, failure
 * or pending result.
 */
package com.dormevan;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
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

public class Activity_Insurance extends Fragment {
    View view;
    /**
     * Request code for the insurer picker; onActivityResult reads the chosen code and name when
     * this comes back.
     */
    private static final int REQUEST_OPERATOR = 1;
    public static String RESULT_OPERATORNAME = "operator";
    public static String RESULT_CIRCLCODE = "operatorid";
    String scode, mode;
    Button secondButton;
    int amount_amt;

    Button insbill;
    TextView insoperator;
    /**
     * wlt_amt is "yes" while the terms checkbox is ticked, meaning the wallet is used first, and
     * "no" otherwise; chkpaisa and onActivityResult branch on it.
     */
    String opcode, pno, dob, amount, error, money, code, name, wlt_amt = "no", msg, response1, mobile;
    /**
     * walletamount stays 0 until Amt parses the balance, and keeps its old value if parsing fails;
     * temp1 is the amount sent as "amount" in the recharge request.
     */
    int walletamount, temp1, temp2, finalamount;
    EditText inspolicy, insdob, amt;
    TextView btnDemo;
    ProgressDialog pDialog;
    CheckBox chkBoxTerms;
    /**
     * Request code for the online payment screen, whose result decides whether the recharge
     * request is sent.
     */
    private static final int REQUEST_WALLET = 4;
    /**
     * Static, so every instance of this fragment shares them; dob() sets them to today's date each
     * time it runs.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;

    String ATKN,tk,ftk,uid,mt;

    public Activity_Insurance() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_insurance, container, false);

        btnDemo = (TextView) view.findViewById(R.id.insoperator);
        inspolicy = (EditText) view.findViewById(R.id.inspolicy);
        insdob = (EditText) view.findViewById(R.id.insdob);
        amt = (EditText) view.findViewById(R.id.amt);
        insoperator = (TextView) view.findViewById(R.id.insoperator);
        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);
        try {
            // Takes the first signing certificate, reads its RSA modulus and keeps its hashCode as
            // tk; a key that is not RSA fails the cast, and the catch leaves tk null.
            Signature[] sign = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate c = cf.generateCertificate(new ByteArrayInputStream(sign[0].toByteArray()));
            PublicKey publicKey = c.getPublicKey();
            RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
            BigInteger modulus = rsaPublicKey.getModulus();
            int token = modulus.hashCode();
            tk=String.valueOf(token);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ftk = FirebaseInstanceId.getInstance().getToken();

        try
        {
            PackageInfo info= getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);

            // Each pass overwrites mt, so mt ends up as the Base64 SHA-1 digest of the last
            // signature; Base64.DEFAULT ends the text with a newline.
            for(Signature signature:info.signatures)
            {
                MessageDigest md=MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                mt= new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {}
        catch(NoSuchAlgorithmException e)
        {}


        uid = new SessionManager(getActivity()).getUserDetails().get("eid");
        // Holds the same Firebase token as ftk; it may be null if the token has not been issued
        // yet.
        ATKN = FirebaseInstanceId.getInstance().getToken();

        insbill = (Button) view.findViewById(R.id.insbill);

        insdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dob();

            }
        });
        insbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validateForm();


            }
        });

        // The intent is built once here and reused on every tap of the insurer field.
        Intent intent = new Intent(getActivity(), Insurance_OPTSelectionActivity.class);

        btnDemo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivityForResult(intent, REQUEST_OPERATOR);
            }
        });


        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Switches between wallet-first mode and full online payment, and relabels the
                // submit button to match.
                if (!chkBoxTerms.isChecked()) {
                    wlt_amt = "no";
                    insbill.setText("Proceed to Recharge");

                } else {
                    wlt_amt = "yes";
                    insbill.setText("Proceed");
                }
            }
        });


        // Loads the wallet balance as soon as the view exists, so chkpaisa normally has
        // walletamount before the user submits.
        Amt c = new Amt();
        c.execute();


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        switch (requestCode) {
            case REQUEST_OPERATOR:
                if (resultCode == Activity.RESULT_OK) {
                    // code becomes the opcode sent to the server, and the field shows it as "code
                    // - name".
                    code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                    name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                    btnDemo.setText(code + " - " + name);
                }
                break;
            case REQUEST_WALLET:
                if (resultCode == Activity.RESULT_OK) {

                    scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);

                    // The payment screen counts as successful only when it returns "00" or "true";
                    // any other value shows the add-money failure dialog.
                    if (scode.equals("00") || scode.equalsIgnoreCase("true")) {

                        if (wlt_amt.equals("no")) {
                            mode = "online";
                            // Pure online payment: the full entered amount is paid online and then
                            // recharged.
                            String one = amt.getText().toString();

                            temp1 = Integer.parseInt(one);
                            InsuranceAsynck a = new InsuranceAsynck();
                            a.execute();


                        }

                        else if (walletamount <=amount_amt) {
                            mode = "online_wallet";
                            String one = amt.getText().toString();
                            temp1 = Integer.parseInt(one);
                            InsuranceAsynck a = new InsuranceAsynck();
                            a.execute();


                        }


                    } else {

                        transaction_failed();
                    }
                }
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class InsuranceAsynck extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {


                OkHttpClient client = new OkHttpClient();

                // Both ATKN and tk are sent under the name "token". Any exception here, including
                // a missing response body, makes the method return null, which onPostExecute
                // treats as a failure.
                RequestBody formBody = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", pno)
                        .add("operator", opcode)
                        .add("dob",dob)
                        .add("token",ATKN)
                        .add("rtype","INSURANCE")
                        .add("mode", mode)
                        .add("method", "App")
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("amount",String.valueOf(temp1))
                        .add("token",tk)
                        .add("ftoken",ftk)
                        .add("mtoken",mt)

                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Rechargeurl);
                builder.post(formBody);

                Request request = builder.build();

                Response response = client.newCall(request).execute();
                String responseBody = response.body().string();
                return responseBody;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



        }

        @Override
        protected void onPostExecute(final String result) {


            if (pDialog.isShowing())
                pDialog.dismiss();
            try{
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json_response = new JSONObject(result);
                    // Expects the shape {"result":[{"status":..,"message":..}]}; a missing array
                    // or element throws, and the catch below swallows it with no dialog shown.
                    JSONArray jsonArr = json_response.optJSONArray("result");
                    JSONObject object = jsonArr.getJSONObject(0);
                    error = object.optString("status").toString();
                    msg = object.optString("message").toString();

                    // Status "0" means success, "1" failure and "2" pending; any other status
                    // dismisses the progress dialog and shows nothing else.
                    if(error.equals("0"))
                    {
                        // Overwrites the error text on the form fields with an empty string.
                        inspolicy.setError("");
                        inspolicy.setError("");
                        insdob.setError("");
                        amt.setError("");

                        recharge_successful();

                    }
                    if(error.equals("1"))
                    {
                        recharge_failed();
                    }
                    if(error.equals("2"))
                    {
                        Toast.makeText(getActivity(),"Recharge Pending ",Toast.LENGTH_SHORT).show();
                        inspolicy.setError("");
                        inspolicy.setError("");
                        insdob.setError("");
                        amt.setError("");

                    }

                } else {
                    // An empty or null response shows the failure dialog, whose text is msg from
                    // an earlier response, or null if there was none.
                    recharge_failed();
                }}catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    public void validateForm()
    {
        // opcode is only set through onActivityResult; without an insurer choice, the error is
        // shown on the policy field.
        opcode = code;

        pno = inspolicy.getText().toString();
        dob = insdob.getText().toString();

        amount = amt.getText().toString();

        try {

            if (TextUtils.isEmpty(opcode)) {
                inspolicy.setError("required");

            } else if (pno.length() == 0) {
                inspolicy.setError("required");
            } else if (dob.length() == 0) {
                insdob.setError("required");
            } else if (amount.length() == 0) {
                amt.setError("required");

            } else if (amt.getText().toString().length() == 0) {
                amt.setError("required");
            }

            else {
                // A non-numeric amount throws here and is caught below, so nothing happens and no
                // error is shown.
                amount_amt = Integer.parseInt(amt.getText().toString());
                chkpaisa();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void chkpaisa() {
        if (wlt_amt.equals("yes")) {

        // With the wallet covering the whole amount, the recharge is paid from the wallet alone,
        // with no online step.
        if (walletamount >= amount_amt)
        {
            temp1=amount_amt;
            mode = "wallet";
            InsuranceAsynck a = new InsuranceAsynck();
            a.execute();


        }
        else if (walletamount >= 100 && walletamount <= amount_amt) {
            temp1 =amount_amt -walletamount ;
            Intent intentpaisa = new Intent(getActivity(),ClsWebActivity_runtime.class);
            Bundle extras = new Bundle();
            extras.putString("amount", String.valueOf(temp1));
            intentpaisa.putExtras(extras);
            startActivityForResult(intentpaisa, REQUEST_WALLET);


        } else if (walletamount < amount_amt) {
            Toast.makeText(getActivity(), "Required minimum 100 Rs in Wallet balance to continue further", Toast.LENGTH_SHORT).show();
        }
    }

        // Without the wallet, the full amount goes to the online payment screen.
        if (wlt_amt.equals("no")) {
            Intent intentpaisa = new Intent(getActivity(),ClsWebActivity_runtime.class);
            Bundle extras = new Bundle();
            extras.putString("amount", String.valueOf(amount_amt));
            intentpaisa.putExtras(extras);
            startActivityForResult(intentpaisa, REQUEST_WALLET);
        }
    }
    public void dob() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Calendar months are zero-based, hence the +1; dates are not zero-padded, so 5
                // March 2001 becomes "5-3-2001".
                insdob.setText(dayOfMonth + "-"
                        + (monthOfYear + 1) + "-" + year);


            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }



    public void recharge_successful() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_successful,null);

        mBuilder.setView(mView);
        Button btn=(Button)mView.findViewById(R.id.btnok);
        final AlertDialog dialog = mBuilder.create();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        dialog.show();
        // The dialog can't be dismissed with Back; the only way out is the OK button, which opens
        // MainActivity and finishes the host activity.
        dialog.setCancelable(false);


    }

    public void recharge_failed()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_failed,null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        Button btn=(Button)mView.findViewById(R.id.btnok);
        TextView btn1= (TextView)mView.findViewById(R.id.textView3);
        // Shows the server's message from the last response, or the previous one if this response
        // could not be parsed.
        btn1.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i=new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        dialog.setCancelable(false);
    }
    public void transaction_failed()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_addmoney_failed,null);
        mBuilder.setView(mView);

        Button btn=(Button)mView.findViewById(R.id.btnok);
        final AlertDialog dialog = mBuilder.create();
        btn.setOnClickListener(new View.OnClickListener() {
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
     * Fetches the wallet balance for uid with a POST-style service call and keeps the raw "amt"
     * text in money.
     */
    private class Amt extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the pDialog field with InsuranceAsynck; each task creates its own dialog and
            // dismisses whichever one the field holds at the end.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {


            List<NameValuePair> params = new ArrayList<NameValuePair>();


            params.add(new BasicNameValuePair("uid",uid ));


            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // making a request to url and getting response
            String url = URLS.BASE + "/recharge/App_json/wallet_balance";
            response1 = sh.makeServiceCall(url, 2, params);

            try {
                // A null or malformed response throws here; money then keeps its earlier value,
                // and the parse below decides walletamount.
                JSONObject jsonObj = new JSONObject(response1);

                // Getting JSON Array node
                JSONArray result = jsonObj.optJSONArray("result");
                JSONObject o = result.getJSONObject(0);
                money = o.optString("amt").toString();




            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                // A null or non-integer "amt", such as "120.50", throws; walletamount then keeps
                // its old value, which is 0 on first load.
                walletamount=Integer.parseInt(money);
            } catch (Exception e) {
                e.printStackTrace();
            }






        }
    }

}
