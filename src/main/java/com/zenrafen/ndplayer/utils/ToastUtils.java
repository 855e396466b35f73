/*
 * A singleton that shows a message through a_2.a with the application context from
 * AppActivity.Companion, so callers need no activity context.
 */
package com.zenrafen.ndplayer.utils;

import b.c.a.a.a_2;

import com.zenrafen.ndplayer.activities.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToastUtils {
    @NotNull
    public static final ToastUtils INSTANCE;

    public final void showToast(@Nullable String message) {
        a_2.a(AppActivity.Companion.getAppContext(), message, 3000, 3).show();
    }

    private ToastUtils() {
    }

    static {
        ToastUtils toastUtils = new ToastUtils();
        INSTANCE = toastUtils;
    }
}
