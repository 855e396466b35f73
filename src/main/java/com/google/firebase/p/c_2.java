package com.google.firebase.p;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

/**
 * Default implementation of {@link i}: a user agent built from a set of {@link f} library
 * versions.
 */
public class c_2 implements i {
  private final String a;
  private final d_2 b;

  c_2(Set<f> set, d_2 versionRegistrar) {
    // The set is joined once here. The versions from b are read and joined again on every a()
    // call.
    a = d(set);
    b = versionRegistrar;
  }

  /** Creates the component for {@link i}. */
  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i.class);
    builder.b(q.j(f.class));
    builder.e(b_2.b());
    return builder.c();
  }

  static i access$700(com.google.firebase.components.e_2 container) {
    return new c_2(container.d(f.class), d_2.a());
  }

  // Joins the versions as "name/version" separated by spaces.
  private static String d(Set<f> set) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f> iterator = set.iterator(); iterator.hasNext(); ) {
      f libraryVersion = iterator.next();
      builder.append(libraryVersion.b()).append('/').append(libraryVersion.c());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    // No separator is added when b has nothing. When a is empty but b is not, the result starts
    // with a space.
    if (b.b().isEmpty()) {
      return a;
    }
    return a + ' '
        + d(b.b());
  }
}
