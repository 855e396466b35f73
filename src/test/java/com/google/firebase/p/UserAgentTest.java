/*
 * Checks the string that a() builds from two component entries plus one entry added through
 * d_2.a().c.
 */
package com.google.firebase.p;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.google.firebase.components.TestContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {
  @Test
  public void joinsComponentVersionsThenRegistrarVersions() {
    Context context = RuntimeEnvironment.getApplication();
    TestContainer empty = new TestContainer(context);
    TestContainer libraries = new TestContainer(context,
        h.a("fixed", "1.0"), h.b("from-context", Context::getPackageName));
    i userAgent = c_2.b().d(libraries);
    // Entries join with single spaces as name/version, the second version taken from the Context.
    assertEquals("fixed/1.0 from-context/" + context.getPackageName(), userAgent.a());

    // The entry added after userAgent exists still shows in its next a(), and it also shows, after
    // a leading space, for a container with no components.
    d_2.a().c("global", "2.0");
    assertEquals("fixed/1.0 from-context/" + context.getPackageName() + " global/2.0",
        userAgent.a());
    assertEquals(" global/2.0", c_2.b().d(empty).a());
  }
}
