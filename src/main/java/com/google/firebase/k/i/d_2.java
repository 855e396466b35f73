package com.google.firebase.k.i;

import com.google.firebase.k.f;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builder for a JSON encoder.
 *
 * <p>It configures which types are encoded as values and which as objects, whether null values
 * are skipped, and which encoder is used when no encoder is registered for a type.
 */
public final class d_2 implements com.google.firebase.k.h.b_2 {

  /**
   * e is the shared default that every new builder starts with as c.
   */
  private static final com.google.firebase.k.d_2<Object> e = a_2.b();
  private static final f<String> f = com.google.firebase.k.i.b_2.b();
  private static final f<Boolean> g = c_2.b();
  private static final b_2 h = new b_2();

  /**
   * A class sits in at most one of a and b: registering it in one map removes it from the other,
   * so the last registration wins.
   */
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> a = new HashMap<>();
  private final Map<Class<?>, f<?>> b = new HashMap<>();

  private com.google.firebase.k.d_2<Object> c = d_2.e;
  private boolean d = false;

  /**
   * Date goes through m, so a Date is written as a single string value, not as a JSON object.
   */
  public d_2() {
    // Register default value encoders
    m(String.class, f);
    m(Boolean.class, g);

    // Register encoders for common types
    m(Date.class, h);
  }

  // Throws for a type that has no registered encoder.
  static void access$1100(Object o, com.google.firebase.k.e_2 context) {
    // getCanonicalName() is null for anonymous and local classes, so the message then ends in
    // "null".
    throw new com.google.firebase.k.b_2("Couldn't find encoder for type " + o.getClass().getCanonicalName());
  }

  static void access$1200(String value, g context) throws IOException {
    context.d(value);
  }

  static void access$1300(Boolean value, g context) throws IOException {
    context.e(value);
  }

  @Override
  public com.google.firebase.k.h.b_2 a(Class type, com.google.firebase.k.d_2 encoder) {
    l(type, encoder);
    return this;
  }

  public com.google.firebase.k.a_2 f() {
    return new com.google.firebase.k.a_2() {
      @Override
      public void a(Object o, Writer writer) throws IOException {
        // c and d are read at call time, so builder changes made after f() still apply to later
        // encodes.
        e_2 encoder = new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
        encoder.i(o, false);
        encoder.r();
      }

      @Override
      public String b(Object o) {
        StringWriter stringWriter = new StringWriter();
        try {
          // An IOException from encoding is dropped and whatever was written so far is returned,
          // possibly an empty string.
          a(o, stringWriter);
        } catch (IOException e) {
          // ignored
        }
        return stringWriter.toString();
      }
    };
  }

  public d_2 g(com.google.firebase.k.h.a_2 configurator) {
    configurator.a(this);
    return this;
  }

  public d_2 h(boolean ignoreNullValues) {
    d = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for a specific type.
   *
   * <p>When an object of that type is encountered during JSON encoding, {@code encoder} will be
   * used to encode it as an object inside of the encoded json.
   */
  public <T> d_2 l(Class<T> type, com.google.firebase.k.d_2<? super T> encoder) {
    // Registering here drops any value encoder for the same exact class.
    a.put(type, encoder);
    b.remove(type);
    return this;
  }

  /**
   * Registers a value encoder and drops any object encoder for the same exact class.
   */
  public <T> d_2 m(Class<T> type, f<? super T> encoder) {
    b.put(type, encoder);
    a.remove(type);
    return this;
  }

  /**
   * Encodes a {@code Date} in the ISO 8601 format "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC.
   */
  private static final class b_2 implements f<Date> {
    /**
     * Locale.US keeps ASCII digits whatever the device locale. Epoch 0 formats as
     * "1970-01-01T00:00:00.000Z".
     */
    private static final DateFormat a =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Without UTC, the literal 'Z' would be appended to local time.
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, g context) throws IOException {
      context.d(a.format(date));
    }
  }
}
