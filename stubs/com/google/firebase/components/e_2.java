package com.google.firebase.components;

import java.util.Set;

/**
 * Stands in for the library's internal component container: what a component's factory reads its
 * dependencies from. It is handed in by whoever runs the components.
 */
public interface e_2 {
  /** The single instance published for {@code type}. */
  <T> T a(Class<T> type);

  /** Every instance published as a set member of {@code type}. */
  <T> Set<T> d(Class<T> type);
}
