/*
 * Listens to one banner's ad events and adds the banner to its layout once it loads; clicks,
 * errors and impressions are ignored.
 */
package com.zenrafen.ndplayer.utils;

import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import org.jetbrains.annotations.Nullable;

public final class AdLoadListener implements AdListener {
    final RelativeLayout layout;
    final AdView view;

    AdLoadListener(RelativeLayout layout, AdView view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAdClicked(@Nullable Ad ad) {

    }

    @Override
    public void onAdLoaded(@Nullable Ad ad) {
        // addView throws if the view already has a parent, for example after a second load, and
        // the catch only prints the trace. A null layout is skipped.
        try {
            if (layout != null) {
                layout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(@Nullable Ad ad, @Nullable AdError error) {

    }

    @Override
    public void onLoggingImpression(@Nullable Ad ad) {

    }
}
