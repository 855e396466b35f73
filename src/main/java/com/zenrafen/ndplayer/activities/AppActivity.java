/*
 * Application subclass that records itself in a static field when the process starts, then
 * initializes the ad SDK, vector resource support and AppSettings; Companion gives other code that
 * instance and its application context.
 */
package com.zenrafen.ndplayer.activities;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AudienceNetworkAds;

import media.player.app.settings.AppSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppActivity extends Application {
    @Nullable
    private static AppActivity instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls that follow, so getInstance() is already non-null while they
        // run.
        instance = this;
        AudienceNetworkAds.initialize(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppSettings.INSTANCE.init(this);
    }

    @NotNull
    public static final Companion Companion = new Companion();

    public static final AppActivity getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * @return app context.
         */
        @NotNull
        public final Context getAppContext() {
            Application app = getApp();
            // The instance is null until onCreate has run, so an earlier call throws instead of
            // returning null.
            if (app == null) {
                throw new NullPointerException();
            }
            Context appContext = app.getApplicationContext();
            return appContext;
        }

        @Nullable
        public final AppActivity getApp() {
            return getInstance();
        }
    }
}
