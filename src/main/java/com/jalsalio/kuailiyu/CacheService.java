/*
 * A background service downloads the news list and article bodies of every tab in the saved "MENU"
 * preference into local databases, so they can be read without a connection. execute gathers the
 * distinct tabs and sizes the progress count, then calls cacheTab for each one while the static
 * enable flag stays true and a network is present. Progress goes out as "CACHE_PROCESSING"
 * broadcasts whose "CACHE_PERCENT" extra is 0–101 for progress. Negative values mean an error:
 * -100 for no network, -50 when stopped through enable, -200 for an exception.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.jalsalio.kuailiyu.data.Article;
import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.Category;
import com.jalsalio.kuailiyu.data.NewsRow;
import com.jalsalio.kuailiyu.html.HtmlLocalizer;

import meldatia.cache.FileCacher;
import meldatia.cache.ImageCacher;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;
import meldatia.json.JSONConverter;
import meldatia.net.Mon;
import meldatia.service.HandlerService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheService extends HandlerService {
    /**
     * Planned number of progress steps: one per tab plus one per possible article.
     */
    protected int cacheTotal;
    /**
     * -1 means no run is in progress; notifyPercent ignores every value that is not positive.
     */
    protected int cacheCurrent = -1;
    /**
     * Highest percentage broadcast so far; notifyPercent only sends when a new value exceeds it.
     */
    protected int lastPercent;
    /**
     * Set by checkNetwork when connected; cacheTab uses it to decide whether article images are
     * localized.
     */
    protected boolean isWifiEnable;
    protected boolean hasNetwork;
    /**
     * Checked before each tab and each list row; clearing it stops caching at the next check and
     * makes execute report -50.
     */
    public static boolean enable;

    @Override
    protected boolean execute() {
        try {
            // Matches the pagesize of 20 that cacheTab requests, so a tab can add at most this
            // many article steps.
            int articlePerTab = 20;
            ArrayList<CateTab> needCacheTabs = new ArrayList<CateTab>();
            JSONArray categories = JSONArrayInstrumentation.init(getData().getPreference("MENU"));
            for (int i = 0; i < categories.length(); i++) {
                Category c = JSONConverter.toObject(categories.getJSONObject(i),
                        Category.class);
                // contains relies on CateTab equality, so a tab listed under several categories is
                // cached only once.
                for (CateTab t : c.getTabs())
                    if (!needCacheTabs.contains(t))
                        needCacheTabs.add(t);
            }
            Log.d(Config.TAG, "need cache tab count= " + needCacheTabs.size());
            // For example, 3 distinct tabs give 3 + 3 × 20 = 63 steps.
            cacheTotal = needCacheTabs.size() + needCacheTabs.size() * articlePerTab;
            cacheCurrent = 0;
            for (CateTab t : needCacheTabs)
                if (enable) {
                    // The network is rechecked before every tab; the first failure broadcasts -100
                    // and abandons the remaining tabs.
                    if (checkNetwork())
                        cacheTab(t);
                    else {
                        notifyError(-100);
                        break;
                    }
                } else
                    break;
            if (enable) {
                // Tabs with fewer than 20 rows, or with an empty list, leave cacheCurrent short of
                // the total, so the final value is forced past it. With a total of 63 this gives
                // (int) 63.945 = 63, which is 100%. With 200 it gives 203, which is 101%, the cap
                // in notifyPercent.
                cacheCurrent = (int) (cacheTotal * 1.015);
                notifyPercent();
            } else
                notifyError(-50);
        } catch (Exception ex) {
            Log.e(Config.TAG, null, ex);
            notifyError(-200);
        } finally {
            // Restores the idle marker whatever happened, so later notifyPercent calls send
            // nothing.
            cacheCurrent = -1;
        }
        return false;
    }

    protected long getServiceInterval() {
        return -1;
    }

    protected boolean checkNetwork() {
        // hasNetwork is refreshed on every call, but isWifiEnable changes only when connected;
        // when offline it keeps its previous value.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        hasNetwork = network != null && network.isConnected();
        if (hasNetwork) {
            NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!netWifi.isConnectedOrConnecting()) {
                Log.d(Config.TAG, "connect by 3G");
                isWifiEnable = false;
            } else {
                Log.d(Config.TAG, "connect by Wifi");
                isWifiEnable = true;
            }
        }
        return hasNetwork;
    }

    /**
     * Errors share the progress extra and are told apart only by being negative.
     */
    protected void notifyError(int error) {
        Intent i = new Intent("CACHE_PROCESSING");
        i.putExtra("CACHE_PERCENT", error);
        sendBroadcast(i);
    }

    protected void notifyPercent() {
        if (cacheCurrent > 0) {
            // For example, 5 of 63 steps gives 500 / 63 ≈ 7.9, which truncates to 7. Repeated
            // calls that produce the same percentage send nothing.
            int p = (int) ((float) (cacheCurrent * 100) / cacheTotal);
            if (p > lastPercent) {
                lastPercent = p;
                Intent i = new Intent("CACHE_PROCESSING");
                i.putExtra("CACHE_PERCENT", lastPercent > 101 ? 101 : lastPercent);
                sendBroadcast(i);
            }
        }
    }

    protected void cacheArticle(CateTab t) {

    }

    /**
     * Fetches page 1 (20 items, list_type 1) of the tab's list for its id and day. Only a
     * non-empty "data" array is processed; otherwise the tab's own step and article steps are
     * never counted.
     */
    protected void cacheTab(CateTab t) throws Exception {
        Mon m = new Mon(
                "http://www.newsapp.example/api.php")
                .put("op", "mobile").put("a", "lists").put("list_type", "1").put("pagesize", "20")
                .put("page", String.valueOf(1)).put("id", t.getId()).put("day", t.getDay())
                .asGet();
        JSONObject ret = m.sendAndWrap();
        if (ret != null
                && ret.has("data")
                && ret.opt("data") instanceof JSONArray
                && ret.optJSONArray("data").length() > 0) {
            // Rows and articles share the main database; images go to a separate image database
            // plus the external cache directory.
            FaceData fd = new FaceData(this,
                    Config.DBNAME);
            ImageCacher cacher = new ImageCacher(new FaceData(this,
                    Config.DBNAME_IMAGE), getExternalCacheDir());
            GenericHelper<NewsRow> helper = new GenericHelper<NewsRow>(fd, NewsRow.class);
            GenericHelper<Article> articleHelper = new GenericHelper<Article>(fd, Article.class);
            NewsRow row;
            JSONObject jo;
            JSONArray rows = ret.getJSONArray("data");
            int minPosition;
            // New rows are numbered downward from the smallest position already stored for this
            // tab and day. If the cursor has no row, numbering starts from the reply length plus
            // one.
            Cursor c = fd.query("select Min(position) from NewsRow where  categoryID='"
                    + t.getId() + "' and dayID='" + t.getDay() + "'");
            if (c.moveToNext()) {
                minPosition = c.getInt(0);
            } else {
                minPosition = rows.length() + 1;
            }
            c.close();
            // Walks the reply from last to first so the first item of the reply gets the smallest
            // position. The walk stops mid-tab once enable is cleared.
            for (int i = rows.length() - 1; i >= 0 && enable; i--) {
                // A row already stored for this tab, day and id is reused and keeps its position;
                // only unseen rows are inserted.
                row = helper.selectSingle("where categoryID='"
                        + t.getId() + "' and dayID='" + t.getDay() + "' and id='"
                        + rows.getJSONObject(i).optString("id") + "'");
                if (row == null) {
                    row = JSONConverter.toObject(rows.getJSONObject(i), NewsRow.class);
                    row.setCategoryID(t.getId());
                    row.setDayID(t.getDay());
                    // Pre-decrement places each new row one below the current minimum. For
                    // example, with an existing minimum of 1 and 3 new rows, they get 0, -1 and
                    // -2.
                    row.setPosition(--minPosition);
                    helper.insert(row);
                    // 加入图片
                    cacher.getImage(row.getThumb());
                }
                Log.d(Config.TAG, "caching " + row.getId() + ":" + row.getTitle());
                // The article is looked up by catid and id, and only missing ones are downloaded.
                Article a = articleHelper.selectSingle("where catid='"
                        + row.getCatid() + "' and id='"
                        + rows.getJSONObject(i).optString("id") + "'");
                if (a == null) {
                    // Reassigns m so that the following log line shows the parameters of this
                    // article request, not the list request.
                    jo = (m = new Mon(
                            "http://www.newsapp.example/api.php")
                            .put("op", "mobile")
                            .put("a", "show")
                            .put("catid", row.getCatid())
                            .put("id", rows.getJSONObject(i).optString("id")).asGet())
                            .sendAndWrap();
                    Log.d(Config.TAG, "get artical by params: " + m.getParameters());
                    boolean isLocalized = false;

                    // An article reply without "content" is not stored, so it is requested again
                    // on the next run.
                    if (jo.getJSONObject("data").has("content")) {
                        // Images inside the content are localized only on Wi-Fi, or on mobile data
                        // when SETTING_3G_IMAGE is "1"; the default is "0".
                        if (isWifiEnable
                                || getData().getPreference("SETTING_3G_IMAGE", "0")
                                        .equals("1")) {
                            HtmlLocalizer l = new HtmlLocalizer(this, new FileCacher(new FaceData(this, Config.DBNAME_IMAGE)));
                            // localize's return value is not used; the stored content is the
                            // content string exactly as received, and the flag only records that
                            // localization ran.
                            l.localize(jo.getJSONObject("data").getString("content"), true);
                            isLocalized = true;
                        }
                        a = JSONConverter.toObject(jo.getJSONObject("data"), Article.class);
                        a.setContent(jo.getJSONObject("data").getString("content"));
                        a.setThread_id(jo.getJSONObject("data").optString("thread_id"));
                        a.setRead(false);
                        a.setLocalized(isLocalized);
                        articleHelper.insert(a);
                    }
                }
                // One step is counted per reply row, whether the row or article was new or already
                // cached.
                cacheCurrent++;
                notifyPercent();
            }// 正式Article和图片更新结束
            // 更新position
            if (minPosition != 1) {
                // Shifts every position of this tab and day so the smallest becomes 1. Continuing
                // the example, a minimum of -2 adds 3, giving 1, 2 and 3 for the new rows and 4
                // for the old first row.
                fd.exec("update NewsRow set position=position+" + (1 - minPosition)
                        + " where categoryID='" + t.getId() + "' and dayID='" + t.getDay()
                        + "'");
            }
            // Counts the tab's own step after all its rows.
            cacheCurrent++;
            notifyPercent();
        }
    }// cat的缓存结束

}
