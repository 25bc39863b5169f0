package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Stand-in for the share SDK's single-sign-on handler (the share service is not part of this
 * build): a platform's sign-in answers, matched by the request code of its sign-in screen.
 */
public abstract class UMSsoHandler {
    /** The request code the platform's sign-in screen answers with. */
    public abstract int getRequestCode();

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
