/*
 * Performs a blocking HTTP GET on the given URL and returns the whole response body as one string.
 * A malformed URL or an I/O failure is only printed. The method then returns whatever was read
 * before the error, often an empty string, so callers cannot tell a failure from an empty body.
 */
package com.blueware.agent.android.taobao;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Tools {

    private static final String TAG = "Tools";

    /**
     * The reader uses the platform default charset, and all log output goes through the error
     * level regardless of outcome.
     */
    public static String getFromNet(String url) {
        String result = "";
        BufferedReader in = null;
        Log.e(TAG, "Get From net   url:" + url);
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // 建立实际的连接
            connection.connect();
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = in.readLine()) != null) {
                result += line;
            }
            Log.e(TAG, "Get from ret:" + result);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, and closes the reader only if it was opened. A
            // failure while closing is printed and does not change the returned result.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.e(TAG, "Get from ret finished ");
        return result;
    }
}
