package com.umeng.socialize.controller;

/**
 * Stand-in for the share SDK's request type (the share service is not part of this build).
 */
public enum RequestType {
    SOCIAL
}
