/*
 * Finds whether a uri has a completed download by scanning ExoPlayer's download index, kept in a
 * database opened from the application context.
 */
package com.zenrafen.ndplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;

/** Looks up the completed downloads in ExoPlayer's download index. */
public final class DownloadTracker {

  private static final String TAG = "DownloadTracker";

  private final DownloadIndex downloadIndex;

  public DownloadTracker(Context context) {
    downloadIndex =
        new DefaultDownloadIndex(new ExoDatabaseProvider(context.getApplicationContext()));
  }

  /** Returns the request of a completed download of {@code uri}, or null if there is none. */
  @Nullable
  public DownloadRequest getDownloadRequest(Uri uri) {
    // try-with-resources closes the cursor on every exit, including the early return on a match.
    try (DownloadCursor downloads = downloadIndex.getDownloads(Download.STATE_COMPLETED)) {
      while (downloads.moveToNext()) {
        DownloadRequest request = downloads.getDownload().request;
        if (request.uri.equals(uri)) {
          return request;
        }
      }
    } catch (IOException e) {
      // A failed query is logged and ends as null, the same answer as no download.
      Log.w(TAG, "Failed to query downloads", e);
    }
    return null;
  }
}
