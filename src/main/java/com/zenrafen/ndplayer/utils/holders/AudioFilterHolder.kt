package com.zenrafen.ndplayer.utils.holders

import app.player.base.model.MediaFile

/**
 * The audio files of the folder that DetailActivity shows; the player plays them as its list.
 */
class AudioFilterHolder {
    var filteredFiles: List<MediaFile>? = null

    companion object {
        val instance = AudioFilterHolder()
    }
}
