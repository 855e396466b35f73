/*
 * Creates a banner ad for an activity and starts loading it, unless the app settings report
 * ad-free. loadBannerAd makes the layout visible and builds the view through createAdView. It
 * hands the layout and view to an AdLoadListener, which attaches the view to the layout only once
 * the ad loads. The single instance holds no state.
 */
package com.zenrafen.ndplayer.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.RelativeLayout;

import media.player.app.settings.AppSettings;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdBannerHelper {
    @NotNull
    public static final AdBannerHelper instance = new AdBannerHelper();

    private AdBannerHelper() {

    }

    /**
     * Chooses the placement by the app's debuggable flag, then maps size 50, 90 or 250 to the
     * matching ad size. Any other value, such as 0 or 100, gives the 50-height banner.
     */
    private AdView createAdView(Activity activity, int size) {
        String placementId;
        // The app's own debuggable flag marks a debug build. Debug builds use
        // "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID".
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            placementId = "IMG_16_9_APP_INSTALL" + "#" + "YOUR_PLACEMENT_ID";
        } else {
            placementId = "YOUR_PLACEMENT_ID";
        }

        switch (size) {
            case 50:
                return new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
            case 90:
                return new AdView(activity, placementId, AdSize.BANNER_HEIGHT_90);
            case 250:
                return new AdView(activity, placementId, AdSize.RECTANGLE_HEIGHT_250);
            default:
                return new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        }
    }

    @Nullable
    public final AdView loadBannerAd(@NotNull Activity context, @Nullable RelativeLayout relativeLayout, int size) {
        // When ad-free, it returns null and leaves the layout's visibility unchanged.
        if (!AppSettings.INSTANCE.isAdFree()) {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }

            final AdView adView;
            adView = createAdView(context, size);
            AdListener adListener = new AdLoadListener(relativeLayout, adView);
            adView.loadAd(adView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build());

            // The view is returned before it has loaded and is not yet in the layout.
            return adView;
        } else {
            return null;
        }
    }

}
