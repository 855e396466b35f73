/*
 * Answers a(type) with one instance and d(type) with a set, each built by calling d(this) on the
 * given components whose b() is that type; c() decides which of the two calls a component serves.
 */
package com.google.firebase.components;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/** A small container for tests: publishes a Context and the instances of the given components. */
public final class TestContainer implements e_2 {
  private final Context context;
  private final d_2<?>[] components;

  public TestContainer(Context context, d_2<?>... components) {
    this.context = context;
    this.components = components;
  }

  @Override
  public <T> T a(Class<T> type) {
    // Context is answered first, so a component whose b() is Context.class is never reached
    // through a.
    if (type == Context.class) {
      return type.cast(context);
    }
    for (d_2<?> component : components) {
      if (component.b() == type && !component.c()) {
        return type.cast(component.d(this));
      }
    }
    throw new IllegalArgumentException("nothing publishes " + type);
  }

  @Override
  public <T> Set<T> d(Class<T> type) {
    Set<T> set = new LinkedHashSet<>();
    for (d_2<?> component : components) {
      if (component.b() == type && component.c()) {
        set.add(type.cast(component.d(this)));
      }
    }
    return set;
  }
}
