package com.google.firebase.k;

import java.io.IOException;

/** Stands in for the library's internal value context: what a value encoder writes to. */
public interface g {
  g d(String value) throws IOException;

  g e(boolean value) throws IOException;
}
