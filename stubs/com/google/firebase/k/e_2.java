package com.google.firebase.k;

import java.io.IOException;

/** Stands in for the library's internal object context: what an object encoder writes fields to. */
public interface e_2 {
  /** Writes the field {@code name} with {@code value}, encoded by whatever encodes its type. */
  e_2 a(String name, Object value) throws IOException;
}
