package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list (the share service is not part of this build): the
 * platforms the app posts to.
 */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, SINA
}
