/*
 * Base activity that hides the status and navigation bars in landscape and restores them
 * otherwise, reapplying this on each resume and configuration change. It also keeps the banner
 * AdView loaded for it so the ad can be destroyed with the activity.
 */
package com.zenrafen.ndplayer.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.zenrafen.ndplayer.utils.AdBannerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseActivity extends AppCompatActivity {
    private AdView mAdView;

    // Full screen in landscape, normal system UI otherwise.
    private final void updateSystemUi(int orientation, Activity activity) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = activity.getWindow();
            View view;
            if (window != null && (view = window.getDecorView()) != null) {
                view.setSystemUiVisibility(8);
            }
            Window window1 = activity.getWindow();
            View decorView;
            if (window1 != null && (decorView = window1.getDecorView()) != null) {
                // This replaces the value set just above rather than adding to it.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            Window window1 = activity.getWindow();
            View decorView;
            if (window1 != null && (decorView = window1.getDecorView()) != null) {
                // Zero clears all the decor view flags that the landscape branch set.
                decorView.setSystemUiVisibility(0);
            }
        }
    }

    public final void loadBannerAd(@Nullable RelativeLayout container) {
        // Keeps the returned view so onDestroy can destroy it; the container may be null.
        mAdView = AdBannerHelper.instance.loadBannerAd(this, container, 50);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles configuration changes itself; otherwise it is
        // recreated and onResume applies the orientation instead.
        updateSystemUi(newConfig.orientation, this);
    }

    @Override
    protected void onDestroy() {
        AdView adView = mAdView;
        if (adView != null) {
            // The ad is destroyed before the superclass teardown runs.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources resources = getResources();
        updateSystemUi(resources.getConfiguration().orientation, this);
    }
}
