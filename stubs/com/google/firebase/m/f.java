package com.google.firebase.m;

/** Stands in for the library's internal heartbeat decider: which heartbeat an app id sends. */
public interface f {
  a_2 a(String appId);

  /** The heartbeat to send: none, the SDK's, the global one, or both at once. */
  enum a_2 {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }
}
