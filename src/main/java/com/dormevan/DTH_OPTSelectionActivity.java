/*
 * Shows a list of DTH operators fetched from the server and returns the one the user taps to the
 * calling activity. onCreate sets up the RecyclerView and starts DownloadJSON, which posts
 * type=dth to URLS.Recharge off the main thread. onPostExecute turns each entry of the "operators"
 * array into a map and binds the list through DthCodeListAdapter. A tap finishes the screen with
 * that operator's name and code as result extras.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTH_OPTSelectionActivity extends AppCompatActivity {
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    DthCodeListAdapter adapter;
    RecyclerView listView;
    String dt;
    /**
     * Sent as the type field, so the server returns the DTH operator list.
     */
    String type = "dth";
    /**
     * These three names serve as JSON keys in the response and as keys in each row map. The code
     * and name keys are also the result extra keys read by the caller.
     */
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthcode);
        listView = (RecyclerView)findViewById(R.id.list_operator);
        arraylist = new ArrayList<HashMap<String, String>>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        new DownloadJSON().execute();
    }

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(DTH_OPTSelectionActivity.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String jsonResponse = null;
            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("type", type)
                        .build();
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(URLS.Recharge);
                builder.post(formBody);

                okhttp3.Request request = builder.build();

                okhttp3.Response response = client.newCall(request).execute();
                // The body is read regardless of HTTP status; a thrown exception returns null
                // instead.
                jsonResponse = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {


                        JSONObject json = new JSONObject(result);
                        // Locate the array name in JSON
                        JSONArray jsonArray = json.optJSONArray("operators");
                        // A missing "operators" array skips the list and leaves adapter null, so
                        // the toast below appears.
                        if (jsonArray!=null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws when a key is missing, which jumps to the catch
                                // with adapter still unset. Rows parsed before that stay in
                                // arraylist but are never shown.
                                map.put(OPERATOR_CODE, jsonObject.getString(OPERATOR_CODE));
                                map.put(OPERATOR_NAME, jsonObject.getString(OPERATOR_NAME));
                                map.put(OPERATOR_IMAGE, jsonObject.getString(OPERATOR_IMAGE));
                                arraylist.add(map);
                            }

                            // An empty array still reaches here, giving an empty list and no error
                            // toast.
                            adapter = new DthCodeListAdapter(DTH_OPTSelectionActivity.this, arraylist);
                            listView.setAdapter(adapter);

                            // Capture item click
                            listView.addOnItemTouchListener(new DthCodeListAdapter.RecyclerTouchListener(DTH_OPTSelectionActivity.this, listView, new DthCodeListAdapter.ClickListener() {

                                @Override
                                public void onClick(View v, int position) {
                                    Intent in = new Intent();
                                    in.putExtra(OPERATOR_NAME, arraylist.get(position).get(OPERATOR_NAME));
                                    in.putExtra(OPERATOR_CODE, arraylist.get(position).get(OPERATOR_CODE));
                                    setResult(RESULT_OK, in);
                                    finish();
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // adapter is set only after every row has parsed, so this check covers a null or
                // empty response, a missing array and any parse error.
                if (adapter == null)
                    Toast.makeText(DTH_OPTSelectionActivity.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
