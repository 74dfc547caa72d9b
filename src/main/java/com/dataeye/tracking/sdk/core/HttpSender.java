/*
 * Sends a blocking POST with an empty URL-encoded form body and reports the outcome through an
 * optional callback. Success needs both HTTP status 200 and a JSON body whose statusCode field is
 * 200. A different HTTP status, a non-200 statusCode or any exception, such as a network error or
 * unparsable JSON, is reported as a failure message.
 */
package com.dataeye.tracking.sdk.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSender {

    // HTTP post 请求
    public static void post(String url, HttpCallback callback) {

        Logger.log("url:" + url);

        HttpPost post = new HttpPost(url);

        List<NameValuePair> parameter = new ArrayList<NameValuePair>();

        HttpClient httpClient = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(parameter, "UTF-8"));

            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                // An empty body with HTTP 200 triggers neither onSuccess nor onFailure.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("statusCode") == 200) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        callback.onFailure("http response error , " + object.getString("msg"));
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailure("http response error , status code:" + response.getStatusLine().getStatusCode());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("http request exception , exception:" + e.getMessage());
            }
        } finally {
            if (httpClient != null) {
                // Each call builds its own client, so its connection manager is shut down here on
                // every path.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    // HTTP post 请求
    public static void post(String url) {

        // The outcome of this variant is discarded.
        post(url, null);
    }

}
