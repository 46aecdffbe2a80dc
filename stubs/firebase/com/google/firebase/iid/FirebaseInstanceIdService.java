/*
 * Stand-in for Firebase's FirebaseInstanceIdService (Firebase can't be had here): a plain
 * service that the host tells of a new token by calling onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
