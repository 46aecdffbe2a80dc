/*
 * Fills a list screen from a fixed JSON string rather than from a server reply. SynChapter builds
 * one map per element of the string's result array in the background. It takes only each element's
 * id and fills the other columns with constant bus-trip values. On the main thread it wraps the
 * maps in ChapterAdapter_performance and attaches a touch listener that toasts the tapped row's
 * id.
 */
package com.dormevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoChapterFragment_performance extends Activity {

    String response,strPackageId,type, semester_code, branch_code;


    /**
     * Map keys for every row; ID is also the JSON field read from each element, so changing it
     * changes which field is parsed.
     */
    public static String ID = "id";
    public static String BUSTYPE = "bustype";
    public static String BUSSEATTRAVELTIME = "busseat_traveltime";
    public static String BUSTIME = "bustime";
    public static String BUSREACHTIME = "busreachtime";
    public static String BUSNAME = "busname";
    public static String BUSFARE = "busfare";



    /**
     * Built by SynChapter and read both by the adapter and by the click handler by position, so
     * both must see this same list.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ChapterAdapter_performance chapterAdapter;
    private MyRecyclerView recyclerView;

    ProgressDialog pDialogSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_performance);


        recyclerView = (MyRecyclerView) findViewById(R.id.list_video);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Runs once per onCreate, so a recreated activity rebuilds the list and the listener from
        // scratch.
        new SynChapter().execute();
    }

    /**
     * Builds rows behind a non-cancelable dialog in the background and binds them to the list
     * afterwards.
     */
    class SynChapter extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogSend = new ProgressDialog(VideoChapterFragment_performance.this);
            pDialogSend.setMessage("Please Wait...");
            pDialogSend.setCancelable(false);
            pDialogSend.setIndeterminate(false);
            pDialogSend.show();
        }

        @Override
        protected Void doInBackground(String... args) {
            // A fresh list is created before parsing, so onPostExecute always gets a non-null
            // list; rows added before a parse failure are kept.
            arraylist = new ArrayList<HashMap<String, String>>();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("pack_id", "1"));
            ServiceHandler sh = new ServiceHandler();



            try {

                // Rows come from this literal instead of a request; only its result array and each
                // element's id are read.
                response="{\"result\":[{\"id\":\"3\",\"package_id\":\"1\",\"chapter_numbar\":\"01\",\"chapter_name\":\"Differential Equation of First Order & First Degree\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_3_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"},{\"id\":\"4\",\"package_id\":\"1\",\"chapter_numbar\":\"02\",\"chapter_name\":\"Applications of Differential Equations\",\"chapter_image\":\"http:\\/\\/media-files.example\\/test\\/photos\\/chapter\\/1_4_AMII.png\",\"isActive\":\"1\",\"CreatedOn\":\"0000-00-00 00:00:00\",\"UpdatedOn\":\"0000-00-00 00:00:00\"}]}";
                JSONObject jobj2 = new JSONObject(response);
                JSONArray jarr2 = jobj2.optJSONArray("result");
                // One map is built per array element, so the row count equals the array length.
                // Several elements share an id, so position, not id, identifies a row.
                for (int i = 0; i < jarr2.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject c = jarr2.getJSONObject(i);

                    map.put(ID, c.getString(ID));
                    // These six values are identical for every row; only ID varies.
                    map.put(BUSNAME, "Gujarat Travels");
                    map.put(BUSTYPE, "A/C SLEEPER(2+1)");
                    map.put(BUSSEATTRAVELTIME, "24 seats 7:00 hrs");
                    map.put(BUSTIME, "09:00 PM");
                    map.put(BUSREACHTIME, "04:00 AM");
                    map.put(BUSFARE, "INR 580");

                    arraylist.add(map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog is dismissed first, so it closes even if building the adapter below
                // throws.
                if (pDialogSend.isShowing()) {
                    pDialogSend.dismiss();
                }

                // The adapter receives the same list object the click handler indexes, so
                // positions line up.
                chapterAdapter = new ChapterAdapter_performance(VideoChapterFragment_performance.this, arraylist);
                recyclerView.setAdapter(chapterAdapter);

                // A tap toasts that row's id, and a long press does nothing.
                recyclerView.addOnItemTouchListener(new ChapterAdapter_performance.RecyclerTouchListener(VideoChapterFragment_performance.this, recyclerView, new ChapterAdapter_performance.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        String select = arraylist.get(position).get(ID);

                        Toast.makeText(VideoChapterFragment_performance.this, select, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
            }
            catch (Exception e){e.printStackTrace();}
        }
    }
}
