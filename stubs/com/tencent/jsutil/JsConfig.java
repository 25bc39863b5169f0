package com.tencent.jsutil;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JS bundle updater's settings (the updater SDK is not part of this build): the
 * check frequency (minutes), the last update time and the JS version, kept in one JSON file under
 * the app's files dir, and the folders the bundle is downloaded to and unpacked into.
 */
public class JsConfig {
    private static JsConfig instance;
    private final Context context;
    private final File root, file;

    private JsConfig(Context context) {
        this.context = context;
        root = new File(context.getFilesDir(), "jsutil");
        file = new File(root, "config.json");
    }

    /** One per app. */
    public static synchronized JsConfig getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new JsConfig(app);
        return instance;
    }

    /** The stored settings; "frequency" is 0 (check at once) until a bundle sets it. */
    public synchronized JSONObject getConfig() {
        JSONObject config = new JSONObject();
        try {
            if (file.exists())
                config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (!config.has("frequency"))
                config.put("frequency", 0);
        } catch (IOException | JSONException e) {
            Log.e("JsConfig", null, e);
        }
        return config;
    }

    private synchronized void put(String key, Object value) {
        try {
            JSONObject config = getConfig().put(key, value);
            root.mkdirs();
            Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e("JsConfig", null, e);
        }
    }

    public long getLastUpdateTime() {
        return getConfig().optLong("lastUpdateTime", 0);
    }

    public void setLastUpdateTime(long time) {
        put("lastUpdateTime", time);
    }

    /** The version of the bundle last downloaded, or null. */
    public String getJsVersion() {
        JSONObject config = getConfig();
        return config.has("jsVersion") ? config.optString("jsVersion") : null;
    }

    public void setJsVersion(String version) {
        put("jsVersion", version);
    }

    public void setFrequency(long minutes) {
        put("frequency", minutes);
    }

    /** Folder of the downloaded bundle. */
    public String getDirZipTemp() {
        return dir("temp");
    }

    /** Folder the checked bundle is unpacked into. */
    public String getDirJsRoot() {
        return dir("js");
    }

    private String dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getPath();
    }

    /** The bundle's config.json, or null when it has none or cannot be read. */
    public JSONObject readConfigFromZip(File zip) {
        try (ZipFile z = new ZipFile(zip)) {
            ZipEntry entry = z.getEntry("config.json");
            if (entry == null)
                return null;
            try (InputStream in = z.getInputStream(entry)) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            Log.e("JsConfig", null, e);
            return null;
        }
    }
}
