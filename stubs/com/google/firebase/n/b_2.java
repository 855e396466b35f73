package com.google.firebase.n;

/** Stands in for the library's internal provider: hands out a value of T on request. */
public interface b_2<T> {
  T get();
}
