package com.umeng.socialize.media;

/**
 * Stand-in for the share SDK's WeChat Moments content (the share service is not part of this
 * build): what a post to WeChat Moments carries.
 */
public class CircleShareContent {
    private UMImage image;
    private String content, title, targetUrl;

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return "title=" + title + ", content=" + content + ", image=" + image + ", url=" + targetUrl;
    }
}
