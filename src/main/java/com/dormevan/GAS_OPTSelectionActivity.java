/*
 * Loads the gas operator list from the server and returns the one the user taps to the calling
 * activity. onCreate sets up a vertical RecyclerView and starts DownloadJSON, which posts type=gas
 * to URLS.Recharge, turns each entry of the "operators" array into a map and binds the maps
 * through GASCodeListAdapter. A tap puts that row's operator_name and operator_code into the
 * result intent with RESULT_OK and finishes. arraylist is shared by the adapter and the click
 * handler, so a tapped position indexes the same list the adapter was given.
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
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAS_OPTSelectionActivity extends AppCompatActivity {
    /**
     * These three keys are both the JSON field names read from each operator and the map keys used
     * afterwards.
     */
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_IMAGE = "image";
    /**
     * One map per operator in server order; filled only in onPostExecute.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ProgressDialog mProgressDialog;
    String dt;
    GASCodeListAdapter adapter;
    RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gascode);

        listView = (RecyclerView) findViewById(R.id.list_operator);
        arraylist = new ArrayList<HashMap<String, String>>();
        // The linear layout manager stacks the operator rows vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Execute DownloadJSON AsyncTask
        new DownloadJSON().execute();
    }

    private class DownloadJSON extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(GAS_OPTSelectionActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);

            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            OkHttpClient client = new OkHttpClient();
            String respo = null;

            try {
                // type is the only form field; its value picks the gas list from the same endpoint
                // the other operator screens use.
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "gas")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Recharge);
                builder.post(requestBody);
                Response response = client.newCall(builder.build()).execute();
                // respo stays null if the call or the body read throws, which onPostExecute
                // reports as "something went wrong".
                respo = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respo;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed first, so a parsing error below cannot leave the dialog showing.
                mProgressDialog.dismiss();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // optJSONArray returns null when "operators" is absent or not an array;
                        // the list then stays empty with no adapter and no message.
                        JSONArray android = json.optJSONArray("operators");
                        if (android != null) {
                            for (int i = 0; i < android.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jsonObject = android.getJSONObject(i);

                                // Retrieve JSON Objects
                                map.put(GAS_OPTSelectionActivity.OPERATOR_CODE, jsonObject.getString(GAS_OPTSelectionActivity.OPERATOR_CODE));
                                map.put(GAS_OPTSelectionActivity.OPERATOR_NAME, jsonObject.getString(GAS_OPTSelectionActivity.OPERATOR_NAME));
                                map.put(GAS_OPTSelectionActivity.OPERATOR_IMAGE, jsonObject.getString(GAS_OPTSelectionActivity.OPERATOR_IMAGE));

                                // Set the JSON Objects into the array
                                arraylist.add(map);
                            }
                            // Pass the results into the adapter
                            adapter = new GASCodeListAdapter(GAS_OPTSelectionActivity.this, arraylist);
                            // Set the adapter to the RecyclerView
                            listView.setAdapter(adapter);
                            // Attached only after rows were parsed and bound, so an empty or
                            // failed load has nothing to tap.
                            listView.addOnItemTouchListener(new GASCodeListAdapter.RecyclerTouchListener(GAS_OPTSelectionActivity.this, listView, new GASCodeListAdapter.ClickListener() {

                                @Override
                                public void onClick(View view, final int position) {
                                    Intent intent = new Intent();
                                    // Only name and code go back to the caller; the image value is
                                    // used by the list alone.
                                    intent.putExtra("operator_name", arraylist.get(position).get(OPERATOR_NAME));
                                    intent.putExtra("operator_code", arraylist.get(position).get(OPERATOR_CODE));
                                    // Closing with back instead leaves the default RESULT_CANCELED
                                    // and no extras.
                                    setResult(RESULT_OK, intent);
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
                } else {
                    Toast.makeText(GAS_OPTSelectionActivity.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
