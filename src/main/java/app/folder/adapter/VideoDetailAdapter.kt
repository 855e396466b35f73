/*
 * Shows media files as list or grid rows in a RecyclerView, one adapter per type, where
 * "type_audio" switches to audio settings and embedded cover art and anything else is treated as
 * video. The constructor sorts the given list in place, and rows show name, size and a thumbnail,
 * with the last played item highlighted. A tap saves the item to AppSettings and opens
 * PlayerActivity, and a long press hands it to the listener. Filtering runs on a new thread per
 * call and posts its matches to the UI thread, where only the newest task may swap the shown list.
 */
package app.folder.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import media.player.app.settings.AppSettings
import app.player.base.model.MediaFile
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.y0.PlayerSelectedSinglton
import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.exo.PlayerActivity
import com.zenrafen.ndplayer.utils.AppUtils
import com.zenrafen.ndplayer.utils.SampledBitmapDecoder
import java.io.File
import java.util.Locale

class VideoDetailAdapter(
    private val context: Context,
    private var videoDetailList: ArrayList<MediaFile>?,
    private val type: String,
    private val clickListener: OnItemLongClickListener
) : RecyclerView.Adapter<VideoDetailAdapter.VideoViewHolder>() {

    /**
     * Same list object as the one passed in; the shown list swaps between it and per-filter match
     * lists, and removeItem deletes from both.
     */
    private val originalList: ArrayList<MediaFile>? = videoDetailList
    /**
     * Length and text of the last applied query, kept so the next filter can search only the
     * current matches.
     */
    private var previousLength = 0
    private var queryLength = 0
    private var previousQuery = ""
    /**
     * Newest started filter; results posted by any other task are ignored.
     */
    private var latestFilter: VideoFilterTask? = null
    private val isGrid: Boolean
    /**
     * Read once at construction, so the highlight stays on this id while the adapter lives.
     */
    private val playingVideoId: String?
    private var lastClickTime: Long = 0

    interface OnItemLongClickListener {
        fun onVideoLongClick(video: MediaFile, position: Int)
    }

    init {
        isGrid = AppSettings.isGrid()
        // Sort value 1 orders names A to Z and 2 orders them Z to A, ignoring case; any other
        // value keeps the given order. The sort also reorders originalList, as it is the same
        // object.
        val sort = AppSettings.sortType()
        if (sort == 1) {
            videoDetailList?.sortWith(AscendingNameComparator.ASCENDING)
        }
        if (sort == 2) {
            videoDetailList?.sortWith(DescendingNameComparator.DESCENDING)
        }
        playingVideoId = if (type == "type_audio") AppSettings.lastAudioId() else AppSettings.lastVideoId()
    }

    private fun loadEmbeddedArt(path: String, holder: VideoViewHolder) {
        // Failures from unreadable files are printed and swallowed, leaving the image view
        // with the placeholder set first, so a recycled row shows no earlier file's art.
        holder.ivVideoImage.setImageResource(R.drawable.placeholder)
        var mmr: MediaMetadataRetriever? = null
        try {
            if (File(path).exists()) {
                mmr = MediaMetadataRetriever()
                mmr.setDataSource(path)
                val art: ByteArray? = mmr.embeddedPicture
                if (art != null) {
                    val bmp = SampledBitmapDecoder.INSTANCE.decodeSampledBitmap(art, 200, 200)
                    holder.ivVideoImage.setImageBitmap(bmp)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or reading the
            // picture throws.
            mmr?.release()
        }
    }

    /**
     * Each call starts its own thread and earlier ones keep running; layout is the view shown when
     * no rows match.
     */
    fun filterVideos(text: String, layout: LinearLayout?) {
        latestFilter = VideoFilterTask(text, layout)
        Thread(latestFilter).start()
    }

    fun getType(): String = type

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Only positions below getItemCount are bound, and that is zero for a null list.
        val model = videoDetailList!![position]
        holder.tvName.text = model.file?.name ?: ""
        holder.tvDuration.visibility = View.GONE

        // The id match ignores case.
        if (playingVideoId != null && playingVideoId.equals(model.id, ignoreCase = true)) {
            holder.tvName.typeface = ResourcesCompat.getFont(context, R.font.poppins_semi_bold)
            holder.tvName.setTextColor(context.resources.getColor(R.color.colorAccent))
        } else {
            holder.tvName.typeface = ResourcesCompat.getFont(context, R.font.poppins_medium)
            holder.tvName.setTextColor(context.resources.getColor(R.color.colorBlack))
        }

        // This formatted size is also written into the model on long press.
        val size = AppUtils.INSTANCE.formatFileSize(AppUtils.INSTANCE.longToFloat(model.file?.length() ?: 0))
        holder.tvSize.text = size

        val patc = model.path
        // Video paths go to Glide with a 10% thumbnail shown first; audio paths read cover art
        // from the file's tags.
        if (!patc.isNullOrEmpty()) {
            if (type != "type_audio") {
                Glide.with(context).load(patc).thumbnail(0.1f)
                    .placeholder(R.drawable.placeholder).into(holder.ivVideoImage)
            } else {
                loadEmbeddedArt(patc, holder)
            }
        }

        if (!model.duration.isNullOrEmpty()) {
            holder.tvDuration.text = model.duration
        }

        holder.llOuter.setOnClickListener {
            // lastClickTime is shared by all rows and set even for ignored taps. Taps at 5000,
            // 5600 and 6700 ms open, skip (600 ms gap), then open (1100 ms since 5600).
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                if (getType() != "type_audio") {
                    AppSettings.setLastVideoId(model.id)
                    AppSettings.setVideoPath(model.name)
                    AppSettings.setVideoFolderName(model.folderName)
                } else {
                    AppSettings.setLastAudioId(model.id)
                    AppSettings.setAudioPath(model.name)
                    AppSettings.setAudioFolderName(model.folderName)
                }
                PlayerSelectedSinglton.getInstance().c(getType())
                val intent = Intent(context, PlayerActivity::class.java)
                intent.putExtra("model", model)
                intent.putExtra("id", model.id)
                context.startActivity(intent)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

        holder.llOuter.setOnLongClickListener {
            model.size = size
            // position is the one captured at bind time.
            clickListener.onVideoLongClick(model, position)
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // isGrid is read once at construction, so every row uses the same layout; both layouts
        // must hold the ids VideoViewHolder looks up.
        val view = if (isGrid) {
            LayoutInflater.from(context).inflate(R.layout.item_detail_adapter_grid_view, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_detail_adapter, parent, false)
        }
        return VideoViewHolder(view)
    }

    /**
     * position must be in 0 until itemCount, or removeAt throws IndexOutOfBoundsException.
     * A row removed from filtered results also leaves the full list, so it does not come back.
     */
    fun removeItem(position: Int) {
        // Removes the row's item from the shown list and, by identity or equals, from the full
        // list too; when both are the same object the second remove finds nothing.
        if (!videoDetailList.isNullOrEmpty()) {
            originalList?.remove(videoDetailList!!.removeAt(position))
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return videoDetailList?.size ?: 0
    }

    /**
     * Compares names ignoring case; the descending comparator swaps the arguments, and each keeps
     * one shared instance.
     */
    private class AscendingNameComparator : Comparator<MediaFile> {
        override fun compare(lhs: MediaFile, rhs: MediaFile): Int {
            return lhs.name.compareTo(rhs.name, ignoreCase = true)
        }

        companion object {
            val ASCENDING = AscendingNameComparator()
        }
    }

    private class DescendingNameComparator : Comparator<MediaFile> {
        override fun compare(lhs: MediaFile, rhs: MediaFile): Int {
            return rhs.name.compareTo(lhs.name, ignoreCase = true)
        }

        companion object {
            val DESCENDING = DescendingNameComparator()
        }
    }

    /**
     * Looks up each row's views once when it is inflated, so binding only sets their contents.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivVideoImage: ImageView = itemView.findViewById(R.id.iv_video_image)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        val llOuter: LinearLayout = itemView.findViewById(R.id.ll_outer)
        val tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
    }

    private inner class VideoFilterTask(
        private val text: String,
        private val layout: LinearLayout?
    ) : Runnable {
        // Each run keeps its own matches, so filters started close together do not mix them.
        private var filteredList: ArrayList<MediaFile>? = null

        override fun run() {
            filteredList = ArrayList()
            // Stored on the adapter so the UI step can copy it to previousLength.
            queryLength = text.length
            filteredList?.clear()
            if (text.isEmpty()) {
                filteredList?.addAll(originalList!!)
            } else {
                // A query that contains the last one searches only the rows now shown (e.g. "ab"
                // within the results for "a"). Any other one, or nothing shown, restarts from the
                // full list, since rows dropped earlier may match again.
                var source = videoDetailList
                if (source.isNullOrEmpty() || previousLength > queryLength || !text.lowercase(Locale.getDefault())
                        .contains(previousQuery.lowercase(Locale.getDefault()))) {
                    source = originalList
                }
                source?.forEach { m ->
                    if (m.name.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                        filteredList?.add(m)
                    }
                }
            }
            (context as Activity).runOnUiThread(ListUpdateRunnable())
        }

        private inner class ListUpdateRunnable : Runnable {
            override fun run() {
                // Only the latest filter is shown; an earlier one that finishes later is dropped.
                if (latestFilter !== this@VideoFilterTask) return
                // An empty query brings back the full list object itself rather than a copy.
                videoDetailList = if (text.isEmpty()) originalList else filteredList
                // The empty view shows when nothing matches and hides otherwise.
                if (videoDetailList.isNullOrEmpty()) {
                    layout?.visibility = View.VISIBLE
                } else {
                    layout?.visibility = View.GONE
                }
                // Saves this query as the base for narrowing the next one.
                previousLength = queryLength
                previousQuery = text
                notifyDataSetChanged()
            }
        }
    }
}
