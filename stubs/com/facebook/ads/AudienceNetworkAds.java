package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's SDK entry point: an ad service is not rebuilt here,
 * so there is nothing to set up.
 */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
