package com.jalsalio.kuailiyu.html;

import android.content.Context;
import android.util.Log;

import com.jalsalio.kuailiyu.Config;

import meldatia.cache.CachedInfo;
import meldatia.cache.FileCacher;

import java.io.File;
import java.net.URL;

public class HtmlLocalizer {

    protected FileCacher cacher;
    protected Context context;

    public HtmlLocalizer(Context context, FileCacher cacher) {
        this.cacher = cacher;
        this.context = context;
    }

    /**
     * Replaces remote image sources in the html with local cached files,
     * downloading missing images when downloadIfNotExist is set.
     */
    public String localize(String html, boolean downloadIfNotExist) {

        int current = 0;
        // Only the exact upper-case "<IMG " opening is lowered, so the case-sensitive search below
        // also finds those tags.
        html = html.replaceAll("<IMG ", "<img ");
        while (true) {

            int id = html.indexOf("<img", current);
            if (id >= 0) {
                // The tag runs to its closing '>'; a tag left open ends the search. The next search
                // starts after this tag's start, which replacing its url does not move.
                int end = html.indexOf(">", id + 1);
                if (end < 0)
                    break;
                String img = html.substring(id, end);
                current = id + 1;
                String url = extractURL(img, "src");

                // Only absolute http or https sources are localized; relative and other schemes
                // are left as they are.
                if (url != null && url.startsWith("http")) {

                    try {
                        CachedInfo ci = cacher.getCacheInfo(url);
                        // A cache record whose file has been deleted counts as a miss, so the
                        // image is fetched again and that record is updated rather than
                        // duplicated.
                        if (ci != null && new File(ci.getPath()).exists()) {
                            Log.d(Config.TAG, "reuse cached image :" + url + " by " + ci.getPath());
                            // replace swaps every occurrence of the url in the whole string, not
                            // only the one in this tag.
                            html = html.replace(url, "file://" + ci.getPath());
                        } else if (downloadIfNotExist) {
                            Log.d(Config.TAG, "start cache image :" + url);
                            // Downloads go to an "html" folder under the app's external files
                            // directory, the same name later passed to addCache.
                            File file = cacher.downloadFile(new File(context.getExternalFilesDir(null), "html"), new URL(url), null);
                            if (file != null) {
                                Log.d(Config.TAG, "replace '" + url + "' with '" + file.getAbsolutePath() + "'");
                                html = html.replace(url, "file://" + file.getAbsolutePath());
                                if (ci != null) {
                                    ci.setPath(file.getAbsolutePath());
                                    cacher.saveCachedInfo(ci);
                                } else {
                                    cacher.addCache("html", url, file.getAbsolutePath());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(Config.TAG, "cache image fail - " + url, e);
                    }
                }
            } else {
                break;
            }
        }

        return html;
    }

    public String extractURL(String html, String prefix) {
        int id = html.indexOf(prefix);
        // The tag starts with '<', so a real match is never at index 0. The value is read between
        // the first double quote after the name and the next one, and any exception there ends in
        // the null return.
        if (id > 0) {
            id = html.indexOf("\"", id);
            try {
                return html.substring(id + 1, html.indexOf("\"", id + 1));
            } catch (Exception e) {
                // malformed attribute, reported below
            }
        }
        Log.e(Config.TAG, "can't found img");

        return null;
    }
}
