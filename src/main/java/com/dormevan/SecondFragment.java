/*
 * Runs the electricity bill payment screen: the user picks a provider in
 * Electricity_OPTSelectionActivity, enters an account number and amount, and can choose to draw on
 * a wallet balance fetched when the view is built. onCreateView binds the views, computes two
 * signing-certificate values, reads the user id and starts WalletBalanceTask, which fills
 * walletamount. The pay button runs validateForm and then chkpaisa. chkpaisa either posts at once
 * through ElecAsynck or opens ClsWebActivity_runtime for the online part, whose result returns
 * through onActivityResult before ElecAsynck posts. Fields carry the state between these steps, so
 * validateForm must run before ElecAsynck reads number, opcode, cycle, sbunit and getname.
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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondFragment extends Fragment {
    EditText eleccycle ,bunit,city;
    String response1,getname;
    /**
     * wlt_amt mirrors the wallet checkbox as "yes" or "no" and is read by chkpaisa and the
     * REQUEST_WALLET branch; it starts as "no", so an untouched checkbox means the whole amount is
     * paid online.
     */
    String name ,wlt_amt="no",code,number,amount,fcmToken,cycle,sbunit,appSignatureHash;
    EditText elecviewcard;
    TextView btnDemo,cyclet;
    /**
     * Request code for the provider picker, matched by the first case in onActivityResult.
     */
    private static final int REQUEST_OPERATOR = 1;
    TextInputLayout  billingUnitLayout,numberLayout,cycle1;
    CheckBox chkBoxTerms;
    Button elecbill;

    View view;
    ProgressDialog pDialog;
    String mobile,money, mode,subd,error;
    String certificateHash,scode,uid;
    /**
     * amount_amt is the entered amount, walletamount is the balance parsed by WalletBalanceTask (0
     * until that finishes or if parsing fails), and temp1 is the amount actually placed in the
     * recharge request.
     */
    int rechargeStatus,amount_amt,walletamount,temp1,temp2,finalamount;
    EditText amt;
    /**
     * Request code for the online payment screen, matched by the second case in onActivityResult.
     */
    private static final int REQUEST_WALLET= 4;
    Button secondButton;

    public static String RESULT_OPERATORNAME = "operator";
    public static String RESULT_CIRCLCODE = "operatorid";
    /**
     * opcode and getname are copies of code and name taken in validateForm, and they are what
     * ElecAsynck sends.
     */
    String opcode,msg,firebaseToken;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //  Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_second, container, false);

        btnDemo = (TextView)view.findViewById(R.id.elecoperator);
        elecviewcard=(EditText)view.findViewById(R.id.elecviewcard);
        numberLayout = (TextInputLayout)view.findViewById(R.id.v);
        cycle1=(TextInputLayout)view.findViewById(R.id.cycle1);
        billingUnitLayout=(TextInputLayout)view.findViewById(R.id.buu);
        // Start with a generic number hint and hide the billing unit and cycle fields; a provider
        // chosen later can show and relabel them.
        cycle1.setHint("Cycle");
        billingUnitLayout.setHint("Billing unit");
        billingUnitLayout.setVisibility(View.GONE);
        cycle1.setVisibility(View.GONE);
        numberLayout.setHint("Number");
        amt=(EditText)view.findViewById(R.id.amtt);
        cyclet=(EditText)view.findViewById(R.id.cyclet);
        bunit=(EditText)view.findViewById(R.id.bunit);
        city=(EditText)view.findViewById(R.id.city);

        // certificateHash is the hashCode of the RSA modulus of the first signing certificate, as
        // a decimal string, and is sent as "token"; if the key is not RSA or the lookup fails, the
        // exception is printed and the field stays null.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            certificateHash = String.valueOf(((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Read once while the view is built and sent later as "ftoken".
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        try {
            // For each signing certificate, take a SHA digest and Base64-encode it. The loop
            // overwrites appSignatureHash, so the last signature's value is the one kept.
            // Base64.DEFAULT wraps lines and ends the text with a newline, and that newline is
            // sent as part of "mtoken".
            Signature[] sigs = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : sigs) {


                MessageDigest md = null;

                md = MessageDigest.getInstance("SHA");

                md.update(sig.toByteArray());

                appSignatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
               }
        }
        catch(PackageManager.NameNotFoundException e)
        {}
        catch (NoSuchAlgorithmException e) {}

        // uid comes from the stored session under KEY_EID and is null if no login was ever saved;
        // both the wallet lookup and the recharge request send it.
        SessionManager sessionManager = new SessionManager(getActivity());

        HashMap<String, String> data = sessionManager.getUserDetails();

        uid = data.get(SessionManager.KEY_EID);

        fcmToken = FirebaseInstanceId.getInstance().getToken();




        chkBoxTerms = (CheckBox)view.findViewById(R.id.chkboxSignUp_terms);
        elecbill =(Button)view.findViewById(R.id.elecbill);
        // Pay button: every press re-reads the form and may start a new request or payment screen.
        elecbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
  // One intent is built here and reused for every press of the provider label.
  final Intent intent = new Intent(getActivity(), Electricity_OPTSelectionActivity.class);

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(intent, REQUEST_OPERATOR);

            }
        });



        // Keep wlt_amt in step with the checkbox so the payment route can be chosen later without
        // reading the view.
        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(!chkBoxTerms.isChecked())
                {
                    wlt_amt="no";
                }
                else
                {
                    wlt_amt="yes";
                }
            }
        });



        // The balance is fetched each time the view is created; a payment started before it
        // returns sees walletamount as 0, or as the value from an earlier run.
        new WalletBalanceTask().execute();


        return view;




         }
    /**
     * Only RESULT_OK results are handled; a cancelled provider pick or payment leaves every field
     * unchanged.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPERATOR:

                    // code is kept as the operator id to send, and name becomes both the label
                    // text and the key for the checks below.
                    code = data
                            .getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_CODE);
                    name = data
                            .getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_NAME);
                    btnDemo.setText(name);
                    // Each provider is an independent exact-text check on the display name. It
                    // sets the number hint and whether the extra fields are shown. A name matching
                    // no check leaves the hint and visibility from the previous pick.
                    if(name.equals("Ajmer Vidyut Vitran Nigam - RAJASTHAN")) {
                          billingUnitLayout.setVisibility(View.GONE);
                               cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }
                    if(name.equals("APDCL - ASSAM")) {
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer ID");


                    }if(name.equals("BESCOM - BENGALURU")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("BEST Electricity - Mumbai")){

                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer ID");


                    }
                    if(name.equals("BSES Rajdhani Power Limited - Delhi")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Customer Number");

                    }
                    if(name.equals("BSES Yamuna Power Limited - Delhi")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Customer Number");

                    }
                    if(name.equals("CESC - WEST BENGAL")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer ID");

                    }
                    if(name.equals("CSEB - CHHATTISGARH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("BP Number");

                    }

                    if(name.equals("India Power")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("Jaipur Vidyut Vitran Nigam - RAJASTHAN")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }

                    if(name.equals("Jamshedpur Utilities & Services (JUSCO)")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint(" Business Partner Number ");

                    }
                    if(name.equals("Jodhpur Vidyut Vitran Nigam - RAJASTHAN")){
                        cycle1.setVisibility(View.GONE);
                        billingUnitLayout.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }

                    if(name.equals("Madhya Kshetra Vitaran - MADHYA PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    // This provider shows both extra fields. Their text goes out as "bunit" and
                    // "cycle".
                    if(name.equals("MSEDC - MAHARASHTRA")) {
                        billingUnitLayout.setVisibility(View.VISIBLE);
                        cycle1.setVisibility(View.VISIBLE);
                        numberLayout.setHint("Consumer Number");
                        billingUnitLayout.setHint("Billing Unit");
                        cycle1.setHint("Processing Cycle");

                    } if(name.equals("Noida Power - NOIDA")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("Paschim Kshetra Vitaran - MADHYA PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    // Shows only the cycle field, relabelled for this provider; its text is still
                    // sent as "cycle".
                    if(name.equals("Reliance Energy Limited")){
                        cycle1.setVisibility(View.VISIBLE);
                        billingUnitLayout.setVisibility(View.GONE);
                        numberLayout.setHint("Account Number");
                        cycle1.setHint("Cycle Number");

                    }
                    if(name.equals("Tata Power Delhi Limited - Delhi")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Customer Number");

                    }
                    // Relabels the cycle field to ask for a city, but the value typed there is
                    // read from cyclet and sent as "cycle".
                    if(name.equals("Torrent Power")){
                        cycle1.setVisibility(View.VISIBLE);
                        billingUnitLayout.setVisibility(View.GONE);
                        numberLayout.setHint("Service Number");
                        cycle1.setHint("City Name");

                    }
                    if(name.equals("UPPCL - UTTAR PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("APEPDCL - ANDHRA PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Service Number");

                    }
                    if(name.equals("APSPDCL - ANDHRA PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Service Number");

                    }
                    if(name.equals("BESL - BHARATPUR")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }
                    if(name.equals("BKESL - BIKANER")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }
                    if(name.equals("CSPDCL - CHHATTISGARH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }


                    if(name.equals("Daman and Diu Electricity")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Account Number");

                    }
                    if(name.equals("KEDL - KOTA")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }
                    if(name.equals("MGVCL - GUJARAT")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("Muzaffarpur Vidyut Vitran")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("North Bihar Electricity")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("CA Number");

                    }
                    if(name.equals("NESCO - ODISHA")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("PGVCL - GUJARAT")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("South Bihar Electricity")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("CA Number");

                    }
                    if(name.equals("SNDL Power - NAGPUR")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("SOUTHCO - ODISHA")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("Tata Power - MUMBAI")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }

                    if(name.equals("TPADL - AJMER")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("K Number");

                    }

                    if(name.equals("UGVCL - GUJARAT")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }
                    if(name.equals("UPPCL - UTTAR PRADESH")){
                        billingUnitLayout.setVisibility(View.GONE);
                        cycle1.setVisibility(View.GONE);
                        numberLayout.setHint("Consumer Number");

                    }




                    break;
// The online payment screen reports back in RESULT_WALLET; any value other than "00" or "true"
// (case-insensitive) is treated as a failed payment and shows transaction_failed.
case REQUEST_WALLET:
    scode = data
            .getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
    if(!scode.equals("00") && !scode.equalsIgnoreCase("true"))
    {
        transaction_failed();
    }
    else
    {


        // Online-only route: temp1 is the full amount read again from the field, sent with mode
        // "online".
        if(wlt_amt.equals("no")){

            mode="online";
            temp1 = Integer.parseInt(amt.getText().toString());
            new ElecAsynck().execute();
        }
        else if(walletamount <= amount_amt)
        {
            mode="online_wallet";
            temp1 = Integer.parseInt(amt.getText().toString());
            new ElecAsynck().execute();

        }

    }
break;

            }
        }}
    /**
     * Posts the recharge as a form to URLS.Rechargeurl_Elect with OkHttp on a background thread. A
     * blocking progress dialog is shown during the call, and the JSON reply then picks the result
     * dialog.
     */
    public class ElecAsynck extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is one field shared with WalletBalanceTask, so starting this task replaces
            // any dialog reference that task holds.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... _params) {
            OkHttpClient client = new OkHttpClient();
            Response responses = null;
            String jsonData = null;
            try {

                // The values come from fields set earlier. wallet_amount is sent on every route,
                // including "online". token, mtoken and ftoken carry the values computed in
                // onCreateView.
                RequestBody formBody = new FormBody.Builder()
                        .add("client_userid",uid)

                        .add("number",number)
                        .add("operator",opcode)
                        .add("amount",String.valueOf(temp1))
                        .add("rtype","ELECTRICITY")
                        .add("cycle",cycle)
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("method","App")
                        .add("string_operator",getname)
                        .add("token",certificateHash)
                        .add("ftoken",firebaseToken)
                        .add("mode",mode)
                        .add("bunit",sbunit)
                        .add("mtoken",appSignatureHash)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Rechargeurl_Elect);
                builder.post(formBody);
                Request request = builder.build();
                // Any exception, such as a network failure, is printed and leaves jsonData null,
                // which onPostExecute handles as a failure.
                responses = client.newCall(request).execute();
                jsonData = responses.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;


        }


        @Override
        protected void onPostExecute(String _result)
        {if (pDialog.isShowing()) {
            pDialog.dismiss();


        }
            try {
                // A null or empty reply goes to recharge_failed, which then shows whatever msg
                // holds from an earlier reply (null the first time).
                if (!TextUtils.isEmpty(_result)) {
                    JSONObject rechargeInfo = new JSONObject(_result);
                    Log.e("in post", "execute");

                    // The reply is expected as {"result":[{"status":n,"message":"..."}]}, and only
                    // the first element is read. optInt returns 0 when "status" is missing, and 0
                    // is handled as success.
                    JSONArray jsonArray = rechargeInfo.optJSONArray("result");


                    JSONObject response = jsonArray.getJSONObject(0);

                    rechargeStatus = response.optInt("status");

                    msg = response.optString("message").toString();

                    // Status 0 shows the success dialog, 1 the failure dialog with the server
                    // message, and 2 a pending toast; any other value shows nothing.
                    if (rechargeStatus == 0){
                        recharge_successful();
                    }
                    if (rechargeStatus == 1){
                        recharge_failed();
                    }
                    if (rechargeStatus == 2){
                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    recharge_failed();
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }
    /**
     * Copies the form into shared fields, then checks operator, number and amount in that order.
     * Only the first missing value gets an error and the rest are skipped. Only when all three are
     * present does it parse the amount and hand over to chkpaisa.
     */
    public void validateForm(){
        opcode=code;
        number=elecviewcard.getText().toString();
        amount=amt.getText().toString();
        cycle=cyclet.getText().toString();
        sbunit=bunit.getText().toString();
        getname=name;



        try{

            // opcode is null until a provider has been picked, and TextUtils.isEmpty treats null
            // as empty.
            if (TextUtils.isEmpty(opcode)) {
                btnDemo.setError("required");
            }
           else if (number.length() == 0) {
                elecviewcard.setError("required");
            } else if (amt.getText().toString().length() == 0) {
                amt.setError("required");
            }

            else {

                // A non-integer amount such as "12.5", or one beyond int range, makes parseInt
                // throw; the catch below prints it and no payment starts.
                amount_amt = Integer.parseInt(amt.getText().toString());
                chkpaisa();




            }}catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Chooses the payment route from the checkbox and the balance. Wallet on with balance at least
     * the amount pays fully from the wallet (mode "wallet"). Wallet on with a smaller balance of
     * at least 100 opens the payment screen for the difference. Wallet on with a balance under 100
     * only shows a toast. Wallet off opens the payment screen for the full amount.
     */
    public void chkpaisa(){


        if(wlt_amt.equals("yes")){
            // Example: amount 300 and balance 450 send amount 300 with mode "wallet" straight
            // away, with no payment screen.
            if(walletamount >= amount_amt){
               temp1 = amount_amt;
                mode="wallet";
                new ElecAsynck().execute();


            }
            else{


                // Here the balance is already below the amount, so only the 100 minimum decides.
                // Example: amount 500 and balance 200 open the payment screen with amount 300.
                if(walletamount>=100 && walletamount<=amount_amt){

                    temp1=(amount_amt)-(walletamount);
                    Intent gototransfer = new Intent(getActivity(), ClsWebActivity_runtime.class);
                    Bundle basket = new Bundle();
                    basket.putString("amount",String.valueOf(temp1));
                    gototransfer.putExtras(basket);
                    startActivityForResult(gototransfer, REQUEST_WALLET);

                }else if(walletamount < amount_amt){
                    Toast.makeText(getActivity(),"Required minimum 100 Rs in Wallet balance to continue further",Toast.LENGTH_SHORT).show();
                }

            }




        }

        // Separate check rather than an else, but wlt_amt only holds "yes" or "no", so at most one
        // branch runs.
        if(wlt_amt.equals("no")){


            Intent gototransfer = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle basket = new Bundle();

            // The full entered amount goes to the payment screen; temp1 is set only after the
            // screen reports success.
            basket.putString("amount",String.valueOf(amount_amt));
            gototransfer.putExtras(basket);
            startActivityForResult(gototransfer, REQUEST_WALLET);




        }

    }

    /**
     * Shows a non-cancelable success dialog whose OK button opens MainActivity and finishes the
     * host activity, so the form is not left behind.
     */
    public  void recharge_successful(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_successful, null);
        alertDialogBuilder.setView(view);
        Button button = (Button) view.findViewById(R.id.btnok);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Intent home = new Intent(getActivity(), MainActivity.class);
                startActivity(home);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }
    /**
     * Failure dialog built like the success one, but it also puts the server's msg into textView3
     * after the button is wired.
     */
    public void recharge_failed(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_recharge_failed, null);
        alertDialogBuilder.setView(view);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button button = (Button) view.findViewById(R.id.btnok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Intent home = new Intent(getActivity(),  MainActivity.class);
                startActivity(home);
                getActivity().finish();
            }
        });
        TextView txt = (TextView) view.findViewById(R.id.textView3);

        txt.setText(msg);



        alertDialog.setCancelable(false);
    }
    /**
     * Shown when the online payment step reports failure, before any recharge request is made; it
     * carries no server message and its OK also returns to MainActivity.
     */
    public void transaction_failed(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.custome_dialog_addmoney_failed, null);
        alertDialogBuilder.setView(view);
        Button button = (Button) view.findViewById(R.id.btnok);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(getActivity(), MainActivity.class);
                startActivity(home);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }
    /**
     * Fetches the user's wallet balance by posting uid to the wallet_balance endpoint through
     * ServiceHandler. The "amt" text is stored in money on the background thread and parsed into
     * walletamount on the UI thread.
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
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid",uid));



            String Url = URLS.BASE + "/recharge/App_json/wallet_balance";
            // Making a request to url and getting response
            response1 = sh.makeServiceCall(Url, 2, params);




            JSONObject walletJsonObj = null;
            try {
                // A null response or an unexpected shape throws here; the exception is printed and
                // money keeps its previous value.
                walletJsonObj = new JSONObject(response1);

                JSONArray jsonArray = walletJsonObj.optJSONArray("result");


                JSONObject response = jsonArray.getJSONObject(0);
                // Only the first element of the "result" array is read.
                money =response.optString("amt").toString();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Dismiss through the shared field; if ElecAsynck has replaced pDialog meanwhile, this
            // affects that dialog instead.
            if (pDialog.isShowing() )
            {
                pDialog.dismiss();
            }


            try {
                // A balance with decimals such as "150.50", or a null money, makes parseInt throw;
                // walletamount then keeps its earlier value, 0 on a first run.
                walletamount=Integer.parseInt(money);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
