package com.umeng.socialize.controller;

/**
 * Stand-in for the share SDK's service factory (the share service is not part of this build): a
 * local share service per call.
 */
public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService(descriptor);
    }
}
