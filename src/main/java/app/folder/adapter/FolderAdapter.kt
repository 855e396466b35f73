/*
 * Shows media folders in a RecyclerView as a list or grid, opens a folder's detail screen on tap
 * and shows its info on long press. The constructor sorts the given list by name using the saved
 * sort order, and keeps that same list as allFolders, the unfiltered source. filterFolders runs a
 * SearchTask on a new thread that builds a filtered list. It then posts SearchResultUpdater to the
 * UI thread, which swaps folderList, toggles the empty view and calls notifyDataSetChanged.
 */
package app.folder.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.player.base.model.Folder
import media.player.app.settings.AppSettings
import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.activities.DetailActivity
import com.zenrafen.ndplayer.utils.AlertDialogs
import java.util.Locale

class FolderAdapter(
    private val context: Context,
    private var folderList: ArrayList<Folder>?,
    private val type: String
) : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {
    /**
     * Refers to the same list object as the constructor's folderList, so the init sort also orders
     * it. Searches read it as the full set, and an empty query shows it again.
     */
    private val allFolders: ArrayList<Folder>?
    private var lastQueryLength = 0
    /**
     * Length of the text of the search now running. It is set on the worker thread and copied to
     * lastQueryLength only when that search's results are shown.
     */
    private var queryLength = 0
    private var lastQuery = ""
    private var latestSearch: SearchTask? = null
    private var lastClickTime = 0L
    /**
     * Saved folder name for this adapter's media type, read in init. The folder whose name equals
     * it exactly is highlighted in onBindViewHolder.
     */
    private var searchQuery: String? = ""

    /**
     * Compares names ignoring case; NameDescComparator swaps the arguments to reverse the order.
     */
    private class NameAscComparator : Comparator<Folder> {
        override fun compare(folder: Folder, folder2: Folder): Int {
            return folder.getName()
                .compareTo(folder2.getName(), ignoreCase = true)
        }
    }

    private class NameDescComparator : Comparator<Folder> {
        override fun compare(folder: Folder, folder2: Folder): Int {
            return folder2.getName()
                .compareTo(folder.getName(), ignoreCase = true)
        }
    }

    init {
        allFolders = folderList
        // Sort order 1 sorts by name from A to Z and 2 from Z to A. Any other value keeps the
        // order the list was given in.
        val sortOrder: Int = AppSettings.getSortOrder()
        searchQuery = if (type.equals("type_video", ignoreCase = true)) {
            AppSettings.getVideoFolderName()
        } else {
            AppSettings.getAudioFolderName()
        }
        if (sortOrder == 1) {
            folderList?.sortWith(NameAscComparator())
        } else {
            if (sortOrder == 2) {
                folderList?.sortWith(NameDescComparator())
            }
        }
    }

    /**
     * Every position reports the current view mode, so all rows switch together.
     * onCreateViewHolder inflates the grid layout for 1 and the list layout for anything else.
     */
    override fun getItemViewType(position: Int): Int {
        return AppSettings.getViewMode()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): FolderViewHolder {
        val itemView: View
        if (viewType == 1) {
            itemView = LayoutInflater.from(context)
                .inflate(
                    R.layout.folder_adapter_grid_view,
                    viewGroup,
                    false
                )
        } else {
            itemView = LayoutInflater.from(context)
                .inflate(
                    R.layout.folder_adapter,
                    viewGroup,
                    false
                )
        }
        return FolderViewHolder(itemView)
    }

    override fun onBindViewHolder(
        viewHolder: FolderViewHolder,
        position: Int
    ) {
        val item: Folder = folderList!!.get(position)
        viewHolder.nameText.text = item.getName()
        // Joins the count and the localized label with a space, so a count of 12 shows as "12 "
        // followed by the media_file string.
        viewHolder.countText.text =
            item.getMediaCount().toString() + " " + context.getString(R.string.media_file)
        // Both branches set the font and color, because a recycled holder keeps the styling of the
        // folder it showed before.
        if (!searchQuery.isNullOrEmpty() && searchQuery == item.getName()) {
            val appearance: Typeface? = ResourcesCompat.getFont(context, R.font.poppins_semi_bold)
            viewHolder.nameText.typeface = appearance
            viewHolder.nameText
                .setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            val appearance: Typeface? = ResourcesCompat.getFont(context, R.font.poppins_medium)
            viewHolder.nameText.typeface = appearance
            viewHolder.nameText
                .setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        }
        viewHolder.outerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Ignore clicks that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    // The type, folder_path and folder_name extras tell DetailActivity which
                    // folder to open.
                    context.startActivity(Intent(context, DetailActivity::class.java).apply {
                        putExtra("type", item.getType())
                        putExtra("folder_path", item.getPath())
                        putExtra("folder_name", item.getName())
                    })
                }
                lastClickTime = SystemClock.elapsedRealtime()

            }

        })
        viewHolder.outerLayout.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                AlertDialogs.showFolderInfo(context, item)

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        })
    }

    /**
     * Both the grid and list layouts must define these three ids, since the holder looks them up
     * by id.
     */
    inner class FolderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_folder_name)
        val countText: TextView = view.findViewById(R.id.tv_total_item)
        val outerLayout: LinearLayout = view.findViewById(R.id.ll_outer)
    }

    /**
     * Runs on its own thread. The context must be an Activity, because results are posted through
     * runOnUiThread.
     */
    protected inner class SearchTask(
        private val text: String,
        private val tv_no_movie_cat_found: LinearLayout
    ) : Runnable {
        // Each search keeps its own results, so searches started close together do not mix them.
        private var filteredList: ArrayList<Folder>? = null

        override fun run() {
            filteredList = ArrayList()
            queryLength = text.length
            filteredList!!.clear()

            if (TextUtils.isEmpty(text)) {
                filteredList!!.addAll(allFolders!!)
            } else {
                // A query that contains the last one filters the current results. Any other
                // query, or an empty current list, filters allFolders again. For example, "ab"
                // after "a" searches the results for "a", while "a" after "ab" searches all
                // folders.
                var source = folderList
                if (source != null && source.size == 0) {
                    source = allFolders
                } else {
                    if (lastQueryLength > queryLength || !text.lowercase(Locale.getDefault())
                            .contains(lastQuery.lowercase(Locale.getDefault()))
                    ) {
                        source = allFolders
                    }
                }

                if (source != null) {
                    // Names and query are both lowercased in the default locale, so "Music"
                    // matches "mus".
                    for (folder: Folder? in source) {
                        if (folder!!.getName().lowercase(Locale.getDefault())
                                .contains(text.lowercase(Locale.getDefault()))
                        ) {
                            filteredList!!.add(folder)
                        }
                    }
                }
            }

            // Update the adapter on the main thread
            (context as Activity).runOnUiThread(SearchResultUpdater())
        }

        private inner class SearchResultUpdater : Runnable {
            override fun run() {
                // Only the latest search is shown; an earlier one that finishes later is dropped.
                if (latestSearch !== this@SearchTask) return
                folderList = if (TextUtils.isEmpty(text)) {
                    allFolders!!
                } else {
                    filteredList!!
                }
                tv_no_movie_cat_found.visibility = if (folderList != null && folderList!!.size == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // These values are recorded only when results are shown, so the next search
                // narrows from the list actually on screen.
                lastQueryLength = queryLength
                lastQuery = text
                notifyDataSetChanged()
            }
        }
    }

    fun  filterFolders(text: String, tv_no_movie_cat_found: LinearLayout) {
        val searchTask: FolderAdapter.SearchTask =
            SearchTask(text, tv_no_movie_cat_found)
        // Set before the thread starts, so any earlier search still running is dropped by
        // SearchResultUpdater when it finishes.
        latestSearch = searchTask
        val searchThread: Thread = Thread(searchTask)
        searchThread.start()
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return if (folderList != null) folderList!!.size else 0
    }
}
