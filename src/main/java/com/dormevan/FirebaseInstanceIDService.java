package com.dormevan;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        String ftoken = FirebaseInstanceId.getInstance().getToken();//Getting registration token

        registerToken(ftoken);
    }

    private void registerToken(String token)
    {
        OkHttpClient client = new OkHttpClient();
        try {
            RequestBody body = new FormBody.Builder()
                    .add("user_id", new SessionManager(this).getUserDetails().get("eid"))
                    .add("token", token)
                    .build();
            Request request = new Request.Builder().url(URLS.register_token).post(body).build();
            client.newCall(request).execute().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
