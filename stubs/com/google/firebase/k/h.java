package com.google.firebase.k;

/** Stands in for the library's internal encoder configuration types. */
public interface h {
  /** Registers encoders on a configuration. */
  interface a_2 {
    void a(b_2 config);
  }

  /** A configuration that object encoders are registered on. */
  interface b_2 {
    <U> b_2 a(Class<U> type, d_2<? super U> encoder);
  }
}
