package com.google.firebase.p;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the library's internal global version registrar: library versions registered
 * outside the components, kept in registration order.
 */
public final class d_2 {
  private static final d_2 a = new d_2();
  private final Set<f> b = new LinkedHashSet<>();

  public static d_2 a() {
    return a;
  }

  /** Registers a library version. */
  public synchronized void c(String name, String version) {
    b.add(f.a(name, version));
  }

  /** A copy of the registered versions. */
  public synchronized Set<f> b() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(b));
  }
}
