/*
 * Lists the media files that sit directly in one folder, in a grid or list, with search, sorting
 * and a long-press file menu. onCreate reads the media type, folder name and folder path from the
 * intent. onResume and some toolbar clicks call reloadData, which runs a LoadTask on the serial
 * executor. The task's background step calls loadFiles, which filters the shared holder list by
 * parent directory and picks a scroll position. On the main thread the task then shows either the
 * list, built by setupAdapter, or the empty view. The grid/list choice and the sort type live in
 * AppSettings, so they persist beyond this screen.
 */
package com.zenrafen.ndplayer.activities

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.player.core.PlayerViewIds
import media.player.app.settings.AppSettings
import app.player.base.callback.DeleteConfirmCallBack
import app.player.base.callback.FileOptionCallBack
import app.player.base.callback.SortingCallBack
import app.player.base.model.MediaFile
import app.folder.adapter.VideoDetailAdapter

import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.utils.AlertDialogs
import com.zenrafen.ndplayer.utils.AppUtils
import com.zenrafen.ndplayer.utils.GifImageView
import com.zenrafen.ndplayer.utils.MediaScanner
import com.zenrafen.ndplayer.utils.holders.AudioFilterHolder
import com.zenrafen.ndplayer.utils.holders.AudioListHolder
import com.zenrafen.ndplayer.utils.holders.VideoFilterHolder
import com.zenrafen.ndplayer.utils.holders.VideoListHolder

/**
 * Shows the audio or video files of one folder, with grid/list layouts, search and sorting.
 *
 * Notes:
 * - Uses folderPath + "/" for filtering.
 */

class DetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Files of this folder only, rebuilt on every load and passed to the adapter and to the filter
     * holder.
     */
    private var filteredItems: ArrayList<MediaFile>? = null
    /**
     * Full audio or video list read from the list holder, not copied.
     */
    private var allItems: List<MediaFile>? = null
    private var adapter: VideoDetailAdapter? = null
    /**
     * Index that setupAdapter scrolls to; loadFiles sets it to the first match of the saved name,
     * else 0.
     */
    private var selectedPosition = 0
    /**
     * Only the latest task is kept, so reloadData can cancel it.
     */
    private var loadTask: LoadTask? = null

    /**
     * Compared with "type_audio"; any other value is treated as video.
     */
    private var itemType = "type_video"
    /**
     * Holds the intent path with "/" appended, or null if the extra is absent.
     */
    private var folderPath: String? = ""
    private var folderName: String = ""
    /**
     * Every button routes to onClick, which tells them apart by view id.
     */
    private fun setClickListeners() {
        findViewById<ImageView>(PlayerViewIds.listViewButton)?.setOnClickListener(this)
        findViewById<ImageView>(PlayerViewIds.gridViewButton)?.setOnClickListener(this)
        findViewById<ImageView>(PlayerViewIds.backButton)?.setOnClickListener(this)
        findViewById<ImageView>(PlayerViewIds.searchCancelButton)?.setOnClickListener(this)
        findViewById<ImageView>(PlayerViewIds.searchButton)?.setOnClickListener(this)
        findViewById<ImageView>(PlayerViewIds.sortButton)?.setOnClickListener(this)
    }

    /**
     * Deletes the file only if it exists, then drops the row at position whether or not delete
     * succeeded, then asks MediaScanner to reload video files.
     */
    private fun confirmAndDelete(path: String, position: Int) {
        AlertDialogs.showDeleteConfirmation(this,object :DeleteConfirmCallBack{
            override fun onConfirm() {
                val file = java.io.File(path)
                if (file.exists()) {
                    file.delete()
                }
                adapter?.removeItem(position)
                MediaScanner.instance.loadVideoFiles(this@DetailActivity)
            }


        })


    }

    private fun updateViewVisibility() {
        // The toggle shows the mode you can switch to, so grid mode shows the list button and list
        // mode shows the grid button.
        findViewById<LinearLayout>(PlayerViewIds.viewModeLayout)?.visibility = View.VISIBLE

        if (!AppSettings.getIsGridView()) {
            findViewById<ImageView>(PlayerViewIds.gridViewButton)?.visibility = View.VISIBLE
            findViewById<ImageView>(PlayerViewIds.listViewButton)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(PlayerViewIds.gridViewButton)?.visibility = View.GONE
            findViewById<ImageView>(PlayerViewIds.listViewButton)?.visibility = View.VISIBLE
        }
        findViewById<EditText>(PlayerViewIds.searchInput)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            // Each keystroke filters the adapter with the whole current text, and the adapter is
            // given the empty view to use.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adapter?.filterVideos(s.toString(), findViewById<LinearLayout>(PlayerViewIds.emptyView))
            }
        })
    }

    @SuppressLint("RestrictedApi")
    fun loadFiles(): Boolean {
        // The saved name for the current type picks the starting scroll position.
        val sortName = if (itemType == "type_audio") AppSettings.getAudioPath()
        else AppSettings.getVideoPath()
        // Reset before reading, so a failed or empty load never shows files from an earlier
        // folder.
        filteredItems = ArrayList()
        try {
            allItems = if (itemType != "type_audio" )
                VideoListHolder.instance?.files else AudioListHolder.instance?.files




            if (!allItems.isNullOrEmpty()) {
                val allItemSize = allItems!!.size
                for (j in 0 until allItemSize) {
                    val filePath = allItems!![j].path ?: ""
                    // For "/sdcard/Movies/a.mp4", lastIndexOf gives 14, so the prefix is the first
                    // 15 characters, "/sdcard/Movies/".
                    val lastSlashIndex = filePath.lastIndexOf("/") + 1
                    // Parent directory of the file, ending with "/"
                    val file = filePath.substring(0, lastSlashIndex)
                    // Exact equality keeps only direct children, so "/sdcard/Movies/x/b.mp4" gives
                    // "/sdcard/Movies/x/" and is left out. A missing path gives no slash and so
                    // cannot match a folderPath that ends in "/".
                    if (folderPath == file) {
                        val mediaFile = allItems!![j]
                        // Sets folderName on the shared MediaFile object itself.
                        mediaFile.folderName = folderName
                        filteredItems!!.add(mediaFile)
                    }
                }
                if (itemType != "type_audio")
                    // Stores the filtered list in the holder for the current type, even when it is
                    // empty.
                    VideoFilterHolder.instance?.filteredFiles = filteredItems else AudioFilterHolder.instance?.filteredFiles = filteredItems
                if (!filteredItems.isNullOrEmpty()) {
                    val size = filteredItems!!.size
                    for (k in 0 until size) {
                        // Ends on the first name match, ignoring case. If nothing matches, each
                        // pass has set selectedPosition to 0.
                        if (filteredItems!![k].name.equals(sortName, ignoreCase = true)) {
                            selectedPosition = k
                            break
                        }
                        selectedPosition = 0
                    }
                    // True only when at least one file is in this folder. An empty source list, no
                    // matches or any exception all give false.
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Switches between the list and the empty view, showing the GIF when the list is empty.
     */
    fun showListOrEmpty(hasData: Boolean) {
        if (hasData) {
            findViewById<RecyclerView>(PlayerViewIds.recyclerView)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(PlayerViewIds.emptyView)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(PlayerViewIds.emptyView)?.visibility = View.VISIBLE
            findViewById<GifImageView>(PlayerViewIds.emptyGif)?.setImageResource(R.drawable.sorrygif)
            findViewById<RecyclerView>(PlayerViewIds.recyclerView)?.visibility = View.GONE
        }
    }


    fun setupAdapter() {
        // Builds the adapter only when there is data; otherwise it falls back to the empty view.
        if (!filteredItems.isNullOrEmpty()) {
            val recyclerView = findViewById<RecyclerView?>(PlayerViewIds.recyclerView)
            recyclerView?.invalidateItemDecorations()
            if (!AppSettings.getIsGridView()) {
                val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                recyclerView?.layoutManager = manager
                manager.scrollToPosition(selectedPosition)
            } else {
                // One column more than AppUtils reports, so a count of 2 gives 3 columns.
                val columnCount: Int = AppUtils.INSTANCE.getColumnCount(this) + 1
                val manager = GridLayoutManager(this, columnCount)
                recyclerView?.layoutManager = manager
                // Scrolls to the item loadFiles matched, so the remembered file is on screen after
                // each reload.
                manager.scrollToPosition(selectedPosition)
            }
            e.a.b_2.a(recyclerView, e.a.i.VERTICAL)

            // Long-press opens the file options; delete, share and info are routed to this
            // activity's helpers.
            adapter = VideoDetailAdapter(this, filteredItems!!, itemType,object : VideoDetailAdapter.OnItemLongClickListener{
                override fun onVideoLongClick(model: MediaFile, position: Int) {
                    AlertDialogs.showFileOptions(this@DetailActivity,model ,position,object :
                        FileOptionCallBack {
                        override fun onDelete(model: MediaFile, position: Int) {
                            // A missing path becomes an empty string before the delete
                            // confirmation.
                            confirmAndDelete(model.path ?: "",position)
                        }

                        override fun onShare(model: MediaFile) {
                            AppUtils.INSTANCE.shareVideo(this@DetailActivity ,model.path)
                        }

                        override fun onFileInfo(model: MediaFile) {
                            AlertDialogs.showFileInfo(this@DetailActivity,model)
                        }

                        override fun onOpen(model: MediaFile) {

                        }


                    })

                }
            })
            recyclerView?.adapter = adapter
        } else {
            showListOrEmpty(false)
        }
    }

    /**
     * Loads run one after another and a new load cancels the one before, so only the latest one
     * fills the list and builds the adapter.
     */
    fun reloadData() {
        // cancel(false) does not interrupt a running load; a cancelled AsyncTask skips
        // onPostExecute, so its result is never shown.
        loadTask?.cancel(false)
        loadTask = LoadTask()
        // The serial executor runs loads one at a time, in the order they were started.
        loadTask!!.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    }

    override fun onClick(v: View) {
        // The grid and list cases fall through to the redraw and reload below, while every other
        // case returns early.
        when (v.id) {
            R.id.iv_grid_view -> AppSettings.setIsGridView(true)
            R.id.iv_list_view -> AppSettings.setIsGridView(false)
            R.id.iv_search -> {
                findViewById<RelativeLayout>(PlayerViewIds.toolbarLayout)?.visibility = View.GONE
                findViewById<RelativeLayout>(PlayerViewIds.searchLayout)?.visibility = View.VISIBLE
                return
            }
            R.id.iv_sort -> {
                // A chosen sort type is saved first, then a reload rebuilds the list.
                AlertDialogs.showSortDialog(this, AppSettings.getSortType(),object :
                    SortingCallBack {
                    override fun onSortSelected(sortType: Int) {
                        AppSettings.setSortType(sortType)
                        reloadData()
                    }


                })
                return
            }
            R.id.iv_back, R.id.iv_search_cancel -> {
                findViewById<RelativeLayout>(PlayerViewIds.toolbarLayout)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(PlayerViewIds.searchLayout)?.visibility = View.GONE
                // Clearing the filter before emptying the box restores the full list and hides the
                // empty view.
                adapter?.filterVideos("", findViewById<LinearLayout>(PlayerViewIds.emptyView))
                findViewById<EditText>(PlayerViewIds.searchInput)?.setText("")
                return
            }
            else -> return
        }
        updateViewVisibility()
        reloadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        setClickListeners()
        findViewById<ImageView>(PlayerViewIds.extraActionButton)?.visibility = View.GONE
        // Missing extras fall back to video type and an empty folder name.
        val intent = intent
        itemType = intent.getStringExtra("type") ?: "type_video"
        folderName = intent.getStringExtra("folder_name") ?: ""
        folderPath = intent.getStringExtra("folder_path")
        // The trailing "/" matches the prefix form loadFiles cuts from each path, which keeps its
        // last slash.
        if (folderPath != null) folderPath = "$folderPath/"
        findViewById<TextView>(PlayerViewIds.titleText)?.text = folderName
        updateViewVisibility()
        loadBannerAd(findViewById<RelativeLayout>(PlayerViewIds.bannerContainer))
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up files added or removed while the screen was away.
        reloadData()
    }



    @SuppressLint("StaticFieldLeak")
    private inner class LoadTask : AsyncTask<Void?, Void?, Boolean>() {

        /**
         * Runs on the main thread before loading: it shows progress and hides both result views so
         * no stale state shows.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<LinearLayout?>(PlayerViewIds.progressLayout)?.visibility = View.VISIBLE
            findViewById<RecyclerView?>(PlayerViewIds.recyclerView)?.visibility = View.GONE
            findViewById<LinearLayout?>(PlayerViewIds.emptyView)?.visibility = View.GONE
        }

        override fun doInBackground(vararg voids: Void?): Boolean? {
            // Runs off the main thread. loadFiles writes the activity's fields, and onPostExecute
            // reads them after this returns.
            return loadFiles()
        }

        override fun onPostExecute(hasData: Boolean?) {
            findViewById<LinearLayout?>(PlayerViewIds.progressLayout)?.visibility = View.GONE
            super.onPostExecute(hasData)
            // The result comes from loadFiles, which returns true or false, so the non-null
            // assertion holds.
            if (hasData!!) {
                showListOrEmpty(true)
                setupAdapter()
            } else {
                showListOrEmpty(false)
            }
        }
    }
}
