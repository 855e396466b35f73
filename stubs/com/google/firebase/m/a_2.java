package com.google.firebase.m;

import android.content.Context;

/** Stands in for the library's internal store provider: hands on to {@link d_2}. */
final class a_2 {
  static com.google.firebase.n.b_2<g> a(Context context) {
    return () -> d_2.access$800(context);
  }
}
