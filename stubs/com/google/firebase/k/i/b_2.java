package com.google.firebase.k.i;

import com.google.firebase.k.f;

/** Stands in for the library's internal String value encoder: hands on to {@link d_2}. */
final class b_2 {
  static f<String> b() {
    return d_2::access$1200;
  }
}
