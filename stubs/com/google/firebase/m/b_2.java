package com.google.firebase.m;

/** Stands in for the library's internal factory of the {@link f} component: calls {@link d_2}. */
final class b_2 {
  static com.google.firebase.components.h<f> b() {
    return d_2::access$700;
  }
}
