package com.google.firebase.k.i;

import com.google.firebase.k.f;

/** Stands in for the library's internal Boolean value encoder: hands on to {@link d_2}. */
final class c_2 {
  static f<Boolean> b() {
    return d_2::access$1300;
  }
}
