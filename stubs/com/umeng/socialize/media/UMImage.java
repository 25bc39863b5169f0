package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's image (the share service is not part of this build): the address
 * of an image to post.
 */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
