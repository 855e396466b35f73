package com.zenrafen.ndplayer.exo;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/** Utility methods for the players: the renderers, data sources and downloads they use. */
public final class DemoUtil {

  private static final String USER_AGENT_APP_NAME = "NDPlayer";

  private DemoUtil() {}

  /**
   * Returns the renderers factory. Extension decoders are used in preference to the platform ones
   * when {@code preferExtensionDecoders} is set, and only as a fallback otherwise.
   */
  public static RenderersFactory buildRenderersFactory(
      Context context, boolean preferExtensionDecoders) {
    int extensionRendererMode =
        preferExtensionDecoders
            ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
    return new DefaultRenderersFactory(context.getApplicationContext())
        .setExtensionRendererMode(extensionRendererMode);
  }

  /** Returns a factory of data sources that read local files, content:// uris and http(s). */
  public static DataSource.Factory getDataSourceFactory(Context context) {
    return new DefaultDataSourceFactory(
        context.getApplicationContext(),
        Util.getUserAgent(context, USER_AGENT_APP_NAME));
  }

  /** Returns the tracker of the downloads in ExoPlayer's download index. */
  public static DownloadTracker getDownloadTracker(Context context) {
    return new DownloadTracker(context);
  }
}
