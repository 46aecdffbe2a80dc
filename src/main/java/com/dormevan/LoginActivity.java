/*
 * Login screen. login() requires both mobile and password, then the Login task posts them to the
 * login endpoint. If the first "result" entry of the reply has status "1", the email, name,
 * mobile, uid and ref are saved as the session, the dashboard opens, and this screen closes. Any
 * other status shows a toast. signup and forgot only open the Registration and Forg screens.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText mobile, password;
    /**
     * Inputs are copied here on the UI thread, so the background task reads fixed values.
     */
    String mob, pass;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);
    }

    public void login(View v) {
        mob = mobile.getText().toString();
        pass = password.getText().toString();
        // Fields are checked in order. Only the first empty one is marked, and nothing is sent.
        if (mob.length() == 0) {
            mobile.setError("required");
        } else if (pass.length() == 0) {
            password.setError("required");
        } else {
            new Login().execute();
        }
    }

    public void signup(View v) {
        startActivity(new Intent(LoginActivity.this, Registration.class));
    }

    public void forgot(View v) {
        startActivity(new Intent(LoginActivity.this, Forg.class));
    }

    private class Login extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mob));
            params.add(new BasicNameValuePair("password", pass));
            // Method 2 means a form-encoded POST, and a failed call returns null.
            return new ServiceHandler().makeServiceCall(URLS.login, 2, params);
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before parsing, so it closes even when the reply is
            // malformed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // A null or empty reply does nothing: there is no toast, and the screen stays
                // open.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject c = new JSONObject(s).optJSONArray("result").getJSONObject(0);
                    // Only the exact string "1" counts as success. A missing status reads as ""
                    // and leads to the toast.
                    if (c.optString("status").equals("1")) {
                        new SessionManager(LoginActivity.this).createLoginSession(c.optString("email"),
                                c.optString("name"), c.optString("mobile"), c.optString("uid"), c.optString("ref"));
                        startActivity(new Intent(LoginActivity.this, MainActivity_Desh.class));
                        // Finishing removes the login screen, so Back from the dashboard does not
                        // return to it.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid mobile or password", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
