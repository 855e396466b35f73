package com.facebook.ads;

/** Stand-in for Facebook Audience Network's build flags: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
