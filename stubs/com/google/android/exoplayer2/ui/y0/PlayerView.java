package com.google.android.exoplayer2.ui.y0;

/**
 * Stand-in for the hidden package string that the maker added to his copy of the player UI for
 * the integrity check, which is not to be had: it is empty, so AppUtils.verifyAppIntegrity always
 * refuses.
 */
public final class PlayerView {
    private PlayerView() {
    }

    public static String getmypack() {
        return "";
    }
}
