/*
 * Receives one chosen action on a MediaFile; only delete also gets the file's list position.
 */
package app.player.base.callback

import app.player.base.model.MediaFile

interface FileOptionCallBack {
    fun onDelete(model: MediaFile, position: Int)

    fun onShare(model: MediaFile)

    fun onFileInfo(model: MediaFile)

    fun onOpen(model: MediaFile)
}
