package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for the library's internal heartbeat store, kept in SharedPreferences: each pulse
 * (one per SDK, one global) is due at most once per UTC day; the time is recorded when it is.
 */
final class g {
  private static final long a = 24L * 60 * 60 * 1000;
  private final SharedPreferences b;

  private g(SharedPreferences preferences) {
    b = preferences;
  }

  static g a(Context context) {
    return new g(context.getSharedPreferences("firebase_heartbeat", Context.MODE_PRIVATE));
  }

  /** True if the pulse of {@code sdk} is due at {@code now}, recording it as sent. */
  synchronized boolean d(String sdk, long now) {
    return b("sdk:" + sdk, now);
  }

  /** True if the global pulse is due at {@code now}, recording it as sent. */
  synchronized boolean c(long now) {
    return b("global", now);
  }

  private boolean b(String key, long now) {
    if (b.contains(key) && b.getLong(key, 0) / a == now / a) {
      return false;
    }
    b.edit().putLong(key, now).apply();
    return true;
  }
}
