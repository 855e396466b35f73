package com.zenrafen.ndplayer.utils.holders

import app.player.base.model.MediaFile

/**
 * The video files of the last MediaScanner scan.
 */
class VideoListHolder {
    var files: List<MediaFile>? = null

    companion object {
        val instance = VideoListHolder()
    }
}
