package com.google.firebase.components;

/** Stands in for the library's internal component factory: builds the instance from a container. */
public interface h<T> {
  T a(e_2 container);
}
