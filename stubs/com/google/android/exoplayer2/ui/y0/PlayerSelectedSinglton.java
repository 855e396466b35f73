package com.google.android.exoplayer2.ui.y0;

/**
 * Stand-in for the holder of the selected media type ("type_video" / "type_audio") that the
 * maker added to his own copy of ExoPlayer's UI module; the published exoplayer-ui has no such
 * class. PlayerActivity and VideoDetailAdapter store the type of the file they open with c(type).
 */
public final class PlayerSelectedSinglton {

  private static final PlayerSelectedSinglton INSTANCE = new PlayerSelectedSinglton();

  private String selectedType;

  private PlayerSelectedSinglton() {}

  public static PlayerSelectedSinglton getInstance() {
    return INSTANCE;
  }

  public void c(String type) {
    selectedType = type;
  }
}
