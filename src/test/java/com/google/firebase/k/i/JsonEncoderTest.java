/*
 * Checks an encoder built with one registered Event writer: how it renders a Date and a nested
 * Map, how h(ignoreNulls) changes the output for null fields, and what an unregistered type
 * throws.
 */
package com.google.firebase.k.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.k.a_2;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderTest {
  static final class Event {
    String name;
    Date at;
    Map<String, Object> extra;
  }

  /**
   * Each call builds a fresh encoder, so the two settings of h never share state within one test.
   */
  private static a_2 encoder(boolean ignoreNulls) {
    return new d_2()
        .l(Event.class, (event, context) -> {
          context.a("name", event.name);
          context.a("at", event.at);
          context.a("extra", event.extra);
        })
        .h(ignoreNulls)
        .f();
  }

  @Test
  public void encodesRegisteredObjectWithDateAndMap() {
    Event event = new Event();
    event.name = "play";
    event.at = new Date(0);
    event.extra = Collections.singletonMap("ok", true);
    // Date(0) is expected in UTC with milliseconds and a Z suffix, and the map becomes a nested
    // object.
    assertEquals("{\"name\":\"play\",\"at\":\"1970-01-01T00:00:00.000Z\",\"extra\":{\"ok\":true}}",
        encoder(false).b(event));
  }

  @Test
  public void skipsNullFieldsOnlyWhenAsked() {
    assertEquals("{\"name\":null,\"at\":null,\"extra\":null}", encoder(false).b(new Event()));
    // With h(true) all three null fields vanish, leaving an empty object.
    assertEquals("{}", encoder(true).b(new Event()));
  }

  @Test
  public void unregisteredTypeThrows() {
    com.google.firebase.k.b_2 e =
        assertThrows(com.google.firebase.k.b_2.class, () -> encoder(false).b(new Object()));
    assertEquals("Couldn't find encoder for type java.lang.Object", e.getMessage());
  }
}
