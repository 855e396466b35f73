package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

/**
 * Provides components that publish library versions.
 */
public class h {
  /** A strategy to extract a version from a context object. */
  public interface a_2<T> {
    /**
     * Extracts the version as a {@link String} from the {@code context}.
     */
    String a(T context);
  }

  /**
   * Creates a component that publishes the given library name and version.
   */
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    // Name and version are fixed when the component is created.
    return com.google.firebase.components.d_2.g(f.a(name, version), f.class);
  }

  /**
   * Creates a component that publishes a library version extracted from the {@link Context}.
   */
  public static com.google.firebase.components.d_2<?> b(
      String name, a_2<Context> versionExtractor) {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f.class);
    builder.b(q.i(Context.class));
    builder.e(g.b(name, versionExtractor));
    return builder.c();
  }

  /**
   * The name is fixed at registration. The version is produced by running the extractor on the
   * container's Context.
   */
  static f access$700(String name, a_2 versionExtractor, com.google.firebase.components.e_2 container) {
    return f.a(name, versionExtractor.a((Context) container.a(Context.class)));
  }
}
