/*
 * Checks the answers of a(key) from one instance built over an empty TestContainer.
 */
package com.google.firebase.m;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.TestContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
  @Test
  public void sendsEachPulseOncePerDay() {
    f heartbeat = d_2.b().d(new TestContainer(RuntimeEnvironment.getApplication()));
    // A first key gives COMBINED and its repeat NONE, while a new key right after gives SDK.
    assertEquals(f.a_2.COMBINED, heartbeat.a("app-1"));
    assertEquals(f.a_2.NONE, heartbeat.a("app-1"));
    assertEquals(f.a_2.SDK, heartbeat.a("app-2"));
  }
}
