package com.google.firebase.m;

import java.util.concurrent.ThreadFactory;

/** Stands in for the library's internal heartbeat thread factory: hands on to {@link d_2}. */
final class c_2 {
  static ThreadFactory a() {
    return d_2::access$900;
  }
}
