package com.google.firebase.k;

import java.io.IOException;

/** Stands in for the library's internal object encoder: writes the fields of a T. */
public interface d_2<T> {
  void a(T object, e_2 context) throws IOException;
}
