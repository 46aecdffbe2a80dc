/*
 * Host screen with eight tab views. Tapping a tab replaces the fragment in the container view with
 * a fresh instance of the matching class. The tabs and fragments arrays are paired by index, so
 * both must keep the same length and order.
 */
package com.dormevan;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MainActivity extends AppCompatActivity implements Activity_Mobile.OnFragmentInteractionListener {
    int[] tabs = {R.id.tab_mobile, R.id.tab_dth, R.id.tab_electricity, R.id.tab_data,
            R.id.tab_landline, R.id.tab_gas, R.id.tab_water, R.id.tab_insurance};
    Class[] fragments = {Activity_Mobile.class, FirstFragment.class, SecondFragment.class, Activity_Data.class,
            Activity_Landline.class, Activity_Gas.class, Activity_Water.class, Activity_Insurance.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < tabs.length; i++) {
            // A final copy is needed so each anonymous listener captures its own class.
            final Class fragment = fragments[i];
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(fragment);
                }
            });
        }
        // On a first launch the mobile fragment is shown. After recreation, the fragment manager
        // restores whichever fragment was showing.
        if (savedInstanceState == null)
            show(Activity_Mobile.class);
    }

    void show(Class fragment) {
        // Every tap builds a new instance and adds no back-stack entry, so Back leaves the
        // activity instead of returning to the previous tab.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, fragment.getName())).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
