package com.google.firebase.p;

import android.content.Context;

/** Stands in for the library's internal factory of a Context-read version: calls {@link h}. */
final class g {
  static com.google.firebase.components.h<f> b(String name, h.a_2<Context> versionExtractor) {
    return container -> h.access$700(name, versionExtractor, container);
  }
}
