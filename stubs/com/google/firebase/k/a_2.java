package com.google.firebase.k;

import java.io.IOException;
import java.io.Writer;

/** Stands in for the library's internal built encoder. */
public interface a_2 {
  /** Writes {@code o} encoded to {@code writer}. */
  void a(Object o, Writer writer) throws IOException;

  /** Returns {@code o} encoded as a string. */
  String b(Object o);
}
