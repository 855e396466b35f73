package media.player.app.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in SharedPreferences, one stored value per setting whatever name reads it.
 * init(context) runs in the application's onCreate, before any screen reads them.
 */
object AppSettings {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }

    private fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getRateUsCount(): Int = prefs.getInt("rate_us_count", 0)

    fun setRateUsCount(count: Int) = putInt("rate_us_count", count)

    // Nothing sets it, so banners always load.
    fun isAdFree(): Boolean = prefs.getBoolean("ad_free", false)

    fun getIsGridView(): Boolean = prefs.getBoolean("grid_view", false)

    fun setIsGridView(isGrid: Boolean) = prefs.edit().putBoolean("grid_view", isGrid).apply()

    fun isGrid(): Boolean = getIsGridView()

    // 1 for the grid, 0 for the list.
    fun getViewMode(): Int = if (getIsGridView()) 1 else 0

    // 0 keeps the scanned order, 1 sorts names A to Z, 2 Z to A.
    fun getSortType(): Int = prefs.getInt("sort_type", 0)

    fun setSortType(sortType: Int) = putInt("sort_type", sortType)

    fun sortType(): Int = getSortType()

    fun getSortOrder(): Int = getSortType()

    fun getAspectRatioIndex(): Int = prefs.getInt("aspect_ratio_index", 0)

    fun setAspectRatioIndex(index: Int) = putInt("aspect_ratio_index", index)

    fun saveAspectRatioIndex(index: Int) = setAspectRatioIndex(index)

    fun lastVideoId(): String? = prefs.getString("last_video_id", null)

    fun setLastVideoId(id: String?) = putString("last_video_id", id)

    fun lastAudioId(): String? = prefs.getString("last_audio_id", null)

    fun setLastAudioId(id: String?) = putString("last_audio_id", id)

    // The name of the last played file of each type.
    fun getVideoPath(): String? = prefs.getString("video_path", null)

    fun setVideoPath(name: String?) = putString("video_path", name)

    fun getAudioPath(): String? = prefs.getString("audio_path", null)

    fun setAudioPath(name: String?) = putString("audio_path", name)

    // The folder of the last played file of each type.
    fun getVideoFolderName(): String? = prefs.getString("video_folder_name", null)

    fun setVideoFolderName(name: String?) = putString("video_folder_name", name)

    fun getAudioFolderName(): String? = prefs.getString("audio_folder_name", null)

    fun setAudioFolderName(name: String?) = putString("audio_folder_name", name)
}
