/*
 * Drives a throttled update of a downloaded JavaScript bundle. a() checks whether enough minutes
 * have passed, caches the stored version, and calls b(), which asks the update service for a newer
 * bundle and saves it as js.zip in the temp directory. c() is called separately: it unpacks and
 * verifies that zip, copies it into the JS root, then clears the temp directory.
 */
package com.tencent.connect.a;

import android.content.Context;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.tencent.jsutil.JsConfig;
import com.tencent.sdkutil.HttpUtils;
import com.tencent.sdkutil.Security;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新
 */
public class b {

    JsConfig jsConfig;
    private Context context;
    /**
     * Static, so every instance shares it; calling b() without a() first sends whatever value was
     * last cached, initially "0".
     */
    private static String jsVersion = "0";

    public b(Context context) {
        this.context = context;
        jsConfig = JsConfig.getInstance(this.context);
    }

    /**
     * try to check if new version is available and save the file into cache folder.
     */
    public void a() {
        long cfgFreq;

        JSONObject json = jsConfig.getConfig();
        try {
            cfgFreq = json.getLong("frequency");//分钟
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        long lastUpt = jsConfig.getLastUpdateTime();
        // Whole minutes, truncated: 150,000 ms elapsed gives 2, which triggers a download at
        // frequency 2 but not at frequency 3.
        long interval = (System.currentTimeMillis() - lastUpt) / (1000 * 60);
        if (interval >= cfgFreq) {
            jsVersion = jsConfig.getJsVersion();
            if (jsVersion == null) {
                jsVersion = "0";
            }

            b();
        }
    }


    public void b() {
        JSONObject json = null;
        String resp = HttpUtils.getFromUrl("https://s.p.qq.com/pub/check_bizup?" + "qver=2.0&hver=" + jsVersion + "&pf=3&biz=107&uin=" + "0" + "&t=" + System.currentTimeMillis());
        if (resp != null) {
            try {
                json = JSONObjectInstrumentation.init(resp);
                // A missing key throws JSONException and ends the check silently.
                if (json.getInt("r") == 0) {
                    int type = json.getInt("type");
                    if (type > 0) {
                        String url = json.getString("url");
                        if (url != null) {
                            if (a.a(url, jsConfig.getDirZipTemp(), "js.zip")) {
                                // The timestamp is recorded only after a successful download, so a
                                // failed one is retried at the next due check.
                                jsConfig.setLastUpdateTime(System.currentTimeMillis());
                                File zip = new File(jsConfig.getDirZipTemp() + File.separator + "js.zip");
                                // Version and frequency come from the new zip's own config, so the
                                // next request reports the new version.
                                JSONObject jsonCfg = jsConfig.readConfigFromZip(zip);
                                if (jsonCfg != null) {
                                    jsConfig.setJsVersion(jsonCfg.getString("version"));
                                    jsConfig.setFrequency(jsonCfg.getLong("frequency"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean c() {
        boolean ret = false;
        File zip = new File(jsConfig.getDirZipTemp() + File.separator + "js.zip");
        if (zip.exists() && this.a(zip)) {
            // the temp files are kept, and false returned, unless the bundle reached the JS root
            ret = a.a(zip, new File(jsConfig.getDirJsRoot()));
            if (ret)
                a.a(jsConfig.getDirZipTemp());
        }
        return ret;
    }

    /**
     * unzip downloaded file to temp dir and verify if it's valuable.
     */
    public boolean a(File zip) {
        // The unpack result is not checked; the outcome is Security.verify's answer for the temp
        // directory.
        a.a(zip, new File(jsConfig.getDirZipTemp()));
        return Security.verify(jsConfig.getDirZipTemp());
    }

}
