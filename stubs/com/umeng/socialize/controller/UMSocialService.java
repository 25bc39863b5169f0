package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the share SDK's share service (the share service is not part of this build):
 * postShare logs the platform and what it would post; nothing is sent.
 */
public class UMSocialService {
    /** Hears how a post went. */
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, boolean posted);
    }

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private CircleShareContent circle;
    private String content;
    private UMImage image;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    /** The content posted to WeChat Moments. */
    public void setShareMedia(CircleShareContent media) {
        circle = media;
    }

    /** The text posted to the other platforms. */
    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        String post = platform == SHARE_MEDIA.WEIXIN_CIRCLE && circle != null
                ? circle + ", appid=" + config.getWXAppId() : "content=" + content + ", image=" + image;
        Log.i("UMSocialService", descriptor + " would post to " + platform + ": " + post);
        if (listener != null)
            listener.onComplete(platform, false);
    }
}
