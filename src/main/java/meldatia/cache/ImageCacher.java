/*
 * Reuses a cached file only while it still exists on disk; otherwise it downloads the file into
 * dir and records the new path under the type "image".
 */
package meldatia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import meldatia.database.FaceData;

import java.io.File;
import java.net.URL;

/**
 * Images by url: the cached file when there is one, else downloaded into the folder and recorded.
 */
public class ImageCacher extends FileCacher {
    protected File dir;

    public ImageCacher(FaceData fd, File dir) {
        super(fd);
        this.dir = dir;
    }

    /** The image of url, or null when it can't be had. */
    public Bitmap getImage(String url) {
        File file = getFile(url, true);
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The local file of url: the cached one, else (when download is set) a new download; null when
     * there is none or the download fails.
     */
    public File getFile(String url, boolean download) {
        if (url == null || url.length() == 0)
            return null;
        try {
            CachedInfo info = getCacheInfo(url);
            // A record whose file was deleted falls through to a new download, and putCache then
            // updates that record's path.
            if (info != null && info.getPath() != null && new File(info.getPath()).isFile())
                return new File(info.getPath());
            if (!download)
                return null;
            File file = downloadFile(dir, new URL(url), null);
            putCache("image", url, file.getAbsolutePath());
            return file;
        } catch (Exception ex) {
            Log.e("meldatia", "can't get image " + url, ex);
            return null;
        }
    }
}
