package com.zenrafen.ndplayer.utils.holders

import app.player.base.model.MediaFile

/**
 * The audio files of the last MediaScanner scan.
 */
class AudioListHolder {
    var files: List<MediaFile>? = null

    companion object {
        val instance = AudioListHolder()
    }
}
