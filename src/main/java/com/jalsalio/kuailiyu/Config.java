/*
 * Holds app-wide constants (log tag, API and page URLs, database names) and two static helpers.
 * convertDateTime turns a "yyyy-MM-dd HH:mm" timestamp into a short relative label in Chinese.
 * logEvent sends an analytics event through MobclickAgent, with optional key/value pairs. The only
 * state the helpers share is the one SimpleDateFormat instance.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Config {
    public final static String TAG = "kuailiyu";
    public final static String SITE_API = "http://www.newsportal.example/api.php";
    public final static String DBNAME = "kuailiyu";
    public final static String DBNAME_IMAGE = "kuailiyu_image";
    public final static String SITE_ABOUT = "http://www.newsportal.example/app/aboutus";
    public final static String SITE_REPORT = "http://www.newsportal.example/app/report";
    public final static String SITE_CONTRIBUTE = "http://www.newsportal.example/app/contribute";

    /**
     * Its pattern also fixes the character positions that convertDateTime cuts from the input
     * string: month-day sits at 5..10 and the full date at 0..10.
     */
    public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Returns "" when the string cannot be parsed, because the exception is caught and logged and
     * desc keeps its initial value.
     */
    public static String convertDateTime(String dateString) {
        String desc = "";
        try {
            Date dt = sdf.parse(dateString);
            long diff = System.currentTimeMillis() - dt.getTime();
            // A timestamp in the future gives a negative diff, which falls into the first branch
            // and still reads "1分钟前".
            diff /= 1000; //sec

            // The thresholds are checked in ascending order, so the first match wins. For example,
            // 7,500 s is not under 3600 but is under 86400, giving 7500/3600 = 2, so "2小时前".
            if (diff < 60)
                return "1分钟前";
            else if (diff < 3600)
                return diff / 60 + "分钟前";
            else if (diff < 86400)
                return diff / 3600 + "小时前";
            else if (diff < 3600 * 24 * 3)
                return diff / 86400 + "天前";

            // Past three days the label is a date instead. Within the same calendar year it shows
            // "MM-dd", otherwise "yyyy-MM-dd". getYear is offset the same way on both sides, so
            // the comparison holds.
            if (new Date().getYear() == dt.getYear()) {
                desc = dateString.substring(5, 10);
            } else {
                desc = dateString.substring(0, 10);
            }
        } catch (Exception ex) {
            Log.e(Config.TAG, null, ex);
        }

        return desc;
    }

    /**
     * Reads data as alternating keys and values. A trailing unpaired element is dropped by the
     * break, and a repeated key keeps its last value.
     */
    public static void logEvent(Context context, String eventId, String... data) {
        if (data == null || data.length == 0)
            MobclickAgent.onEvent(context, eventId);
        else {
            HashMap<String, String> v = new HashMap<String, String>();
            // the elements are key/value pairs
            for (int i = 0; i < data.length; i += 2) {
                if (data.length > (i + 1)) {
                    v.put(data[i], data[i + 1]);
                } else {
                    break;
                }
            }
            // A single unpaired argument yields an empty map, so the event is sent without
            // parameters.
            if (v.isEmpty())
                MobclickAgent.onEvent(context, eventId);
            else
                MobclickAgent.onEvent(context, eventId, v);
        }
    }
}
