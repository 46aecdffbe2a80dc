/*
 * Collects a mobile number, a prepaid or postpaid type, an operator and circle, and an amount,
 * then submits a recharge request. When the view is created, it builds three device tokens (two
 * from the app's signing certificate and one Firebase token), reads the user id from the session,
 * and starts Amt to load the wallet balance into walletamount. The submit button runs validateForm
 * and then chkpaisa. That step either posts straight from the wallet through MobileAsynck or opens
 * ClsWebActivity_runtime for payment, whose result comes back to onActivityResult under request
 * code 4 and then triggers MobileAsynck. Operator screens return under codes 1 and 3 and the
 * contact picker under 2, and shared fields carry the choices between these callbacks.
 */
package com.dormevan;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Mobile extends Fragment {
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM1 = "param1";
    /**
     * response1 holds the raw wallet-balance reply from Amt, and mobileno is the number as
     * captured at validation time, which MobileAsynck posts.
     */
    String type,response1,mobileno,amt;
    /**
     * amount_amt is the parsed amount field. walletamount is set only when Amt's reply parses as
     * an integer, so it stays 0 until then.
     */
    int amount_amt,finalamount,walletamount;
    /**
     * mode is posted as the "mode" form field and takes the values "wallet", "online" or
     * "online_wallet". cardtype is the copy of type made in validateForm.
     */
    String mode,cardtype;
    String msg;
    EditText mobilenumber,amount;
    /**
     * temp1 is the amount actually posted to the recharge URL. In the partial-wallet case of
     * chkpaisa it first holds only the shortfall sent to payment.
     */
    int temp1, temp2;
    String money;
    /**
     * These three tokens go with every recharge post: mt is the Base64 SHA digest of the signing
     * certificate, tk is the modulus hash, and ftk is the Firebase token.
     */
    String mt,tk,ftk;
    Button recharge;
    String response,uid,error,circle_cd,operator_cd;
    ArrayList<OperatorCode> inboxList;
    ProgressDialog pDialog;
    Spinner currentoperator;
    private OnFragmentInteractionListener mListener;
    ArrayAdapter<String> adapter;
    RadioButton prepaid, postpaid;
    RadioGroup radioGroup;
    RadioButton radioButton;
    ArrayList<String> operatorcode,circlecode;
    String code, scode;
    CheckBox checkBoxWallet;
    String mobile;
    String number;
    Button btn_mob;
    String three,operator,ATKN;
    private String mParam1;
    private String mParam2;
    /**
     * onActivityResult switches on the literals 1 to 4, which match REQUEST_OPERATOR,
     * REQUEST_CODE_PICK_CONTACTS, POSTPAID and REQUEST_WALLET, so changing a constant alone would
     * not reroute a result.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_WALLET = 4;
    private static final int POSTPAID = 3;
    Intent intent, intent2;
    /**
     * These fields are filled only by operator selection results. validateForm treats a null
     * operatorID or circleID as "not chosen yet".
     */
    String circleID, operatorName, operatorID, circleName;
    TextView btnDemo;
    CheckBox chkBoxTerms;
    /**
     * Holds "yes" or "no", toggled by the terms checkbox. chkpaisa and the code-4 result use it to
     * decide whether the wallet pays part or all of the recharge.
     */
    String wlt_amt = "no";
    private static final int REQUEST_CODE_PICK_CONTACTS = 2;
    private Uri uriContact;
    private String contactID; // contacts unique ID
    Context context;
    ImageView pickupcontact;
    String contactNumber = null;
    String contactName = null;
    String getOperatorCode;
    /**
     * Request code passed to requestPermissions for the contacts permission.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {android.Manifest.permission.READ_CONTACTS};
    JSONArray products,products1;
    public Activity_Mobile() {    }

    /**
     * Puts both parameters into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static Activity_Mobile newInstance(String param1, String param2) {
        Activity_Mobile fragment = new Activity_Mobile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails
        // immediately rather than at the first onButtonPressed call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_mobile, container, false);
        mobilenumber = (EditText) view.findViewById(R.id.mobile);

        try {
            // Reads the signing signatures of the com.dormevan package for the tk token.
            @SuppressLint("PackageManagerGetSignatures") Signature[] sigs = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : sigs) {


                // Each pass parses the first signature, so tk comes from sigs[0] however many
                // signatures are returned.
                final X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(sigs[0].toByteArray()));
                RSAPublicKey rsaPublicKey = (RSAPublicKey) cert.getPublicKey();

//                The modulus is a java.math.BigInteger; its hashCode() is taken as the unique key of the APK signature

                int uniqueKey = rsaPublicKey.getModulus().hashCode();
                tk = String.valueOf(uniqueKey);

            }
        }
        catch(java.security.cert.CertificateException ex)
        {

            // On any failure here tk keeps its previous value, null on first creation, and is
            // still posted later.
            ex.printStackTrace();
        }



        catch(Exception e)
        {
            e.printStackTrace();
        }


        // Fetched once per view creation and posted as ftoken with each recharge.
        ftk = FirebaseInstanceId.getInstance().getToken();

    try{
        PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
        for (android.content.pm.Signature signature : info.signatures) {
            // With the standard providers "SHA" resolves to SHA-1. Base64.DEFAULT appends a line
            // break, so mt ends with a newline, and with several signatures the last one wins.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
        }
    } catch (PackageManager.NameNotFoundException e) {

    } catch (NoSuchAlgorithmException e) {

    }

        // uid comes from the session's "eid" entry and is sent as the user id by both Amt and
        // MobileAsynck.
        SessionManager session = new SessionManager(getActivity());
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // get user id
        uid = user.get("eid");

        chkBoxTerms = (CheckBox) view.findViewById(R.id.chkboxSignUp_terms);
        currentoperator = (Spinner) view.findViewById(R.id.operator);
        amount= (EditText) view.findViewById(R.id.amount);
        pickupcontact = (ImageView) view.findViewById(R.id.pickupcontact);
        radioGroup=(RadioGroup)view.findViewById(R.id.radiogroup);
        prepaid=(RadioButton)view.findViewById(R.id.prepaid);
        postpaid=(RadioButton)view.findViewById(R.id.postpaid);
        btnDemo = (TextView) view.findViewById(R.id.btnDemoOperator);
        // Both operator-screen intents are built once here and reused on every tap of btnDemo.
        intent = new Intent(getActivity(), OperatorSelectionActivity.class);
        intent2 = new Intent(getActivity(), OperatorSelectionActivity_Postpaid.class);
        btnDemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Relies on type having been set by the initial radio check or a radio click.
                // "Prepaid" opens the prepaid screen with code 1, and any other value opens the
                // postpaid screen with code 3.
                if (type.equals("Prepaid")) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent2, 3);
                }

            }
        });
        inboxList = new ArrayList<OperatorCode>();
        operatorcode = new ArrayList<String>();
        circlecode = new ArrayList<String>();
        // Captures whichever radio button is checked at inflation time, to seed type below.
        int selectedId=radioGroup.getCheckedRadioButtonId();

        radioButton=(RadioButton)view.findViewById(selectedId);
        btn_mob=(Button)view.findViewById(R.id.btn_mob);
        btn_mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
        // type is seeded only when the default checked button is labelled "Prepaid". Otherwise it
        // stays unset until a radio button is clicked.
        if(radioButton.getText().toString().equals("Prepaid")){
            type=radioButton.getText().toString();
        }



        currentoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                try {

                    // On selecting a spinner item
                    String item = currentoperator.getSelectedItem().toString();
                    // Index 0 of the spinner is the "Select Operator Name" placeholder, so spinner
                    // position 2 maps to inboxList index 1. Out-of-range lookups end in the catch
                    // and only get logged.
                    if (!item.equalsIgnoreCase("Select Operator Name")) {
                        getOperatorCode = item;
                        code = inboxList.get(position - 1).getOperatorcode().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        prepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type stores the button's visible label, and btnDemo and the server compare that
                // label text.
                type=prepaid.getText().toString();
            }
        });

        postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=postpaid.getText().toString();
            }
        });

        pickupcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hasPermissions returns true below Android M, so older devices open the picker
                // directly. On M and above the request runs asynchronously, so the first tap may
                // open nothing and the user must tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(getActivity(), PERMISSIONS)) {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
                    }
                }

                if (!hasPermissions(getActivity(), PERMISSIONS)) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
                }
                if (hasPermissions(getActivity(), PERMISSIONS)) {

                    // Let the user pick a contact
                    Intent cInt = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(cInt, REQUEST_CODE_PICK_CONTACTS);
                }
            }
        });

        // Checking the box switches to wallet use ("yes") and shortens the button label;
        // unchecking goes back to paying the full amount online.
        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!chkBoxTerms.isChecked()) {
                    wlt_amt = "no";
                    btn_mob.setText("Proceed to Recharge");
                } else {
                    wlt_amt = "yes";
                    btn_mob.setText("Proceed");

                }

            }
        });
        // Refreshes the wallet balance each time the view is created, behind a blocking progress
        // dialog.
        new Amt().execute();
        return view;
    }

    public void onActivityResult(int reqCode, int resultCode, Intent cIntent) {
        super.onActivityResult(reqCode, resultCode, cIntent);
        // -1 is Activity.RESULT_OK, so cancelled or failed returns from any launched screen are
        // ignored entirely.
        if (resultCode == -1) {
            switch (reqCode) {
                case 1:
                    operatorName = cIntent.getStringExtra(
                            OperatorSelectionActivity.RESULT_OPERATORNAME);
                    circleName = cIntent.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLCODE);
                    circleID = cIntent.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLEID);
                    operatorID = cIntent.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORID);
                    btnDemo.setText(operatorName + " -  " + circleName);

                    break;
                case 2:
                    // The picked contact URI is stored first, because both retrieve methods query
                    // it.
                    uriContact = cIntent.getData();


                    retrieveContactNumber();
                    retrieveContactName();
                    break;
                case 3:
                    operatorName = cIntent.getStringExtra(
                            OperatorSelectionActivity_Postpaid.RESULT_OPERATORNAME);
                    circleName = cIntent.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLCODE);
                    circleID = cIntent.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID);
                    operatorID = cIntent.getStringExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORID);
                    btnDemo.setText(operatorName + " -  " + circleName);
                    break;

                case 4:
                    // Payment counts as successful only for "00" or "true" (case-insensitive); any
                    // other value shows the add-money failure dialog.
                    scode = cIntent.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
                    if (scode.equals("00") || scode.equalsIgnoreCase("true")) {
                        // Without the wallet, the full amount is posted in online mode. With the
                        // wallet, temp1 is reset to the full amount and the wallet share is posted
                        // alongside. For example, amount 250 and wallet 150 paid 100 online and
                        // now posts amount 250, mode online_wallet and wallet_amount 150. If
                        // neither branch matches, nothing is posted.
                        if (wlt_amt.equals("no")) {
                            mode = "online";
                            temp1 = Integer.parseInt((String) amount.getText().toString());
                            new MobileAsynck().execute();
                        } else if (walletamount <= amount_amt) {
                            mode = "online_wallet";
                            temp1 = Integer.parseInt(amount.getText().toString());
                            new MobileAsynck().execute();
                        }


                    } else {
                        transaction_failed();
                    }
                    break;


                default:
                    break;
            }
        }
    }
    private void retrieveContactName() {
        // This local shadows the contactName field, so the name is only shown in a toast and the
        // field is not updated.
        String contactName = null;

        // querying contact data store
        Cursor cursor = getActivity().getContentResolver().query(uriContact, null, null, null,
                null);

        if (cursor.moveToFirst())
        {

            // DISPLAY_NAME = The display name for the contact.

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }

        cursor.close();

        Toast.makeText(getActivity(), contactName, Toast.LENGTH_SHORT).show();
    }
    /**
     * Query the Uri and read contact details. Handle the picked contact data.
     */
    private void retrieveContactNumber() {

        // getting contacts ID
        Cursor cursorID = getActivity().getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null,
                null,
                null);
        // contactID keeps its previous value if the picked URI returns no row.
        if (cursorID.moveToFirst()) {

            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursorID.close();
        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

                new String[]{contactID},
                null);

        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Strips every non-digit, so "+91 98765-43210" becomes "919876543210".
            String mynum = contactNumber.replaceAll("[\\D]", "");

            // At most one prefix is removed, and a leading "0" is checked first. So "919876543210"
            // becomes "9876543210", and "09876543210" becomes "9876543210".
            if (mynum.startsWith("0")) {
                mynum = mynum.replaceFirst("0", "");
            } else if (mynum.startsWith("91")) {
                mynum = mynum.replaceFirst("91", "");
            }

            mobilenumber.setText(mynum);
        }

        cursorPhone.close();


    }
    /**
     * Forwards the URI to the host activity, and does nothing after onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Checks run in order and only the first failure is flagged: empty number, fewer than 10
     * characters, no operator, no circle, empty amount. The early parse is wrapped so an empty
     * amount reaches its own check instead of aborting.
     */
    public void validateForm() {
        cardtype = type;
        mobileno = mobilenumber.getText().toString();
        operator_cd = operatorID;
        circle_cd = circleID;
        try {
            amount_amt = Integer.parseInt((String) amount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int len = mobileno.length();
        if (mobileno.length() == 0) {
            mobilenumber.setError("required");
        } else if (len < 10) {
            mobilenumber.setError("Invalid Number");
        } else if (operator_cd == null) {
            btnDemo.setError("required");
        } else if (circle_cd == null) {
            btnDemo.setError("required");
        } else if (amount.getText().toString().length() == 0) {
            amount.setError("required");
        } else {
            amount_amt = Integer.parseInt((String) amount.getText().toString());
            chkpaisa();
        }

    }

    /**
     * With the wallet, there are three cases. Wallet 500 against amount 200 posts 200 from the
     * wallet. Wallet 150 against 250 sends the 100 shortfall to payment. Wallet 50 against 250
     * only shows the minimum-balance toast.
     */
    public void chkpaisa() {
        if (wlt_amt.equals("yes")) {
            if (walletamount >= amount_amt) {
                temp1 = amount_amt;
                mode = "wallet";
                new MobileAsynck().execute();

            } else if (walletamount >= 100 && walletamount <= amount_amt) {
                temp1 = amount_amt - walletamount;
                Intent sendAmount = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle bun = new Bundle();
                bun.putString("amount", String.valueOf(temp1));
                sendAmount.putExtras(bun);

                startActivityForResult(sendAmount, 4);
            } else if (walletamount < amount_amt) {
                Toast.makeText(getActivity(), "Required minimum 100 Rs in Wallet balance to continue further", Toast.LENGTH_SHORT).show();
            }

        }
        // Without the wallet, the whole amount goes to the payment screen, and the post waits for
        // its code-4 result.
        if (wlt_amt.equals("no")) {
            Intent sendAmount = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle bun = new Bundle();
            bun.putString("amount", String.valueOf(amount_amt));
            sendAmount.putExtras(bun);

            startActivityForResult(sendAmount, 4);
        }

    }
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true below Android M, or when context or permissions is null. Otherwise it
        // returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    ////////////////////////////////recharge successful///////////////
    public  void recharge_successful() {

        // The OK button restarts MainActivity in a fresh task and finishes the host, so the user
        // cannot navigate back to this form.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        dialogBuilder.setView(dialogView);

        Button btnOkay= (Button) dialogView.findViewById(R.id.btnok);
        AlertDialog alertDialog = dialogBuilder.create();

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);

    }

    ////////////////////////////////recharge failed///////////////
    public  void recharge_failed(){
        // Shows the server's message from the last MobileAsynck reply, and the OK button likewise
        // resets to MainActivity.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        Button btnOkay= (Button)dialogView.findViewById(R.id.btnok);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
            }
        });

        TextView txtMassge=(TextView)dialogView.findViewById(R.id.textView3);
        txtMassge.setText(msg);
        alertDialog.setCancelable(false);

    }

    ////////////////////////////////recharge transaction failed///////////////
    public  void transaction_failed(){
        // Used when the payment screen reports failure, so no recharge was posted. The dialog uses
        // the add-money failure layout.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        dialogBuilder.setView(dialogView);

        Button btnOkay= (Button) dialogView.findViewById(R.id.btnok);
        AlertDialog alertDialog = dialogBuilder.create();

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }
    /**
     * Loads the user's wallet balance into walletamount; chkpaisa depends on that value when
     * splitting an amount.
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
        protected Void doInBackground(String... params) {
            // Creating service handler class instance
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("uid",
                    uid));
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            response1 = sh.makeServiceCall(URLS.BASE + "/recharge/App_json/wallet_balance", 2, params1);

            if (response1 != null) {
                try {

                    // The balance is read from the "amt" field of the first element of the
                    // "result" array. A missing array or element lands in the catch.
                    JSONObject json = new JSONObject(response1);
                    products1 = json.optJSONArray("result");
                    JSONObject c1 = products1.getJSONObject(0);
                    money = c1.optString("amt").toString();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // Integer.parseInt throws NumberFormatException for null or non-numeric text, so
                // walletamount keeps its previous value, 0 on first load.
                walletamount = Integer.parseInt(money);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        }


    }
    /**
     * Posts the recharge form built from the fields set by validateForm, chkpaisa and
     * onActivityResult, then shows the outcome.
     */
    public  class MobileAsynck extends AsyncTask<String,Void,String>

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
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = null;
            try {
                // temp1, mode and walletamount must already be set by chkpaisa or the code-4
                // result. Any exception while building the form is only logged.
                formBody = new FormBody.Builder()
                        .add("client_userid", uid)
                        .add("number", mobileno)
                        .add("operator", operator_cd)
                        .add("circle", circle_cd)
                        .add("amount",String.valueOf(temp1))
                        .add("rtype", cardtype)
                        .add("mode", mode)
                        .add("wallet_amount", String.valueOf(walletamount))
                        .add("method", "App")
                        .add("token", tk)
                        .add("ftoken", ftk)
                        .add("mtoken", mt)
                        .add("string_operator",operatorName)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Request.Builder buil = new Request.Builder();

            buil.url(URLS.Rechargeurl);


            try {
                buil.post(formBody);

                // Returns the response body text. Any exception during the post is logged and null
                // is returned, which onPostExecute treats as a failed recharge.
                return client.newCall(buil.build()).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // Only the status of the first "result" element is read. "0" clears the form and
                // shows success, "1" shows the failure dialog with the message, and "2" reports
                // pending and reopens MainActivity. Any other status does nothing visible.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json = new JSONObject(s);
                    products = json.optJSONArray("result");
                    JSONObject c = products.getJSONObject(0);
                    error = c.optString("status").toString();
                    msg =c.optString("message").toString();

                    if (error.equals("0")) {

                        mobilenumber.setText("");
                        btnDemo.setText("");
                        amount.setText("");
                        recharge_successful();
                    }
                    if (error.equals("1")) {

                        recharge_failed();

                    }

                    if (error.equals("2")) {
                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        mobilenumber.setText("");
                        btnDemo.setText("");
                        amount.setText("");
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                        // Unlike the dialogs, this path starts MainActivity without clearing the
                        // task, and then finishes the host.
                        getActivity().finish();

                    }

                } else {
                    recharge_failed();
                }

            } catch (Exception e) {
                // A malformed reply is only logged, so the user sees no dialog after the progress
                // dialog closes.
                e.printStackTrace();
            }

        }
    }

    /**
     * Host activities must implement this for onAttach to succeed; it receives the URIs passed to
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
