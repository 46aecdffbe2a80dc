/*
 * Shows a splash layout, then sends the user onward based on stored session state and network
 * availability. onCreate reads the push token and the saved "eid" into static fields, which any
 * class in the package can read, and checks for an active network. With a network, playAnim waits
 * two seconds on its own thread, then opens the dashboard when an id is stored or the login screen
 * otherwise, finishing the splash either way. Without one, dialogshow_internet shows a dialog
 * whose button relaunches this activity so the check runs again.
 */
package com.dormevan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class MainSplashScreen extends AppCompatActivity {
    static String ATKN;
    static String myid;
    static SessionManager sessionManager;
    static String ftk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flesh_starting);
        ATKN = FirebaseInstanceId.getInstance().getToken();
        sessionManager = new SessionManager(MainSplashScreen.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // An absent "eid" entry leaves myid null; the empty check in playAnim treats null and ""
        // alike, so both lead to the login screen.
        myid = user.get("eid");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, and that null selects
        // the dialog branch below.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        try {
            ftk = FirebaseInstanceId.getInstance().getToken();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activeNetworkInfo == null) {
            dialogshow_internet();
        } else {
            playAnim();
        }
    }

    private void playAnim() {
        Thread mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Two-second splash delay; an interruption during it lands in the catch, and
                    // then no next screen is opened.
                    sleep(2000);
                    if (!TextUtils.isEmpty(myid)) {
                        Intent intent = new Intent(MainSplashScreen.this, MainActivity_Desh.class);
                        startActivity(intent);
                        // Finishing the splash keeps it off the back stack, so back from the next
                        // screen does not return here.
                        finish();
                    } else {
                        Intent intent = new Intent(MainSplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mSplashThread.start();
    }


    public void dialogshow_internet() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainSplashScreen.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custome_dialog_internet, null);
        dialogBuilder.setView(dialogView);
        final Button button = (Button) dialogView.findViewById(R.id.btnok);

        final AlertDialog dialog = dialogBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restart the splash screen to check the connection again
                Intent i = new Intent(MainSplashScreen.this, MainSplashScreen.class);
                // Starting a fresh instance and finishing this one reruns onCreate, including the
                // network check.
                startActivity(i);
                finish();
                dialog.cancel();
            }
        });
        dialog.show();

    }

}
