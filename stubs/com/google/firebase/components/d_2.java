package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the library's internal component: publishes an instance of T (single or as a set
 * member), built by its factory from the dependencies it declared.
 */
public final class d_2<T> {
  private final Class<T> a;
  private final Set<q> b;
  private final h<T> c;
  private final boolean d;

  private d_2(Class<T> type, Set<q> dependencies, h<T> factory, boolean setMember) {
    a = type;
    b = dependencies;
    c = factory;
    d = setMember;
  }

  /** A builder for a component publishing the single instance of {@code type}. */
  public static <T> b_2<T> a(Class<T> type) {
    return new b_2<>(type, false);
  }

  /** A set-member component with a fixed value. */
  public static <T> d_2<T> g(T value, Class<T> type) {
    return new d_2<>(type, new HashSet<>(), container -> value, true);
  }

  /** A builder for a set-member component of {@code type}. */
  public static <T> b_2<T> h(Class<T> type) {
    return new b_2<>(type, true);
  }

  /** The type this component publishes. */
  public Class<T> b() {
    return a;
  }

  /** Whether the instance is a member of the set of {@link #b()} rather than the single one. */
  public boolean c() {
    return d;
  }

  /** Builds the instance from the container that runs the components. */
  public T d(e_2 container) {
    return c.a(container);
  }

  /** Builder of a {@link d_2}. */
  public static final class b_2<T> {
    private final Class<T> a;
    private final boolean b;
    private final Set<q> c = new HashSet<>();
    private h<T> d;

    private b_2(Class<T> type, boolean setMember) {
      a = type;
      b = setMember;
    }

    public b_2<T> b(q dependency) {
      c.add(dependency);
      return this;
    }

    public b_2<T> e(h<T> factory) {
      d = factory;
      return this;
    }

    public d_2<T> c() {
      return new d_2<>(a, c, d, b);
    }
  }
}
