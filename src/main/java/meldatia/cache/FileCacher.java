/*
 * Joins a downloader with a record table: downloadFile fetches a url into a folder under a name
 * from fileName, and putCache writes or updates the CachedInfo row for that url. Records are read
 * with raw SQL on fd's database and written through a GenericHelper. Subclasses such as
 * ImageCacher call downloadFile first, then putCache.
 */
package meldatia.cache;

import android.database.Cursor;

import meldatia.database.FaceData;
import meldatia.database.GenericHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads files into folders and keeps a record (CachedInfo, by url) of each cached file in the
 * given database.
 */
public class FileCacher {
    /** Guards the look-up and write of a record, so one url gets one record. */
    protected static final Object LOCK = new Object();
    protected FaceData fd;
    protected GenericHelper<CachedInfo> helper;

    public FileCacher(FaceData fd) {
        this.fd = fd;
        helper = new GenericHelper<CachedInfo>(fd, CachedInfo.class);
    }

    /** The record of url, or null when it was never cached. */
    public CachedInfo getCacheInfo(String url) {
        Cursor c = fd.getDatabase().rawQuery("select type, path from CachedInfo where id=?",
                new String[] { url });
        try {
            return c.moveToNext() ? new CachedInfo(c.getString(0), url, c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    public void saveCachedInfo(CachedInfo info) {
        helper.update(info);
    }

    public CachedInfo addCache(String type, String url, String path) {
        CachedInfo info = new CachedInfo(type, url, path);
        helper.insert(info);
        return info;
    }

    /** Records path as the cached file of url, over an older record if there is one. */
    protected void putCache(String type, String url, String path) {
        // The lock is static, so it is shared by every FileCacher in the process, and two threads
        // caching the same url can't both find no record and insert twice.
        synchronized (LOCK) {
            CachedInfo info = getCacheInfo(url);
            if (info == null)
                addCache(type, url, path);
            else {
                info.setPath(path);
                saveCachedInfo(info);
            }
        }
    }

    /**
     * Downloads url into dir, under a name made from the url, and returns the file; throws when
     * the download fails. The listener (may be null) hears the progress.
     */
    public File downloadFile(File dir, URL url, DownloadListener listener) throws IOException {
        dir.mkdirs();
        File file = new File(dir, fileName(url));
        // Downloads into a temporary .part file in the same folder and renames it to the final
        // name only after the whole body is written, so a failed download leaves no partial file
        // under the final name.
        File part = File.createTempFile("download", ".part", dir);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // Any status outside 200–299 fails the download.
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " from " + url);
            // The length is -1 when the server sends none, and it is passed to the listener as is.
            int total = conn.getContentLength();
            int done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null)
                        listener.onProgress(done, total);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!part.renameTo(file))
                throw new IOException("can't write " + file);
            return file;
        } finally {
            conn.disconnect();
            // Deletes the temporary file on every path; after a successful rename that file no
            // longer exists, so this does nothing.
            part.delete();
        }
    }

    /** The MD5 of the url in hex, with the extension of its path (if short) kept. */
    protected static String fileName(URL url) {
        String path = url.getPath();
        int dot = path.lastIndexOf('.');
        // For example, in the path /img/x.png the dot is at 6, after the last slash at 4, and 10 -
        // 6 = 4 ≤ 5, so ".png" is kept; in /v1.2/img the dot comes before the last slash, so there
        // is no extension.
        String ext = dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.toString().getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, md5)) + ext;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
