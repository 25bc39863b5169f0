package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the share SDK's Weibo sign-in handler (the share service is not part of this
 * build): nothing signs in here, an answer is only logged.
 */
public class SinaSsoHandler extends UMSsoHandler {
    @Override
    public int getRequestCode() {
        return 0x5a1;
    }

    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("UMSocialService", "sina sign-in answered: request " + requestCode + ", result " + resultCode);
    }
}
