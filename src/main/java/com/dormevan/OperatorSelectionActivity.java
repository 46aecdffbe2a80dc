/*
 * Loads the prepaid operator list from the server, lets the user pick one, and passes the circle
 * choice made on the next screen back to its own caller. onCreate sets up the RecyclerView and
 * starts DownloadJSON. That task posts type=prepaid off the main thread, parses the "operators"
 * array into maps held in arraylist, and then attaches the adapter and a touch listener. A tap
 * opens CircleSelectionActivity for request code 1, and onActivityResult copies that screen's four
 * result extras into a new Intent, sets RESULT_OK and finishes. Until the download completes there
 * is no adapter and no tap handler.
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

public class OperatorSelectionActivity extends AppCompatActivity {

    /**
     * One map per operator, keyed by OPERATOR_CODE, OPERATOR_NAME and OPERATOR_IMAGE; the adapter
     * and the click handler read this same list, so a tapped position indexes straight into it.
     */
    ArrayList<HashMap<String, String>> arraylist;
    OperatorListAdapter adapter;
    String dt;

    ProgressDialog mProgressDialog;
    /**
     * These names serve both as the JSON field names read from each operator object and as the map
     * keys handed to the adapter.
     */
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_IMAGE = "image";
    /**
     * Keys for the reply to this screen's caller; onActivityResult reads the circle screen's reply
     * under these same keys and re-sends the values under them, so both screens must agree on
     * these strings.
     */
    public static String RESULT_OPERATORNAME = "countrycode";
    public static String RESULT_OPERATORID = "countryid";
    public static String RESULT_CIRCLEID = "circleid";
    public static String RESULT_CIRCLCODE = "circlecode";

    RecyclerView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);


        listView = (RecyclerView) findViewById(R.id.list_operator);

        arraylist = new ArrayList<>();
        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out no rows; LinearLayoutManager gives a vertical list.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(llm);
        listView.setItemAnimator(new DefaultItemAnimator());

        // The fetch is asynchronous, so the list stays empty and untappable until onPostExecute
        // fills it.
        new DownloadJSON().execute();

    }


    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread; they share mProgressDialog, which onPreExecute must create before onPostExecute
     * dismisses it.
     */
    private class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(OperatorSelectionActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String jsonString;
                OkHttpClient client1 = new OkHttpClient();
                try
                {
                    FormBody formBody1=new FormBody.Builder().
                            add("type","prepaid").build();
                    Request.Builder builder1 = new Request.Builder();
                    builder1.url(URLS.Recharge);
                    builder1.post(formBody1);
                    Request request1 = builder1.build();
                    // execute() blocks until the response arrives, which is why this call sits in
                    // the background method and not on the main thread.
                    Response response1 = client1.newCall(request1).execute();
                    // string() reads the whole body into memory in one go.
                    jsonString=response1.body().string();
                    return jsonString;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed before parsing, so it closes whether or not the result
                // is usable.
                mProgressDialog.dismiss();
                // A null or empty result leaves the list empty with no message to the user.
                if (!TextUtils.isEmpty(result)) {
                    try
                    {

                        JSONObject json = new JSONObject(result);
                        // optJSONArray gives null when "operators" is missing or not an array, and
                        // then nothing is shown; a body that is not JSON at all throws and lands
                        // in the catch below.
                        JSONArray items = json.optJSONArray("operators");
                        if (items != null)
                        {
                            // getString throws if an item lacks any of the three fields; the loop
                            // then stops, rows already added stay in arraylist, and the adapter is
                            // never attached because that code comes after the loop.
                            for (int k = 0; k < items.length(); k++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                JSONObject item = items.getJSONObject(k);

                                map.put(OPERATOR_CODE, item.getString(OPERATOR_CODE));
                                map.put(OPERATOR_NAME, item.getString(OPERATOR_NAME));
                                map.put(OPERATOR_IMAGE, item.getString(OPERATOR_IMAGE));


                                arraylist.add(map);
                            }

                            adapter = new OperatorListAdapter(OperatorSelectionActivity.this, arraylist);
                            listView.setAdapter(adapter);

                            // Taps are turned into adapter positions, and each position is used as
                            // an index into arraylist, so the list must keep its order once shown.
                            listView.addOnItemTouchListener(new OperatorListAdapter.RecyclerTouchListener(OperatorSelectionActivity.this, listView, new OperatorListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    Intent intent = new Intent(OperatorSelectionActivity.this, CircleSelectionActivity.class);
                                    // Prefixing with "" means a missing map value arrives as the
                                    // text "null" instead of a null extra.
                                    intent.putExtra("operator", "" + arraylist.get(position).get(OPERATOR_NAME));
                                    intent.putExtra("operatorid", "" + arraylist.get(position).get(OPERATOR_CODE));
                                    // Request code 1 is the only code onActivityResult acts on.
                                    startActivityForResult(intent, 1);
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));

                        }
                    }
                    catch (Exception e)
                    {
                       e.printStackTrace();

                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        // Any other request code, or a cancelled result, leaves this screen open with nothing
        // returned.
        if ((requestCode == 1)) {
            if (resultCode == RESULT_OK) {
                // The four values pass through unchanged; a reply carrying circleid "7" goes back
                // to this screen's caller with circleid "7".
                String rs_operatorname = Data.getStringExtra(RESULT_OPERATORNAME);
                String rs_circlename = Data.getStringExtra(RESULT_CIRCLCODE);
                String rs_operatorid = Data.getStringExtra(RESULT_OPERATORID);
                String rs_circleid = Data.getStringExtra(RESULT_CIRCLEID);


                //put data into intent and come back to caller activity.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_OPERATORNAME, rs_operatorname);
                returnIntent.putExtra(RESULT_CIRCLCODE, rs_circlename);
                returnIntent.putExtra(RESULT_CIRCLEID, rs_circleid);
                returnIntent.putExtra(RESULT_OPERATORID, rs_operatorid);

                setResult(RESULT_OK, returnIntent);
                // Calling finish() right after setResult delivers the reply to whichever activity
                // started this one and removes this list from the back stack.
                finish();

            }
        }
    }
}
