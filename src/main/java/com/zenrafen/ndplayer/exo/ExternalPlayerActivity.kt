package com.zenrafen.ndplayer.exo

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import b.a.a.b.a1
import b.a.a.b.m1
import b.a.a.b.p0
import b.a.a.b.w1
import b.a.a.b.c2.n
import b.a.a.b.g2.g0
import b.a.a.b.l2.m
import b.a.a.b.l2.u
import b.a.a.b.l2.x0
import b.a.a.b.n2.f
import b.a.a.b.n2.l
import b.a.a.b.o2.p
import b.a.a.b.o2.s0
import b.a.a.b.j2.t
import b.a.a.b.j2.v

import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.c0
import com.google.android.exoplayer2.upstream.o
import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.activities.BaseActivity
import com.zenrafen.ndplayer.utils.ToastUtils
import player.core.app.prefs.AppSettings
import kotlin.math.max

class ExternalPlayerActivity : BaseActivity(), StyledPlayerControlView.n, View.OnClickListener {
    private var dataSourceFactory: o.a_2? = null

    private var playerView: StyledPlayerView? = null
    private var player: w1? = null

    private var trackSelector: f? = null
    private var trackButton: View? = null
    private var subtitleButton: View? = null
    private var trackSelectorParameters: f.d_2? = null
    private var trackDialogShowing = false
    private var lastTrackGroups: x0? = null
    private var aspectRatioButton: View? = null
    private var aspectRatioIndex = 0

    private var mediaItems: List<a1>? = null
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var titleView: TextView? = null

    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null

    private var playbackPosition: Long = 0
    private var contentType: String = "type_video"
    private var startAutoPlay = false
    private var checkResume = true
    private var startWindow = 0
    private var startPosition: Long = 0
    private var sessionHelper: c0? = null
    private var uri: Uri? = null
    protected fun resetPlaybackState() {
        // C.INDEX_UNSET
        startWindow = -1
        // C.TIME_UNSET
        startPosition = -9223372036854775807L
        startAutoPlay = true
    }

    private fun resolveMediaItems(intent: Intent): List<a1> {
        val action = intent.action
        if (ACTION_VIEW_LIST != action && ACTION_VIEW != action) {
            showToast(getString(R.string.unexpected_intent_action, action))
            finish()
            return emptyList()
        }
        val downloadTracker = DemoUtil.getDownloadTracker( /* context= */this)
        val mediaItems = buildMediaItems(intent, downloadTracker)
        // The first item that fails a check shows its message, finishes the activity and returns
        // an empty list. Items with no DRM configuration, or with a supported scheme, pass.
        for (item in mediaItems) {
            val messageId =
                if (!s0.m(item)) R.string.error_cleartext_not_permitted
                else {
                    // Stops here while the storage permission is being requested.
                    if (s0.B0( /*context*/this, item)) return emptyList()
                    val drmConfiguration = b.a.a.b.o2.f.e(item.b_4).c ?: continue
                    if (s0.a < 18) R.string.error_drm_unsupported_before_api_18
                    else if (g0.u(drmConfiguration.a)) continue
                    else R.string.error_drm_unsupported_scheme
                }
            showMessageById(messageId)
            finish()
            return emptyList()
        }
        return mediaItems
    }


    // Resize modes: fit, fixed width, fixed height, fill, zoom.
    private val RESIZE_MODES = intArrayOf(0, 1, 2, 3, 4)
    private var resizeMode: Int = RESIZE_MODES[0]

    private fun initViews() {
        prevButton = findViewById(R.id.exo_prevv)
        if (prevButton != null) prevButton!!.setOnClickListener(this)
        subtitleButton = findViewById(R.id.exo_subtitle)
        if (subtitleButton != null) subtitleButton!!.setOnClickListener(this)
        nextButton = findViewById(R.id.exo_nextt)
        if (nextButton != null) nextButton!!.setOnClickListener(this)
        titleView =findViewById(R.id.exo_title)
        trackButton = findViewById(R.id.btn_player_tracker)
        if (trackButton != null) trackButton!!.setOnClickListener(this)
        rewindButton =findViewById(R.id.exo_reww)
        if (rewindButton != null) rewindButton!!.setOnClickListener(this)
        fastForwardButton =findViewById(R.id.exo_ffwdd)
        if (fastForwardButton != null) fastForwardButton!!.setOnClickListener(this)
        aspectRatioButton = findViewById(R.id.btn_aspect_ratio)
        if (aspectRatioButton != null) aspectRatioButton!!.setOnClickListener(this)
        controlsHandler = Handler()
        seekHandler = Handler()
        if (nextButton != null) nextButton!!.visibility = View.GONE
        if (prevButton != null) prevButton!!.visibility = View.GONE
        setRewindFastForwardVisible(true)
    }


