/*
 * Fragment form for a data-card recharge: the user picks an operator and a circle on two selection
 * screens, enters a number and amount, optionally ticks the box to use wallet balance, and the
 * request is posted to the recharge endpoint. onCreateView derives identity tokens, reads the user
 * id and starts WalletBalanceTask, whose result sets walletamount. Submitting runs validateForm
 * and chkpaisa, which either posts at once from the wallet or opens ClsWebActivity_runtime for
 * online payment, whose result returns through onActivityResult and then starts DataAsynck. Both
 * tasks share the pDialog field, and the outcome is reported through one of three dialogs or a
 * toast.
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
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Data extends Fragment {
    View view;
    int temp1,temp2;
    TextView btnDemo,btnDemoOperator1;
    Button datasubmit,secondButton;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * operator pick, the circle pick and the payment result apart.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_WALLET = 4;
    private static final int REQUEST_OPERATOR_TWO = 5;
    public static String RESULT_OPERATORNAME="operator";
    public static String RESULT_CIRCLCODE="operatorid";
    EditText dataviewcard,dataamt;
    String msg,authToken,scode,code,name,code1,name1,circlecode,number,opcode,amont,mode,signatureHash,mobile;
    /**
     * amount_amt is the entered amount, walletamount the balance loaded by WalletBalanceTask (0
     * until it arrives or if it cannot be parsed), and temp1 the amount actually sent in the
     * request.
     */
    int amount_amt,finalamount,walletamount;
    /**
     * Set to "yes" or "no" by the terms checkbox listener and read by chkpaisa and
     * onActivityResult to choose between wallet and online payment; it starts as "no" so an
     * untouched box means paying fully online.
     */
    String wlt_amt = "no";
    String uid;
    CheckBox chkBoxTerms;
    ProgressDialog pDialog;
    String firebaseToken;
    String money;
    String response1;
    String modulusHash;
    String error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_data, container, false);
        btnDemo = (TextView) view.findViewById(R.id.datacircle);
        btnDemoOperator1 = (TextView) view.findViewById(R.id.btnDemoOperator1);

        dataviewcard=(EditText)view.findViewById(R.id.dataviewcard);
        dataamt=(EditText)view.findViewById(R.id.dataamt);
        try {
            // Hash of the signing key's modulus, sent as request token
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            byte[] signatureBytes = info.signatures[0].toByteArray();
            CertificateFactory certFactory= CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));

            RSAPublicKey k = (RSAPublicKey) certificate.getPublicKey();
            modulusHash = String.valueOf(k.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();

        }
        // firebaseToken and authToken below both take the instance token; it is sent as "ftoken"
        // and also as the first "token" parameter.
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            // Each signature overwrites signatureHash, so with several signatures only the last
            // one's SHA digest survives; the Base64 DEFAULT flags end the string with a line
            // break. The two caught failures are ignored and leave the field null.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
        SessionManager session=new SessionManager(getActivity());
        HashMap<String, String> Cust = session.getUserDetails();
        // The user id is the session's "eid" entry and is sent as client_userid in the recharge
        // and as uid when loading the balance.
        uid=Cust.get("eid");
        authToken =  FirebaseInstanceId.getInstance().getToken();
        datasubmit=(Button)view.findViewById(R.id.datasubmit);

        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);

        datasubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
        // Each picker is launched for a result; the chosen code and name return through
        // onActivityResult and are shown on the tapped label.
        final Intent intent = new Intent(getActivity(), Data_OPTSelectionActivity.class);
        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, REQUEST_OPERATOR);

            }
        });
        final Intent intent1 = new Intent(getActivity(), Data_OPTSelectionActivity_Two.class);
        btnDemoOperator1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent1, REQUEST_OPERATOR_TWO);

            }
        });
        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (! chkBoxTerms.isChecked()){
                    wlt_amt = "no";
                }

                else{
                    wlt_amt="yes";
                }

            }
        });
        // Starts the balance fetch as soon as the view is built, so walletamount may still be 0 if
        // the user submits before it finishes.
        new WalletBalanceTask().execute();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or other results leave the form untouched.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_OPERATOR:
                        code = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_CODE);
                        name = data.getStringExtra(Data_OPTSelectionActivity.OPERATOR_NAME);
                        btnDemo.setText(code +" - "+ name);
                        break;
                    case REQUEST_WALLET:
                        scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
                        // The payment screen reports success as "00" or "true"; any other value
                        // shows the add-money failure dialog. On success the task starts with mode
                        // "online" when the wallet is not used, or "online_wallet" when the box is
                        // ticked and the balance is at most the entered amount; in both branches
                        // temp1 is the full entered amount. With the box ticked and the balance
                        // above the amount, no task starts.
                        if(scode.equals("00")||scode.equalsIgnoreCase("true")) {

                            if (wlt_amt.equals("no")) {
                                mode="online";
                                temp1=Integer.parseInt(dataamt.getText().toString());
                                new DataAsynck().execute();
                            }
                            else if (walletamount<=amount_amt)
                            {
                                mode="online_wallet";
                                temp1=Integer.parseInt(dataamt.getText().toString());
                                new DataAsynck().execute();
                            }

                        }

                        else
                        {
                            transaction_failed();
                        }
                        break;
                    case REQUEST_OPERATOR_TWO:

                        code1 = data.getStringExtra(Data_OPTSelectionActivity_Two.OPERATOR_CODE);
                        name1 = data.getStringExtra(Data_OPTSelectionActivity_Two.OPERATOR_NAME);
                        btnDemoOperator1.setText(code1 +" - "+ name1);
                        break;

                }
                break;

        }
    }
    public void validateForm()
    {
        // opcode and circlecode come from the two picker results; both are null until a pick is
        // made, which TextUtils.isEmpty treats as empty.
        opcode=code;
        number=dataviewcard.getText().toString();
        amont=dataamt.getText().toString();
        circlecode=code1;
        try
        {
            // Fields are checked in order and only the first problem is flagged. The last branch
            // parses the amount; text that is not an integer makes parseInt throw, and the empty
            // catch below swallows it so nothing happens.
            if(TextUtils.isEmpty(opcode))
            {
                btnDemo.setError("required");

            }
            else if(number.length()==0)
            {
                dataviewcard.setError("required");

            }

            else if(amont.length()==0)
            {
                dataamt.setError("required");

            }
            else if(TextUtils.isEmpty(circlecode))
            {
                btnDemoOperator1.setError("required");

            }


            else if (dataamt.getText().toString().length() == 0) {
                dataamt.setError("required");
            }

            else
            {
                amount_amt = Integer.parseInt(dataamt.getText().toString());
                chkpaisa();

            }
        }
        catch(Exception e)
        {

        }


    }
    public class DataAsynck extends AsyncTask<String, Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            try {

                // The form carries "token" twice, first the instance token and then the modulus
                // hash. amount is temp1, which chkpaisa or onActivityResult sets before this task
                // starts, and wallet_amount is the balance last loaded.
                RequestBody formBuilder = new FormBody.Builder()
                        .add("client_userid",uid)
                        .add("number", number)
                        .add("operator", opcode)
                        .add("token", authToken)
                        .add("circle", circlecode)
                        .add("rtype","DATA CARD")
                        .add("mode",mode)
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("amount",String.valueOf(temp1))
                        .add("method",	"App")
                        .add("token",modulusHash)
                        .add("ftoken",firebaseToken)
                        .add("mtoken",signatureHash)
                        .add("string_operator",name)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Rechargeurl);
                builder.post(formBuilder);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Any exception during the call is logged and null is returned, which
                // onPostExecute handles like an empty reply by showing the failure dialog.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String response)
        {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(response)) {
                    // Reads "status" and "message" from the first object of the "result" array.
                    // Status "0" clears the form and shows success, "1" shows the failure dialog
                    // with msg, "2" clears the form and toasts that the recharge is pending; other
                    // values change nothing. Parse errors are only logged.
                    JSONObject jobj = new JSONObject(response).optJSONArray("result").getJSONObject(0);
                    error = jobj.optString("status").toString();
                    msg= jobj.optString("message").toString();
                    if(error.equals("0"))
                    {
                        btnDemo.setText("");
                        dataviewcard.setText("");
                        dataamt.setText("");
                        btnDemoOperator1.setText("");
                        recharge_successful();

                    }
                    if(error.equals("1"))
                    {
                        recharge_failed();
                    }
                    if(error.equals("2"))
                    {
                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        btnDemo.setText("");
                        dataviewcard.setText("");
                        dataamt.setText("");
                        btnDemoOperator1.setText("");
                    }
                } else {
                    // An empty or null reply shows the failure dialog, where msg still holds
                    // whatever value it had before.
                    recharge_failed();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Non-cancelable, so its OK button is what leaves: it opens MainActivity and finishes the
     * hosting activity.
     */
    public void recharge_successful() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_successful, null);
        mBuilder.setView(mView);

        Button btok = (Button) mView.findViewById(R.id.btnok);
        final AlertDialog dialog = mBuilder.create();

        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call = new Intent(getActivity(), MainActivity.class);
                startActivity(call);
                getActivity().finish();
            }
        });

        dialog.show();
        dialog.setCancelable(false);


    }
    /**
     * Fills textView3 with msg, the server's message from the last reply, and, like the success
     * dialog, leads back to MainActivity on OK.
     */
    public void recharge_failed() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(mView);
        AlertDialog dialog = builder.create();
        dialog.show();

        Button btnOk = (Button) mView.findViewById(R.id.btnok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent call = new Intent(getActivity(), MainActivity.class);
                startActivity(call);
                getActivity().finish();

            }
        });
        TextView txtvw =(TextView) mView.findViewById(R.id.textView3);
        txtvw.setText(msg);
        dialog.setCancelable(false);

    }
    /**
     * Shown when the payment screen returns a code other than "00" or "true"; OK returns to
     * MainActivity.
     */
    public void transaction_failed() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        View mView = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(mView);
        Button btok = (Button) mView.findViewById(R.id.btnok);
        final AlertDialog dialog = builder.create();

        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call = new Intent(getActivity(), MainActivity.class);
                startActivity(call);
                getActivity().finish();

            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }
    /**
     * Decides how amount_amt is paid. With the box ticked and a balance covering it, the wallet
     * pays all: balance 500 and amount 300 send temp1 300 in mode "wallet". A balance of at least
     * 100 that falls short pays the rest online: balance 150 and amount 400 open the payment
     * screen for 250. A balance under 100 and under the amount only shows a toast. With the box
     * unticked the payment screen opens for the whole amount.
     */
    public void chkpaisa()
    {
        if (wlt_amt.equals("yes") )
        {
            if (walletamount >= amount_amt) {
                temp1 = amount_amt;
                mode="wallet";
                new DataAsynck().execute();
            } else if (walletamount >= 100 && walletamount <= amount_amt) {
                temp1 = amount_amt - walletamount;
                Intent call = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bundle = new Bundle();
                bundle.putString("amount", String.valueOf(temp1));
                call.putExtras(bundle);
                startActivityForResult(call, REQUEST_WALLET);

            }
            else if (walletamount < amount_amt)
            {
                Toast.makeText(getActivity(), "Required minimum 100 Rs in Wallet balance to continue further", Toast.LENGTH_SHORT).show();
            }
        }
        // Checked separately rather than as an else, but wlt_amt only ever holds "yes" or "no", so
        // at most one of the two blocks runs.
        if(wlt_amt.equals("no"))
        {
            Intent call = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle bundle = new Bundle();
            bundle.putString("amount", String.valueOf(amount_amt));
            call.putExtras(bundle);
            startActivityForResult(call, REQUEST_WALLET);
        }
    }
    /**
     * Loads the wallet balance for uid from the wallet_balance endpoint; doInBackground keeps the
     * "amt" string in money and onPostExecute converts it, so walletamount stays unchanged if the
     * reply or the number cannot be parsed.
     */
    private class WalletBalanceTask  extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(String... strings) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("uid",uid));
            ServiceHandler sh = new ServiceHandler();
            response1 = sh.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance", 2, nameValuePairs);
            try {
                JSONObject jobj = new JSONObject(response1).optJSONArray("result").getJSONObject(0);

                money= jobj.optString("amt").toString();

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
                // Parsed on the UI thread after the progress dialog closes; a null or non-integer
                // money leaves the previous walletamount, 0 on first load.
                walletamount =  Integer.parseInt(money);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
