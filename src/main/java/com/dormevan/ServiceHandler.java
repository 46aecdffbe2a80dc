/*
 * Sends one blocking HTTP request with OkHttp and returns the response body as text, or null if
 * anything throws along the way.
 */
package com.dormevan;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ServiceHandler {

    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            // Pairs are URL-encoded as UTF-8; for example, user_id=5 and amount=100 become
            // "user_id=5&amount=100". A null list gives "".
            String query = params != null ? URLEncodedUtils.format(params, "UTF-8") : "";
            Request.Builder builder = new Request.Builder();
            // Method 2 posts the pairs as a form body. Any other value sends a GET with the pairs
            // appended as a query string.
            if (method == 2) {
                builder.url(url);
                builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), query));
            } else {
                builder.url(query.length() > 0 ? url + "?" + query : url);
            }
            Response response = new OkHttpClient().newCall(builder.build()).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