    private  var controlsHandler: Handler? = null
    private  var seekHandler: Handler? = null
    private var seekOffsetMs: Int = 0


    private class HideLayoutRunnable(private val layout: LinearLayout?) : Runnable {
        override fun run() {
            layout?.visibility = View.GONE
        }
    }
    private class SeekRunnable(
        private val player: w1,
        private val activity: ExternalPlayerActivity,
        private val forward: Boolean
    ) : Runnable {
        override fun run() {
            // The offset is applied to the position at the moment the task runs, one second after
            // the last press. Example: at 5000 ms with an offset of -10000 the target is -5000, so
            // playback goes to 0 instead.
            val currentPosition = player.U()
            val newPosition = currentPosition + activity.seekOffsetMs
            if (newPosition > 0) {
                player.seekTo(player.U() + activity.seekOffsetMs)
            } else {
                player.seekTo(0)
            }

            // Cancels any earlier pending reset, so the offset and label are cleared 3000 ms after
            // the latest seek only.
            activity.controlsHandler?.removeCallbacksAndMessages(null)
            activity.controlsHandler?.postDelayed({
                activity.seekOffsetMs = 0
                val llSeekDuration = activity.findViewById<LinearLayout>(R.id.ll_seek_duration)
                llSeekDuration?.visibility = View.GONE
            }, 3000)
        }
    }
    override fun onClick(v: View) {
        if (v.id == R.id.btn_player_tracker) {
            showTrackSelectionDialog()
        } else if (v.id == R.id.btn_aspect_ratio) {
            cycleAspectRatio()
        } else if (v.id == R.id.exo_reww) {
            seekByOffset(false)
        } else if (v.id == R.id.exo_ffwdd) {
            seekByOffset(true)
        }
    }
    private fun cycleAspectRatio(): Int {
        // The index wraps around after the last mode: from 4, (4 + 1) % 5 = 0. Because
        // RESIZE_MODES is 0..4, the mode always equals the index.
        aspectRatioIndex = (aspectRatioIndex + 1) % RESIZE_MODES.size
        resizeMode = RESIZE_MODES[aspectRatioIndex]
        if (playerView != null) {
            val llAspectRatio = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
            val appAspectRatioText = findViewById<View>(R.id.app_aspect_ratio_text) as TextView

            playerView!!.setResizeMode(resizeMode)
            when (aspectRatioIndex) {
                0 -> appAspectRatioText.text = getString(R.string.exo_fit)
                1 -> appAspectRatioText.text = getString(R.string.exo_fixed_width)
                2 -> appAspectRatioText.text = getString(R.string.exo_fixed_height)
                3 -> appAspectRatioText.text = getString(R.string.exo_fill)
                4 -> appAspectRatioText.text = getString(R.string.exo_zoom)
            }

            // The index is persisted and read back in onCreate for the next session.
            AppSettings.saveAspectRatioIndex(aspectRatioIndex)

            llAspectRatio.visibility = View.VISIBLE

            val handler = Handler()
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(HideLayoutRunnable(llAspectRatio), 3000)
        }

        return resizeMode
    }

    private fun showTrackSelectionDialog() {
        // The flag blocks a second dialog until the dismiss listener clears it.
        if (!trackDialogShowing && TrackSelectionDialog.isTrackSelectionAvailable(trackSelector!!)) {
            trackDialogShowing = true
            val dialog = TrackSelectionDialog.createForTrackSelector(
                trackSelector!!,
                DialogInterface.OnDismissListener { trackDialogShowing = false }
            )
            dialog.S1(w(), null)
        }
    }

    /**
     * Because of the && short-circuit, trackSelector is only dereferenced while player is set, so
     * it must be non-null whenever player is.
     */
    private fun updateTrackButton() {
        trackButton?.isEnabled = (player != null && TrackSelectionDialog.isTrackSelectionAvailable(
            trackSelector!!
        ))
    }

