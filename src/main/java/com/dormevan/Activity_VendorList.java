/*
 * Searchable vendor list. onCreate reads the session, wires a text watcher to the adapter's filter
 * and starts DownloadJSON, which posts to the item_list endpoint and turns each entry of the
 * "item" array into an OperatorModelVendorList. After parsing, the list is handed to a new
 * VendorAdapter and a touch listener is attached. Tapping a row opens Vendor_Details_OTP with that
 * vendor's name, address and mobile, plus the amount from Vendor_Details.sendamt().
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_VendorList extends AppCompatActivity {
	// Declare Variables
	RecyclerView listView;

	EditText search;
	/**
	 * JSON keys read from each vendor object; each one must be present or getString throws.
	 */
	public static String NAME = "name";
	public static String MOBILE = "mobile";
	public static String ADDRESS = "address";
	public static String CITY = "city";
	String myid, mob, dt;
	static SessionManager sessionManager;
	ProgressDialog mProgressDialog;
	VendorAdapter adapter;
	ArrayList<OperatorModelVendorList> arraylist = new ArrayList<OperatorModelVendorList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vedorlist);
		sessionManager = new SessionManager(this);
		HashMap<String, String> userDetails = sessionManager.getUserDetails();
		myid = userDetails.get("eid");
		mob = userDetails.get("mob");

		listView = (RecyclerView) findViewById(R.id.list_operator);
		search = (EditText) findViewById(R.id.search);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
			                          int arg3) {

				// adapter stays null until the download finishes, so text typed before then
				// filters nothing and is not reapplied later.
				if (adapter != null) {
					adapter.getFilter().filter(arg0.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		listView.setLayoutManager(mLayoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		// The layout manager is set here, before onPostExecute attaches the adapter.
		new DownloadJSON().execute();
	}

	// DownloadJSON AsyncTask
	private class DownloadJSON extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Activity_VendorList.this);
			mProgressDialog.setMessage("Please Wait... ");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			OkHttpClient client = new OkHttpClient();
			try {
				RequestBody requestBody = new FormBody.Builder()
						.add("table_id", "2")
						.build();
				Request.Builder builder = new Request.Builder();
				builder.url(URLS.BASE + "/adminpanel/App_json/item_list");
				builder.post(requestBody);
				Request request = builder.build();
				Response response = client.newCall(request).execute();
				// Any network or I/O failure returns null, and onPostExecute then only dismisses
				// the dialog and shows nothing.
				return response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonContent) {
			try {
				// Dismissing first closes the dialog even when the body is empty or parsing fails.
				mProgressDialog.dismiss();
				if (!TextUtils.isEmpty(jsonContent)) {
					try {
						JSONObject root = new JSONObject(jsonContent);
						// optJSONArray returns null when "item" is missing or not an array, which
						// skips building the adapter entirely.
						JSONArray NODES = root.optJSONArray("item");
						if (NODES != null) {
							for (int i = 0; i < NODES.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								// If getString throws for a missing key, control jumps to the
								// inner catch: vendors parsed so far stay in arraylist, but no
								// adapter is created or attached.
								JSONObject jsonobject = NODES.getJSONObject(i);
								// Retrive JSON Objects
								String name = jsonobject.getString(NAME);
								String mobile = jsonobject.getString(MOBILE);
								String address = jsonobject.getString(ADDRESS);
								String city = jsonobject.getString(CITY);
								OperatorModelVendorList wp = new OperatorModelVendorList();
								wp.setName(name);
								wp.setMobile(mobile);
								wp.setAddress(address);
								wp.setCity(city);
								// Set the JSON Objects into the array
								arraylist.add(wp);
							}

							// Pass the results into VendorAdapter
							adapter = new VendorAdapter(Activity_VendorList.this, arraylist);

							// Binds the Adapter to the RecyclerView
							listView.setAdapter(adapter);

							// The touch listener is added once per successful download, and
							// onCreate starts only one download.
							listView.addOnItemTouchListener(new VendorAdapter.RecyclerTouchListener(Activity_VendorList.this, listView, new VendorAdapter.ClickListener() {
								@Override
								public void onClick(View view, final int position) {


									{

										Intent i = new Intent(Activity_VendorList.this, Vendor_Details_OTP.class);
										Bundle bundleObject = new Bundle();
										// Each field is read through adapter.getItem(position),
										// and the amount comes from the static
										// Vendor_Details.sendamt().
										bundleObject.putString("name", adapter.getItem(position).getName());
										bundleObject.putString("address", adapter.getItem(position).getAddress());
										bundleObject.putString("mobile", adapter.getItem(position).getMobile());
										bundleObject.putString("amt", Vendor_Details.sendamt());
										i.putExtras(bundleObject);
										startActivity(i);

									}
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
