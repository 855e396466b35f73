/*
 * Builds the folder list for the media type in its "type" argument once its view exists. It runs
 * the scan for that type, reads the resulting list from the matching holder, groups the files by
 * parent directory into Folder rows and hands them to FolderAdapter. The grid or list setting in
 * AppSettings picks the layout manager, and every edit of the search field goes to the adapter
 * together with the empty view.
 */
package media.player.app.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.folder.adapter.FolderAdapter
import app.player.base.model.Folder
import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.utils.AppUtils
import com.zenrafen.ndplayer.utils.MediaScanner
import com.zenrafen.ndplayer.utils.holders.AudioListHolder
import com.zenrafen.ndplayer.utils.holders.VideoListHolder
import media.player.app.settings.AppSettings
import java.io.File

/**
 * The folders of one media type: scans with MediaScanner, which fills the list holders that
 * DetailActivity reads, and shows one Folder per parent directory through FolderAdapter, which the
 * search field filters by name.
 */
class MediaFragment : Fragment(R.layout.fragment_media) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument, or any value other than type_audio, takes the video branch below.
        val type = requireArguments().getString("type") ?: "type_video"
        val files = if (type == "type_audio") {
            MediaScanner.instance.loadAudioFiles(requireActivity())
            AudioListHolder.instance.files
        } else {
            MediaScanner.instance.loadVideoFiles(requireActivity())
            VideoListHolder.instance.files
        }
        val folders = ArrayList<Folder>()
        // groupBy keeps keys in first-seen order, so folders follow scan order: /s/Movies/a.mp4
        // and /s/Movies/b.mp4 become one Folder named Movies with path /s/Movies and count 2. A
        // null holder list gives no folders.
        files.orEmpty().groupBy { File(it.path ?: "").parent ?: "" }.forEach { (path, items) ->
            folders.add(Folder(File(path).name, path, type, items.size))
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = if (AppSettings.getIsGridView()) {
            // The grid gets one column more than getColumnCount returns, so 2 gives 3 columns.
            GridLayoutManager(context, AppUtils.INSTANCE.getColumnCount(requireContext()) + 1)
        } else {
            LinearLayoutManager(context)
        }
        val adapter = FolderAdapter(requireActivity(), folders, type)
        recyclerView.adapter = adapter
        val emptyView = view.findViewById<LinearLayout>(R.id.emptyView)
        emptyView.visibility = if (folders.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<EditText>(R.id.searchInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adapter.filterFolders(s.toString(), emptyView)
            }
        })
    }
}
