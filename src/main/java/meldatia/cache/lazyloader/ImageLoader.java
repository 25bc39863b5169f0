/*
 * displayImage records which url each view waits for, then shows a bitmap from the in-memory
 * LruCache or the default image and hands the rest to a shared pool of three threads. A pool task
 * gets the file through ImageCacher, decodes it in load, keeps it in memory and posts it to the
 * main thread. There it is set only if the view still waits for that url.
 */
package meldatia.cache.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import meldatia.cache.ImageCacher;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images by url in ImageViews: the default image at once, the real one when it has been read
 * or downloaded off the main thread. In mode 1 nothing is downloaded and only cached images show.
 */
public class ImageLoader {
    /** Images are loaded by a few shared background threads. */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    protected ImageCacher cacher;
    protected int width;
    protected int height;
    protected int defaultRes;
    protected int mode;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** The url each view waits for; a view reused for another url drops the older image. */
    protected Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * This cache counts entries, not bytes, so it holds up to 30 bitmaps of any size.
     */
    protected LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(30);

    /** Images at their own size; defaultRes -1 or 0: no default image. */
    public ImageLoader(Context context, ImageCacher cacher, int defaultRes) {
        this(context, cacher, 0, 0, defaultRes);
    }

    /** Images decoded scaled down to about w x h. */
    public ImageLoader(Context context, ImageCacher cacher, int w, int h, int defaultRes) {
        this.cacher = cacher;
        this.width = w;
        this.height = h;
        this.defaultRes = defaultRes;
    }

    /** 0: download what is not cached; 1: show cached images only. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void displayImage(final String url, final ImageView view) {
        // A null url is recorded as an empty string, so a pending load for the view's older url no
        // longer matches and is dropped.
        waiting.put(view, url == null ? "" : url);
        Bitmap bmp = url == null ? null : memory.get(url);
        if (bmp != null) {
            view.setImageBitmap(bmp);
            return;
        }
        if (defaultRes > 0)
            view.setImageResource(defaultRes);
        else
            view.setImageDrawable(null);
        if (url == null || url.length() == 0)
            return;
        // The mode is read when the request is made, so a later setMode does not change requests
        // already queued.
        final boolean download = mode != 1;
        POOL.execute(new Runnable() {
            public void run() {
                final Bitmap loaded = load(url, download);
                if (loaded == null)
                    return;
                // The bitmap is cached even when the view has moved on, so the next request for
                // this url is served at once.
                memory.put(url, loaded);
                handler.post(new Runnable() {
                    public void run() {
                        if (url.equals(waiting.get(view)))
                            view.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    protected Bitmap load(String url, boolean download) {
        File file = cacher.getFile(url, download);
        if (file == null)
            return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            int scale = 1;
            // Doubles the sample size while the halved image still covers w x h. For 1000x800 with
            // a 200x200 target, a scale of 2 gives 500x400, 4 gives 250x200, and 8 would give
            // 125x100, so the scale stays 4.
            while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height)
                scale *= 2;
            // A fresh Options clears inJustDecodeBounds, so the second decode returns pixels.
            o = new BitmapFactory.Options();
            o.inSampleSize = scale;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), o);
    }
}
