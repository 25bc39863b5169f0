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

    JsConfig a_3;
    private Context c;
    private static String b = "0";

    public b(Context context) {
        this.c = context;
        a_3 = JsConfig.getInstance(this.c);
    }

    /**
     * try to check if new version is available and save the file into cache folder.
     */
    public void a() {
        JSONObject json = null;
        long cfgFreq;

        json = a_3.getConfig();
        try {
            cfgFreq = json.getLong("frequency");//分钟
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        long interval = 0;

        long lastUpt = a_3.getLastUpdateTime();
        interval = (System.currentTimeMillis() - lastUpt) / (1000 * 60);
        if (interval >= cfgFreq) {
            b = a_3.getJsVersion();
            if (b == null) {
                b = "0";
            }

            b();
        }
    }


    public void b() {
        JSONObject json = null;
        String resp = HttpUtils.getFromUrl("https://s.p.qq.com/pub/check_bizup?" + "qver=2.0&hver=" + b + "&pf=3&biz=107&uin=" + "0" + "&t=" + System.currentTimeMillis());
        if (resp != null) {
            try {
                json = JSONObjectInstrumentation.init(resp);
                if (json.getInt("r") == 0) {
                    int type = json.getInt("type");
                    if (type > 0) {
                        String url = json.getString("url");
                        if (url != null) {
                            if (a.a(url, this.a_3.getDirZipTemp(), "js.zip")) {
                                a_3.setLastUpdateTime(System.currentTimeMillis());
                                File zip = new File(a_3.getDirZipTemp() + File.separator + "js.zip");
                                JSONObject jsonCfg = a_3.readConfigFromZip(zip);
                                if (jsonCfg != null) {
                                    a_3.setJsVersion(jsonCfg.getString("version"));
                                    a_3.setFrequency(jsonCfg.getLong("frequency"));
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
        File zip = new File(a_3.getDirZipTemp() + File.separator + "js.zip");
        if (zip.exists() && this.a(zip)) {
            // the temp files are kept, and false returned, unless the bundle reached the JS root
            ret = a.a(zip, new File(a_3.getDirJsRoot()));
            if (ret)
                a.a(a_3.getDirZipTemp());
        }
        return ret;
    }

    /**
     * unzip downloaded file to temp dir and verify if it's valuable.
     */
    public boolean a(File zip) {
        boolean isValid = false;
        a.a(zip, new File(a_3.getDirZipTemp()));
        isValid = Security.verify(a_3.getDirZipTemp());
        return isValid;
    }

}
