/*
 * Shows a message and a store link in an activity. Views are looked up through a small cache that
 * maps view ids to views.
 */
package com.zenrafen.ndplayer.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.player.core.PlayerViewIds;

import com.zenrafen.ndplayer.R;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class Check123 extends AppCompatActivity {
    /**
     * Maps view ids to found views; created on the first lookup.
     */
    private HashMap _cacheField999;

    public View findCacheViewField999(int i) {
        if (_cacheField999 == null) {
            _cacheField999 = new HashMap();
        }
        // A null result from findViewById is stored too, but get then returns null again, so a
        // missing id is searched anew on each call.
        View view = (View) _cacheField999.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        _cacheField999.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.check123);
        TextView textView = (TextView) findCacheViewField999(PlayerViewIds.tv_message);
        if (textView != null) {
            textView.setText(AppUtils.INSTANCE.getDecodedMessage());
        }
        TextView tv_app_link = (TextView) findCacheViewField999(PlayerViewIds.tv_app_link);
        tv_app_link.setText(AppUtils.INSTANCE.getPlayStoreUrl());
    }
}
