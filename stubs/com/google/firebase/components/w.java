package com.google.firebase.components;

import com.google.firebase.n.b_2;

/** Stands in for the library's internal lazy provider: asks its provider once, keeps the value. */
public final class w<T> implements b_2<T> {
  private b_2<T> a;
  private volatile T b;

  public w(b_2<T> provider) {
    a = provider;
  }

  @Override
  public T get() {
    T value = b;
    if (value == null) {
      synchronized (this) {
        value = b;
        if (value == null) {
          b = value = a.get();
          a = null;
        }
      }
    }
    return value;
  }
}
