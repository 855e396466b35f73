/*
 * Maps media ids to playback positions in a private preferences file that outlives the process.
 */
package app.player.core.data

import android.content.Context
import app.player.base.model.MediaFile

/**
 * Playback positions of videos by media id, kept across runs in SharedPreferences.
 */
class ResumeStore(context: Context) {
    private val prefs = context.getSharedPreferences("resume_positions", Context.MODE_PRIVATE)

    fun contains(id: String): Boolean = prefs.contains(id)

    /**
     * An absent id reads as 0, the same as a saved start, so contains() is what tells them apart.
     */
    fun getPosition(id: String): Long = prefs.getLong(id, 0)

    fun savePosition(id: String, position: Long) = prefs.edit().putLong(id, position).apply()

    fun save(mediaFile: MediaFile) = savePosition(mediaFile.id ?: "", mediaFile.playbackPosition)

    fun remove(id: String) = prefs.edit().remove(id).apply()
}
