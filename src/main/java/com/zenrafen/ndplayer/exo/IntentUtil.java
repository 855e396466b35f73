package com.zenrafen.ndplayer.exo;

import android.content.Intent;

import com.google.android.exoplayer2.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** Reads the media items that a player intent asks for. */
public final class IntentUtil {

  /** The action that plays the uri in the intent's data. */
  public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";

  private IntentUtil() {}

  /**
   * Returns the media items of a {@link #ACTION_VIEW} intent: one item for its data uri. Any other
   * action asks for none.
   */
  public static List<MediaItem> createMediaItemsFromIntent(Intent intent) {
    List<MediaItem> mediaItems = new ArrayList<>();
    if (ACTION_VIEW.equals(intent.getAction())) {
      mediaItems.add(MediaItem.fromUri(intent.getData()));
    }
    return mediaItems;
  }
}
