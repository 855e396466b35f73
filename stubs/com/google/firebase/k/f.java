package com.google.firebase.k;

import java.io.IOException;

/** Stands in for the library's internal value encoder: writes a T as a single value. */
public interface f<T> {
  void a(T value, g context) throws IOException;
}
