package media.player.app.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Makes the folder-list fragment of one media type, "type_video" or "type_audio".
 */
object MediaFragmentFactory {
    fun newInstance(type: String): Fragment {
        val fragment = MediaFragment()
        fragment.arguments = Bundle().apply { putString("type", type) }
        return fragment
    }
}
