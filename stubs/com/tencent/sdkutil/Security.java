package com.tencent.sdkutil;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the updater SDK's bundle check (the updater SDK is not part of this build): an
 * unpacked bundle lists its files with their SHA-1 in config.json ({"files": {name: sha1}}).
 */
public class Security {
    /** True when dir's config.json lists files and each is there with its SHA-1. */
    public static boolean verify(String dir) {
        try {
            JSONObject files = new JSONObject(new String(Files.readAllBytes(new File(dir, "config.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONObject("files");
            if (files.length() == 0)
                return false;
            for (Iterator<String> names = files.keys(); names.hasNext();) {
                String name = names.next();
                File f = new File(dir, name);
                if (!f.isFile() || !sha1(f).equalsIgnoreCase(files.getString(name)))
                    return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Security", dir, e);
            return false;
        }
    }

    private static String sha1(File f) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath())))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
