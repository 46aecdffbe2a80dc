/*
 * Fetches a URL with a blocking OkHttp GET and parses the body as one JSON object. It returns null
 * on any network or parse error, and since the call blocks, it must run off the main thread.
 */
package com.dormevan;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class JSONfunctions {

    public static JSONObject getJSONfromURL(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = new OkHttpClient().newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
