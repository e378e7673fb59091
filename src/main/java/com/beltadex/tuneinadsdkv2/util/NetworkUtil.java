/*
 * Sends form-encoded POST requests in the background and logs only the status code or the failure.
 * postAsync hands the work to AsyncTask's shared thread pool and returns at once. post builds the
 * connection, writes the body and catches every exception, so a caller never learns the outcome.
 */
package com.beltadex.tuneinadsdkv2.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fire-and-forget HTTP posts for the ad reports.
 */
public class NetworkUtil {

    private static final String LOG_TAG = "tuneinadsdkv2";

    /**
     * Posts on a background thread: the headers bundle becomes request headers, the form bundle a
     * url-encoded body. The response is not read beyond its status code.
     */
    public static void postAsync(final String url, final Bundle headers, final Bundle form, final String userAgent) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(url, headers, form, userAgent);
            }
        });
    }

    private static void post(String url, Bundle headers, Bundle form, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Headers are applied after the User-Agent, so a "User-Agent" key in the bundle
            // replaces the one passed in.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }

            Uri.Builder body = new Uri.Builder();
            if (form != null) {
                for (String key : form.keySet()) {
                    body.appendQueryParameter(key, form.getString(key));
                }
            }
            // Uri.Builder percent-encodes each pair, e.g. form {q: "a b"} gives "q=a%20b"; with no
            // pairs the encoded query is null and an empty body is sent.
            String encodedBody = body.build().getEncodedQuery();
            // Set after the header loop, so it overrides any Content-Type given in the headers
            // bundle.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(encodedBody != null ? encodedBody.getBytes("UTF-8") : new byte[0]);
            out.close();

            LogHelper.d(LOG_TAG, "[NetworkUtil] " + connection.getResponseCode() + " " + url);
        } catch (Exception e) {
            // Any failure, from a malformed url to a refused connection, is only logged; there is
            // no retry.
            LogHelper.e(LOG_TAG, "[NetworkUtil] post failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
