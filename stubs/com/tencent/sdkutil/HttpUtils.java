package com.tencent.sdkutil;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the updater SDK's HTTP helper (the updater SDK is not part of this build).
 */
public class HttpUtils {
    /** The body of a GET of url, or null when it fails. */
    public static String getFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e("HttpUtils", url, e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
