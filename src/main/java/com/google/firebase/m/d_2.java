/*
 * Decides which heartbeat kind, if any, is due for an app id by asking a lazily supplied g store
 * two questions at one timestamp. access$700 builds an instance from a container's Context and e_2
 * set, and that constructor wraps g.a(context) in a w provider and creates its own executor.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Default implementation of {@link f}: decides which heartbeat has to be sent. */
public class d_2 implements f {
  private static final ThreadFactory c = c_2.a();
  private com.google.firebase.n.b_2<g> a;
  private final Executor b;

  d_2(Context applicationContext, Set<e_2> libraries) {
    // ThreadPoolExecutor with zero core threads, at most one thread and an unbounded queue, so
    // tasks run one at a time on a single thread that ends after 30 idle seconds.
    this(
        new w(com.google.firebase.m.a_2.a(applicationContext)),
        libraries,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            TimeUnit.SECONDS,
            /* workQueue= */ new LinkedBlockingQueue<>(),
            c));
  }

  d_2(
      com.google.firebase.n.b_2<g> heartBeatProvider,
      Set<e_2> libraries,
      Executor executor) {
    a = heartBeatProvider;
    b = executor;
  }

  /**
   * The component for f declares Context and e_2 as dependencies; builder.c() finishes it.
   */
  public static com.google.firebase.components.d_2<f> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f.class);
    builder.b(q.i(Context.class));
    builder.b(q.j(e_2.class));
    builder.e(b_2.b());
    return builder.c();
  }

  static f access$700(com.google.firebase.components.e_2 container) {
    return new d_2(container.a(Context.class), container.d(e_2.class));
  }

  static g access$800(Context context) {
    return g.a(context);
  }

  static Thread access$900(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public f.a_2 a(String appId) {
    // Capture the time right now as the pulse timestamp.
    long now = System.currentTimeMillis();

    // Both checks run on every call, with the same now, before either result is used, and a.get()
    // is called for each of them.
    boolean shouldSendSdkPulse = a.get().d(appId, now);
    boolean shouldSendGlobalPulse = a.get().c(now);
    if (shouldSendSdkPulse && shouldSendGlobalPulse) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalPulse) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkPulse) {
      return f.a_2.SDK;
    } else {
      return f.a_2.NONE;
    }
  }
}
