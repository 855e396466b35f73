package com.google.firebase.k.i;

/** Stands in for the library's internal fallback encoder: hands on to {@link d_2}, which throws. */
final class a_2 {
  static com.google.firebase.k.d_2<Object> b() {
    return d_2::access$1100;
  }
}
