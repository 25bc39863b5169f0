package com.umeng.socialize.bean;

import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the share SDK's configuration (the share service is not part of this build): the
 * WeChat app id given and the sign-in handlers set, by request code.
 */
public class SocializeConfig {
    private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();
    private String wxAppId;

    public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        wxAppId = appId;
    }

    /** The WeChat app id given, or null. */
    public String getWXAppId() {
        return wxAppId;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    /** The handler set for that request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
