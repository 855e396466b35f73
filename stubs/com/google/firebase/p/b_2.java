package com.google.firebase.p;

/** Stands in for the library's internal factory of the {@link i} component: calls {@link c_2}. */
final class b_2 {
  static com.google.firebase.components.h<i> b() {
    return c_2::access$700;
  }
}