    private fun savePlayerState() {
        player?.let {
            startAutoPlay = it.i()
            startWindow = it.w()
            // A negative position is stored as 0.
            startPosition = max(0L, it.B())
        }
    }

    private fun saveTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.s()
        }
    }

    private fun onIdleStatus() {
    }

    fun onReadyState(state: Int) {
    }

    private inner class PlayerEventListener : m1.a_2 {

        override fun v(state: Int) {
            when (state) {
                1 -> findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
                2 -> findViewById<ProgressBar>(R.id.loader)?.visibility = View.VISIBLE
                // Seeks back to the position kept by releasePlayer. checkResume is cleared first,
                // so later events in this state do not seek again.
                3 -> {
                    onReadyState(0)
                    findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
                    try {
                        if (player != null && checkResume) {
                            checkResume = false
                            player?.seekTo(playbackPosition)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Reaching this state tears down the player and closes the screen.
                4 -> {
                    onIdleStatus()
                    releasePlayer()
                    finish()
                }

                else -> {}
            }
            updateTrackButton()
        }

        /**
         * Only errors whose cause chain contains an m are retried, and they start from a reset
         * state with no saved window; other errors just refresh the track button.
         */
        override fun m(error: p0) {
            if (hasCleartextCause(error)) {
                resetPlaybackState()
                startPlayback()
            } else {
                updateTrackButton()
                onIdleStatus()
            }
        }

        override fun S(trackGroups: x0, trackSelections: l) {
            updateTrackButton()
            // Groups are compared by identity, so each new set warns at most once about
            // unsupported tracks.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector!!.g()
                if (mappedTrackInfo != null) {
                    // Video renderer reports unsupported tracks.
                    if (mappedTrackInfo.i( /* rendererIndex= */
                            2
                        )
                        == 1
                    ) {
                        showMessageById(R.string.error_unsupported_video)
                    }
                    // Audio renderer reports unsupported tracks.
                    if (mappedTrackInfo.i( /* rendererIndex= */
                            1
                        )
                        == 1
                    ) {
                        showMessageById(R.string.error_unsupported_audio)
                    }
                }
                lastTrackGroups = trackGroups
            }
        }
    }

    override fun c(visibility: Int) {
        if (visibility == View.VISIBLE) showSystemUi()
        else if (contentType == "type_audio") {
            showSystemUi()
            playerView?.U()
        } else hideSystemUi()
    }

    /**
     * Clears the player and the saved position so that the next startPlayback builds a fresh
     * player for the new intent.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        resetPlaybackState()
        setIntent(intent)
    }

    /**
     * The threshold 23 splits the work between the onStart/onStop pair and the onResume/onPause
     * pair, so on any device only one of each pair acts.
     */
    public override fun onStart() {
        super.onStart()
        if (s0.a > 23) playerView?.O()
    }

    public override fun onResume() {
        super.onResume()
        if (s0.a <= 23 || player == null) playerView?.O()
    }

    /**
     * Audio content is never released here or in onStop, so it keeps playing in the background
     * until onDestroy.
     */
    public override fun onPause() {
        super.onPause()
        if (s0.a <= 23 && contentType == "type_video") {
            playerView?.M()
            releasePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (s0.a > 23 && contentType == "type_video") {
            playerView?.M()
            releasePlayer()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * These four values are read back in onCreate under the same keys.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveTrackSelectorParameters()
        savePlayerState()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay)
        outState.putInt(KEY_WINDOW, startWindow)
        outState.putLong(KEY_POSITION, startPosition)
    }

    fun playUrl(url: String) {
        uri = Uri.parse(url)
        startPlayback()
    }

    /**
     * Builds a player only when none exists; a retry with a live player just re-queues the items
     * and prepares again.
     */
    private fun startPlayback(): Boolean {
        var needNewPlayer = player == null
        if (needNewPlayer) {
            val intent = intent
            // The incoming intent carries the platform view action, not this class's own
            // ACTION_VIEW, so it is overwritten here; otherwise resolveMediaItems would reject it
            // and finish.
            intent.action = ACTION_VIEW
            intent.data = uri
            intent.putExtra("uri", uri)

            mediaItems = resolveMediaItems(intent)
            if (mediaItems!!.isEmpty()) {
                return false
            }

            val preferExtensionDecoders =
                intent.getBooleanExtra("prefer_extension_decoders", false)
            val renderersFactory = DemoUtil.buildRenderersFactory( /* context= */
                this, preferExtensionDecoders
            )
            val mediaSourceFactory: u = u(
                dataSourceFactory!!
            )
            mediaSourceFactory.g(playerView)
            trackSelector = f( /* context= */this)
            // trackSelectorParameters must already be set, which onCreate does before handleIntent
            // can reach this point.
            trackSelector?.J(trackSelectorParameters!!)
            lastTrackGroups = null
            val playerBuilder = w1.b_2( /* context= */this, renderersFactory)
            playerBuilder.x(mediaSourceFactory)
            playerBuilder.y(trackSelector!!)
            player = playerBuilder.w()
            player?.r(PlayerEventListener())
            player?.A0(p(trackSelector))
            player?.S0(n.f, true)
            player?.z(startAutoPlay)
            playerView?.setPlayer(player)
            sessionHelper = c0(player!!, findViewById<TextView>(R.id.status_view)!!)
            sessionHelper?.n()
        }
        // C.INDEX_UNSET
        val haveStartPosition = startWindow != -1
        if (haveStartPosition) {
            player?.let {
                player?.h(startWindow, startPosition)
            }
        }
        // The flag is true only when there is no saved window to resume from.
        player?.T0(mediaItems!!, !haveStartPosition)
        player?.prepare()
        updateTrackButton()
        return true
    }

    // Activity lifecycle


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: dataSourceFactory and playerView are used by startPlayback, and
        // initViews sets titleView for setTitleText. All of them must exist before handleIntent
        // runs.
        dataSourceFactory = DemoUtil.getDataSourceFactory( /* context= */this)
        setContentView(R.layout.activity_exo_player)
        initViews()
        playerView = findViewById(R.id.playerView)
        playerView?.setControllerVisibilityListener(this)
        playerView?.setErrorMessageProvider(ErrorMessageProvider())
        playerView?.requestFocus()
        // Without saved state, the defaults come from a fresh builder and the start position is
        // reset to unset.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startWindow = savedInstanceState.getInt(KEY_WINDOW)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            val builder = f.e_2( /* context= */this)
            trackSelectorParameters = builder.a()
            resetPlaybackState()
        }
        aspectRatioIndex = AppSettings.getAspectRatioIndex()
        handleIntent()
    }

    private fun handleIntent() {
        val intent = intent
        val action = intent.action
        val mimeType = intent.type
        if (mimeType == null || action == null) {
            showUnsupportedAndExit()
            return
        }

        when (action) {
            Intent.ACTION_VIEW -> {
                val url = intent.dataString
                if (url == null || url.isEmpty()) {
                    showUnsupportedAndExit()
                } else {
                    val index = url.indexOf("/") + 1
                   val  title = url.substring(index)
                    setTitleText(title)
                    playUrl(url)
                }
            }

            Intent.ACTION_SEND -> {
                // Only the exact wildcard types are accepted; a concrete type such as "video/mp4"
                // is rejected.
                val isSupportedMimeType = mimeType == "audio/*" || mimeType == "video/*"
                val stream: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if (!isSupportedMimeType || stream == null) {
                    showUnsupportedAndExit()
                } else {
                    uri = stream
                    startPlayback()
                }
            }

            else -> showUnsupportedAndExit()
        }
        Handler()
    }

    private fun setTitleText(title: String) {
        titleView?.text = title
    }

    private fun setRewindFastForwardVisible(visible: Boolean) {
        rewindButton?.visibility = if (visible) View.VISIBLE else View.GONE
        fastForwardButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun seekByOffset(forward: Boolean) {
        try {
            val currentPlayer = player
            if (currentPlayer != null) {
                // Removing the pending task restarts the one-second wait, so only the last press
                // in a burst triggers the seek.
                seekHandler!!.removeCallbacksAndMessages(null)
                if (forward) {
                    // Presses within one second add up into a single seek. Three forward presses
                    // give 30000 ms and the label "+30s"; one rewind gives "-10s".
                    seekOffsetMs += 10000
                } else {
                    seekOffsetMs -= 10000
                }
                if (seekOffsetMs > 0) {
                    val durationText = findViewById<TextView>(R.id.tv_duration)
                    durationText?.text = "+${seekOffsetMs / 1000}s"
                }else{
                    val durationText = findViewById<TextView>(R.id.tv_duration)
                    durationText?.text = "${seekOffsetMs / 1000}s"
                }

                val llSeekDuration = findViewById<LinearLayout>(R.id.ll_seek_duration)
                llSeekDuration?.visibility = View.VISIBLE
                seekHandler!!.postDelayed(
                    SeekRunnable(currentPlayer, this, forward),
                    1000
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * When a download request exists for an item's key, the item is rebuilt from that request but
     * keeps the original item's headers.
     */
    private fun buildMediaItems(intent: Intent, downloadTracker: DownloadTracker): List<a1> {
        val mediaItems: MutableList<a1> = ArrayList()
        for (original in IntentUtil.createMediaItemsFromIntent(intent)) {
            var item = original
            val download = downloadTracker.getDownloadRequest(b.a.a.b.o2.f.e(original.b_4).a)
            if (download != null) {
                val builder = original.a()
                builder.v(download.b_4)
                builder.B(download.c)
                builder.g(download.g)
                builder.x(download.d)
                builder.y(download.e)
                builder.i(download.f_3)
                builder.j(extractHeaders(original))
                item = builder.a()
            }
            mediaItems.add(item)
        }
        return mediaItems
    }

    /**
     * The player view gets the first chance at every key event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return playerView!!.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event)
    }

    /**
     * Leaves through the back action rather than calling finish directly.
     */
    private fun showUnsupportedAndExit() {
        ToastUtils.showToast("file not supported")
        onBackPressed()
    }

    private fun hideSystemUi() {
        try {
            if (contentType != "audio/*") playerView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSystemUi() {
        try {
            playerView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releasePlayer() {
        val currentPlayer = player
        if (currentPlayer != null) {
            // Keeps the position for the resume seek after the next prepare; this has to be read
            // before the seek to 0 below.
            playbackPosition = currentPlayer.U()
            checkResume = true
            currentPlayer.seekTo(0)
            mediaItems = emptyList()
            sessionHelper!!.o()
            sessionHelper = null

            trackSelector = null
            saveTrackSelectorParameters()
            savePlayerState()
            currentPlayer.O0()
            player = null
            trackSelector = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array leaves the activity as it is; only the first result decides
        // between retrying playback and finishing.
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlayback()
        } else {
            showMessageById(R.string.storage_permission_denied)
            finish()
        }
    }

    private fun showMessageById(messageId: Int) {
        showToast(getString(messageId))
    }

    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    private inner class ErrorMessageProvider : b.a.a.b.o2.o<p0> {
        override fun a(e: p0): Pair<Int, String> {
            var errorString = getString(R.string.error_generic)
            // Renderer error
            if (e.b_4 == 1) {
                val decoderInitializationException = e.g()
                if (decoderInitializationException is t.a_2) {
                    errorString = if (decoderInitializationException.d == null) {
                        if (decoderInitializationException.cause is v.c_2) {
                            getString( /* resId= */
                                R.string.error_querying_decoders

                            )
                        } else if (decoderInitializationException.c) {
                            getString(
                                R.string.error_no_secure_decoder,
                                decoderInitializationException.b_4
                            )
                        } else {
                            getString( /* resId= */
                                R.string.error_no_decoder, decoderInitializationException.b_4
                            )
                        }
                    } else {
                        getString( /* resId= */
                            R.string.error_instantiating_decoder, decoderInitializationException.d!!.a
                        )
                    }
                }
            }
            return Pair.create(0, errorString)
        }
    }

    companion object {
        // Actions
        private const val ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST"
        private const val ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW"

        // Saved instance state keys
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"

        private fun extractHeaders(mediaItem: a1): Map<String, String>? {
            // Throws if the item has no b_4; a missing c yields null headers.
            val exoConfig = mediaItem.b_4!!.c
            return if (exoConfig != null) {
                exoConfig.c
            } else {
                null
            }
        }

        private fun hasCleartextCause(e: p0): Boolean {
            // Only source errors are inspected.
            if (e.b_4 != 0) {
                return false
            }
            // Walks the full cause chain, so a wrapped cause still counts.
            var cause: Throwable? = e.h()
            while (cause != null) {
                if (cause is m) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }
    }
}
