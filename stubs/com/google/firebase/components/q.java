package com.google.firebase.components;

/** Stands in for the library's internal component dependency: a type, single or a set. */
public final class q {
  final Class<?> a;
  final boolean b;

  private q(Class<?> type, boolean set) {
    a = type;
    b = set;
  }

  /** A required single instance of {@code type}. */
  public static q i(Class<?> type) {
    return new q(type, false);
  }

  /** The set of every {@code type} set member (possibly empty). */
  public static q j(Class<?> type) {
    return new q(type, true);
  }
}
