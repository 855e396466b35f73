package com.google.firebase.p;

/** Stands in for the library's internal user-agent publisher. */
public interface i {
  /** The user agent. */
  String a();
}
