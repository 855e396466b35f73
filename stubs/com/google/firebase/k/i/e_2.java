package com.google.firebase.k.i;

import android.util.JsonWriter;

import com.google.firebase.k.f;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Stands in for the library's internal JSON writer, over {@link JsonWriter}. A type's registered
 * object or value encoder (exact class) comes first; then null, numbers, arrays, collections and
 * maps are written as such, and anything else goes to the fallback encoder.
 */
final class e_2 implements com.google.firebase.k.e_2, g {
  private final JsonWriter a;
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> b;
  private final Map<Class<?>, f<?>> c;
  private final com.google.firebase.k.d_2<Object> d;
  private final boolean e;

  e_2(Writer writer, Map<Class<?>, com.google.firebase.k.d_2<?>> objectEncoders,
      Map<Class<?>, f<?>> valueEncoders, com.google.firebase.k.d_2<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    a = new JsonWriter(writer);
    b = objectEncoders;
    c = valueEncoders;
    d = fallbackEncoder;
    e = ignoreNullValues;
  }

  /**
   * Writes {@code o}. With {@code inline}, an object's fields go into the JSON object already open
   * instead of a nested one.
   */
  @SuppressWarnings("unchecked")
  e_2 i(Object o, boolean inline) throws IOException {
    if (o == null) {
      a.nullValue();
      return this;
    }
    com.google.firebase.k.d_2<Object> objectEncoder =
        (com.google.firebase.k.d_2<Object>) b.get(o.getClass());
    if (objectEncoder != null) {
      return j(objectEncoder, o, inline);
    }
    f<Object> valueEncoder = (f<Object>) c.get(o.getClass());
    if (valueEncoder != null) {
      valueEncoder.a(o, this);
      return this;
    }
    if (o instanceof Number) {
      a.value((Number) o);
    } else if (o.getClass().isArray()) {
      a.beginArray();
      for (int k = 0, n = Array.getLength(o); k < n; k++) {
        i(Array.get(o, k), false);
      }
      a.endArray();
    } else if (o instanceof Collection) {
      a.beginArray();
      for (Object element : (Collection<?>) o) {
        i(element, false);
      }
      a.endArray();
    } else if (o instanceof Map) {
      a.beginObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
        a(String.valueOf(entry.getKey()), entry.getValue());
      }
      a.endObject();
    } else {
      j(d, o, inline);
    }
    return this;
  }

  private e_2 j(com.google.firebase.k.d_2<Object> encoder, Object o, boolean inline)
      throws IOException {
    if (!inline) {
      a.beginObject();
    }
    encoder.a(o, this);
    if (!inline) {
      a.endObject();
    }
    return this;
  }

  /** Writes a field; a null value is left out when null values are ignored. */
  @Override
  public e_2 a(String name, Object value) throws IOException {
    if (value == null && e) {
      return this;
    }
    a.name(name);
    return i(value, false);
  }

  @Override
  public e_2 d(String value) throws IOException {
    a.value(value);
    return this;
  }

  @Override
  public e_2 e(boolean value) throws IOException {
    a.value(value);
    return this;
  }

  /** Flushes what was written to the underlying writer. */
  void r() throws IOException {
    a.flush();
  }
}
