package com.google.firebase.k;

/** Stands in for the library's internal unchecked encoding exception. */
public class b_2 extends RuntimeException {
  public b_2(String message) {
    super(message);
  }
}
