/*
 * Sends the device's refreshed Firebase registration token to the server. onTokenRefresh reads the
 * new token, and registerToken posts it with the session user's eid to URLS.register_token through
 * ServiceHandler.
 */
package com.dormevan;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", new SessionManager(this).getUserDetails().get("eid")));
        params.add(new BasicNameValuePair("token", token));
        new ServiceHandler().makeServiceCall(URLS.register_token, 2, params);
    }
}
