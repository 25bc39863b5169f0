package com.jalsalio.kuailiyu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
