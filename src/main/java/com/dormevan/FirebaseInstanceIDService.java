package com.dormevan;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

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

    }
}
