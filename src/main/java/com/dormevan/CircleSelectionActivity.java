/*
 * Picker screen that loads a list of circles from the operators endpoint and returns the chosen
 * one to its caller. onCreate reads the operator name and id from the starting intent, sets up the
 * list, and starts DownloadJSON. That task posts type=circle and, on the main thread, turns each
 * entry of the "operators" array into a map keyed by the operator-code and operator-name
 * constants. Tapping a row puts the carried operator values, plus that row's code and name, into a
 * result intent and finishes with RESULT_OK.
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

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleSelectionActivity extends AppCompatActivity {

    /**
     * Rows parsed from the response. The click handler indexes into this same list, so its order
     * must match the adapter's.
     */
    ArrayList<HashMap<String, String>> arraylist;
    OperatorListAdapter adapter;
    ProgressDialog mProgressDialog;
    RecyclerView listView;
    String operator, operatorid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        // Both extras are passed through unchanged to the result intent and are not used
        // otherwise.
        operator = getIntent().getStringExtra("operator");
        operatorid = getIntent().getStringExtra("operatorid");

        listView = (RecyclerView) findViewById(R.id.list_operator);
        arraylist = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(llm);
        listView.setItemAnimator(new DefaultItemAnimator());

        new DownloadJSON().execute();
    }

    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(CircleSelectionActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            try {
                // The "type" form field makes the shared operators endpoint return circles.
                FormBody formBody = new FormBody.Builder().add("type", "circle").build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.Recharge);
                builder.post(formBody);
                Response response = client.newCall(builder.build()).execute();
                // Any network or read error is printed and becomes a null result, which
                // onPostExecute treats like an empty reply.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed first, so it closes even when parsing below fails.
                mProgressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    JSONArray items = new JSONObject(result).optJSONArray("operators");
                    // A reply without an "operators" array leaves the list empty, and no adapter
                    // or click listener is set.
                    if (items != null) {
                        for (int k = 0; k < items.length(); k++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject item = items.getJSONObject(k);
                            // getString throws if either key is missing. That jumps to the catch,
                            // so no adapter is set, even for rows already parsed.
                            map.put(OperatorSelectionActivity.OPERATOR_CODE, item.getString(OperatorSelectionActivity.OPERATOR_CODE));
                            map.put(OperatorSelectionActivity.OPERATOR_NAME, item.getString(OperatorSelectionActivity.OPERATOR_NAME));
                            arraylist.add(map);
                        }

                        adapter = new OperatorListAdapter(CircleSelectionActivity.this, arraylist);
                        listView.setAdapter(adapter);

                        listView.addOnItemTouchListener(new OperatorListAdapter.RecyclerTouchListener(CircleSelectionActivity.this, listView, new OperatorListAdapter.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Intent intent = new Intent();
                                intent.putExtra(OperatorSelectionActivity.RESULT_OPERATORNAME, operator);
                                // The circle's name goes under RESULT_CIRCLCODE and its code under
                                // RESULT_CIRCLEID.
                                intent.putExtra(OperatorSelectionActivity.RESULT_CIRCLCODE, arraylist.get(position).get(OperatorSelectionActivity.OPERATOR_NAME));
                                intent.putExtra(OperatorSelectionActivity.RESULT_OPERATORID, operatorid);
                                intent.putExtra(OperatorSelectionActivity.RESULT_CIRCLEID, arraylist.get(position).get(OperatorSelectionActivity.OPERATOR_CODE));
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
