/*
 * Plays one media URI handed over by another app in a full-screen ExoPlayer view, with buttons
 * that stack 10-second seeks, cycle the video resize mode, and open a track-selection dialog.
 * onCreate sets the data source factory and track selector parameters, and only then does
 * handleIntent read the delivered intent, store the URI and call startPlayback. startPlayback
 * turns a copied intent into media items, builds the track selector and player on first use, then
 * sets the items and prepares them. releasePlayer tears the player down and records the window,
 * the position and a resume flag. The lifecycle callbacks and the READY state use these to rebuild
 * the player and seek back to where it was. The seek offset, the resize index and the saved start
 * state are fields shared between the click handlers, the delayed handler runnables and the player
 * listener.
 */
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

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil

import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.zenrafen.ndplayer.R
import com.zenrafen.ndplayer.activities.BaseActivity
import com.zenrafen.ndplayer.utils.ToastUtils
import media.player.app.settings.AppSettings
import kotlin.math.max

/**
 * Serves as the controller visibility listener of playerView and as the click listener of every
 * control button wired up in initViews.
 */
class ExternalPlayerActivity : BaseActivity(), StyledPlayerControlView.VisibilityListener, View.OnClickListener {
    /**
     * Set in onCreate before handleIntent runs, because startPlayback dereferences it with !! when
     * it builds the media source factory.
     */
    private var dataSourceFactory: DataSource.Factory? = null

    private var playerView: StyledPlayerView? = null
    private var player: SimpleExoPlayer? = null

    private var trackSelector: DefaultTrackSelector? = null
    private var trackButton: View? = null
    private var subtitleButton: View? = null
    /**
     * Snapshot of the selector's parameters, copied out before each release and on instance save,
     * then applied to every new DefaultTrackSelector so that track choices survive a player
     * rebuild or an activity recreation.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Blocks a second dialog while one is open; the dialog's dismiss listener clears it again.
     */
    private var trackDialogShowing = false
    /**
     * Compared by identity in onTracksChanged so that the unsupported-track toasts fire once per
     * new track set, not on every callback.
     */
    private var lastTrackGroups: TrackGroupArray? = null
    private var aspectRatioButton: View? = null
    /**
     * Index into RESIZE_MODES, kept within 0..4 by the modulo in cycleAspectRatio and loaded from
     * AppSettings in onCreate.
     */
    private var aspectRatioIndex = 0

    /**
     * Null until the first startPlayback and an empty list after releasePlayer; onStart and
     * onResume rebuild only when it is non-null, so a refused intent never builds a player.
     */
    private var mediaItems: List<MediaItem>? = null
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var titleView: TextView? = null

    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null

    /**
     * Position captured by releasePlayer; with checkResume set, the next STATE_READY seeks back to
     * it once and then clears the flag.
     */
    private var playbackPosition: Long = 0
    private var contentType: String = "type_video"
    private var startAutoPlay = false
    private var checkResume = false
    /**
     * Start window and position for the next startPlayback; -1 in startWindow means play from the
     * start of the item list.
     */
    private var startWindow = 0
    private var startPosition: Long = 0
    private var sessionHelper: DebugTextViewHelper? = null
    /**
     * Media URI taken from the intent; startPlayback copies it into the intent it resolves.
     */
    private var uri: Uri? = null
    /**
     * After this call, the next startPlayback calls setMediaItems with resetPosition true and
     * starts playing as soon as the player is ready.
     */
    protected fun resetPlaybackState() {
        // C.INDEX_UNSET
        startWindow = -1
        // C.TIME_UNSET
        startPosition = -9223372036854775807L
        startAutoPlay = true
    }

    /**
     * Returns the playable items, or an empty list after it has shown a message and called finish;
     * it also returns empty while a storage permission request is pending.
     * onRequestPermissionsResult then retries through startPlayback.
     */
    private fun resolveMediaItems(intent: Intent): List<MediaItem> {
        val action = intent.action
        if (ACTION_VIEW_LIST != action && ACTION_VIEW != action) {
            showToast(getString(R.string.unexpected_intent_action, action))
            finish()
            return emptyList()
        }
        val downloadTracker = DemoUtil.getDownloadTracker( /* context= */this)
        val mediaItems = buildMediaItems(intent, downloadTracker)
        for (item in mediaItems) {
            val messageId =
                if (!Util.checkCleartextTrafficPermitted(item)) R.string.error_cleartext_not_permitted
                else {
                    // Stops here while the storage permission is being requested.
                    if (Util.maybeRequestReadExternalStoragePermission( /*context*/this, item)) return emptyList()
                    // An item with no DRM configuration skips the DRM checks, and a supported
                    // scheme also continues to the next item, so only a failing item reaches the
                    // toast below.
                    val drmConfiguration = com.google.android.exoplayer2.util.Assertions.checkNotNull(item.playbackProperties).drmConfiguration ?: continue
                    if (Util.SDK_INT < 18) R.string.error_drm_unsupported_before_api_18
                    else if (FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) continue
                    else R.string.error_drm_unsupported_scheme
                }
            // Reached only when the item produced an error message; one bad item aborts the whole
            // list.
            showMessageById(messageId)
            finish()
            return emptyList()
        }
        return mediaItems
    }


    // Resize modes: fit, fixed width, fixed height, fill, zoom.
    private val RESIZE_MODES = intArrayOf(0, 1, 2, 3, 4)
    /**
     * Resize mode last applied to playerView, always RESIZE_MODES[aspectRatioIndex].
     */
    private var resizeMode: Int = RESIZE_MODES[0]

    /**
     * Must run after setContentView because it looks up views; it also creates the handlers that
     * seekByOffset dereferences with !!.
     */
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
        // Next and previous stay hidden, since only one item is ever played.
        if (nextButton != null) nextButton!!.visibility = View.GONE
        if (prevButton != null) prevButton!!.visibility = View.GONE
        setRewindFastForwardVisible(true)
    }


    private  var controlsHandler: Handler? = null
    private  var seekHandler: Handler? = null
    private val aspectRatioHandler = Handler()
    /**
     * Signed sum of the pending rewind and fast-forward taps in milliseconds; SeekRunnable applies
     * it once and resets it to 0.
     */
    private var seekOffsetMs: Int = 0


    /**
     * Hides the given layout when run; a null layout is ignored.
     */
    private class HideLayoutRunnable(private val layout: LinearLayout?) : Runnable {
        override fun run() {
            layout?.visibility = View.GONE
        }
    }
    /**
     * Applies the offset accumulated by seekByOffset to the player's position at the moment it
     * runs, not at the moment of the tap.
     */
    private class SeekRunnable(
        private val player: SimpleExoPlayer,
        private val activity: ExternalPlayerActivity,
        private val forward: Boolean
    ) : Runnable {
        override fun run() {
            val currentPosition = player.currentPosition
            val newPosition = currentPosition + activity.seekOffsetMs
            // A negative result is clamped, for example a position of 5000 with an offset of
            // -10000 gives -5000, so the player seeks to 0.
            if (newPosition > 0) {
                player.seekTo(player.currentPosition + activity.seekOffsetMs)
            } else {
                player.seekTo(0)
            }
            activity.seekOffsetMs = 0

            // The offset is cleared once applied. Cancels any earlier pending hide, so the label is
            // hidden 3000 ms after the latest seek only.
            activity.controlsHandler?.removeCallbacksAndMessages(null)
            activity.controlsHandler?.postDelayed({
                val llSeekDuration = activity.findViewById<LinearLayout>(R.id.ll_seek_duration)
                llSeekDuration?.visibility = View.GONE
            }, 3000)
        }
    }
    /**
     * Dispatches by view id; clicks from the previous, next and subtitle buttons match no branch
     * and do nothing here.
     */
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
    /**
     * Steps to the next resize mode and wraps around: an index of 4 becomes (4 + 1) % 5 = 0, which
     * is fit. The choice is saved and its label is shown for 3000 ms.
     */
    private fun cycleAspectRatio(): Int {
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

            AppSettings.saveAspectRatioIndex(aspectRatioIndex)

            llAspectRatio.visibility = View.VISIBLE

            val handler = aspectRatioHandler
            // Clears any hide still pending from an earlier tap, so the label stays up for 3000 ms
            // after the latest tap.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(HideLayoutRunnable(llAspectRatio), 3000)
        }

        return resizeMode
    }

    /**
     * Opens the dialog only when the selector has tracks to choose from and no dialog is already
     * open.
     */
    private fun showTrackSelectionDialog() {
        if (!trackDialogShowing && TrackSelectionDialog.isTrackSelectionAvailable(trackSelector!!)) {
            trackDialogShowing = true
            val dialog = TrackSelectionDialog.createForTrackSelector(
                trackSelector!!,
                DialogInterface.OnDismissListener { trackDialogShowing = false }
            )
            dialog.show(supportFragmentManager, null)
        }
    }

    /**
     * The && short-circuit means trackSelector is dereferenced only while a player exists;
     * releasePlayer clears both fields.
     */
    private fun updateTrackButton() {
        trackButton?.isEnabled = (player != null && TrackSelectionDialog.isTrackSelectionAvailable(
            trackSelector!!
        ))
    }

    /**
     * Copies the play-when-ready state, window and position into the start fields that
     * startPlayback and onSaveInstanceState read.
     */
    private fun savePlayerState() {
        player?.let {
            startAutoPlay = it.playWhenReady
            startWindow = it.currentWindowIndex
            // Clamps the position to 0 or more.
            startPosition = max(0L, it.contentPosition)
        }
    }

    private fun saveTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
    }

    private fun onIdleStatus() {
    }

    fun onReadyState(state: Int) {
    }

    /**
     * Drives the loading spinner, the one-time resume seek, the close on end and the
     * unsupported-track warnings from player callbacks.
     */
    private inner class PlayerEventListener : Player.EventListener {

        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_IDLE -> findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
                Player.STATE_BUFFERING -> findViewById<ProgressBar>(R.id.loader)?.visibility = View.VISIBLE
                Player.STATE_READY -> {
                    onReadyState(0)
                    findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
                    try {
                        // checkResume is set only by releasePlayer, so this seek happens once, on
                        // the first ready state after a rebuilt player.
                        if (player != null && checkResume) {
                            checkResume = false
                            player?.seekTo(playbackPosition)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Playing to the end releases the player, which records its state, and then closes
                // the activity.
                Player.STATE_ENDED -> {
                    onIdleStatus()
                    releasePlayer()
                    finish()
                }

                else -> {}
            }
            updateTrackButton()
        }

        /**
         * Only errors whose cause chain contains a BehindLiveWindowException are retried, and they
         * start from a reset state with no saved window; other errors just refresh the track button.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            if (hasCleartextCause(error)) {
                resetPlaybackState()
                // The player still exists, so startPlayback skips the build and only sets the
                // items again from the start and re-prepares.
                startPlayback()
            } else {
                updateTrackButton()
                onIdleStatus()
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            updateTrackButton()
            // A reference compare; startPlayback resets lastTrackGroups to null, so the first
            // track set of a new player is always checked.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // Video renderer reports unsupported tracks.
                    if (mappedTrackInfo.getTypeSupport( /* rendererIndex= */
                            2
                        )
                        == 1
                    ) {
                        showMessageById(R.string.error_unsupported_video)
                    }
                    // Audio renderer reports unsupported tracks.
                    if (mappedTrackInfo.getTypeSupport( /* rendererIndex= */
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

    /**
     * A visible controller shows the system bars. When it hides, audio content keeps the bars and
     * brings the controller back, and other content goes full screen.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) showSystemUi()
        else if (contentType == "type_audio") {
            showSystemUi()
            playerView?.showController()
        } else hideSystemUi()
    }

    /**
     * Clears the player and the saved position, then handleIntent builds a fresh player that plays
     * the new intent from its start.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Release must come before the reset, since releasePlayer's savePlayerState writes
        // startWindow and would otherwise make the new item start at the old window and position.
        releasePlayer()
        resetPlaybackState()
        playbackPosition = 0
        setIntent(intent)
        handleIntent()
    }

    /**
     * The threshold 23 splits the work between the onStart/onStop pair and the onResume/onPause
     * pair, so on any device only one of each pair acts: onStart or onResume rebuilds the player
     * that onStop or onPause released. mediaItems stays null until the first startPlayback, so an
     * intent that was refused in onCreate builds none.
     */
    public override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            if (player == null && mediaItems != null) startPlayback()
            playerView?.onResume()
        }
    }

    public override fun onResume() {
        super.onResume()
        // On API 23 and below this handles every resume. Above 23 it still acts when onStart left
        // no player.
        if (Util.SDK_INT <= 23 || player == null) {
            if (player == null && mediaItems != null) startPlayback()
            playerView?.onResume()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Below API 24 the player is freed on pause; above that, onStop does it instead.
        if (Util.SDK_INT <= 23 && contentType == "type_video") {
            playerView?.onPause()
            releasePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23 && contentType == "type_video") {
            playerView?.onPause()
            releasePlayer()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * The live player and selector state is copied into the fields first, so that the bundle holds
     * current values rather than stale ones.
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
     * Returns false when no items resolved, leaving no player built. Otherwise it reuses or builds
     * the player, applies the saved start state, prepares and returns true.
     */
    private fun startPlayback(): Boolean {
        var needNewPlayer = player == null
        if (needNewPlayer) {
            val intent = Intent(intent)
            // The incoming intent carries the platform view action, not this class's own
            // ACTION_VIEW, so it is overwritten in a copy here; otherwise resolveMediaItems would
            // reject it and finish. The activity's own intent stays as delivered for handleIntent.
            intent.action = ACTION_VIEW
            intent.data = uri
            intent.putExtra("uri", uri)

            mediaItems = resolveMediaItems(intent)
            // resolveMediaItems has by now either finished the activity or started a permission
            // request.
            if (mediaItems!!.isEmpty()) {
                return false
            }

            val preferExtensionDecoders =
                intent.getBooleanExtra("prefer_extension_decoders", false)
            val renderersFactory = DemoUtil.buildRenderersFactory( /* context= */
                this, preferExtensionDecoders
            )
            val mediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(
                dataSourceFactory!!
            )
            mediaSourceFactory.setAdViewProvider(playerView)
            trackSelector = DefaultTrackSelector( /* context= */this)
            // Restores track choices from the previous player or from the saved instance state.
            trackSelector?.setParameters(trackSelectorParameters!!)
            lastTrackGroups = null
            val playerBuilder = SimpleExoPlayer.Builder( /* context= */this, renderersFactory)
            playerBuilder.setMediaSourceFactory(mediaSourceFactory)
            playerBuilder.setTrackSelector(trackSelector!!)
            player = playerBuilder.build()
            player?.addListener(PlayerEventListener())
            player?.addAnalyticsListener(EventLogger(trackSelector))
            player?.setAudioAttributes(AudioAttributes.DEFAULT, true)
            // startAutoPlay decides whether prepare leads straight into playback.
            player?.setPlayWhenReady(startAutoPlay)
            playerView?.setPlayer(player)
            sessionHelper = DebugTextViewHelper(player!!, findViewById<TextView>(R.id.status_view)!!)
            sessionHelper?.start()
        }
        // C.INDEX_UNSET
        val haveStartPosition = startWindow != -1
        if (haveStartPosition) {
            player?.let {
                player?.seekTo(startWindow, startPosition)
            }
        }
        // The second argument is resetPosition, which is true only when there is no saved window,
        // so the seek above survives.
        player?.setMediaItems(mediaItems!!, !haveStartPosition)
        player?.prepare()
        updateTrackButton()
        return true
    }

    // Activity lifecycle


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before handleIntent, because startPlayback uses it; the same holds for
        // trackSelectorParameters below.
        dataSourceFactory = DemoUtil.getDataSourceFactory( /* context= */this)
        setContentView(R.layout.activity_exo_player)
        initViews()
        playerView = findViewById(R.id.playerView)
        playerView?.setControllerVisibilityListener(this)
        playerView?.setErrorMessageProvider(ErrorMessageProvider())
        playerView?.requestFocus()
        // A recreated activity continues from the saved window, position and track choices. A
        // fresh start uses default parameters and the reset state.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startWindow = savedInstanceState.getInt(KEY_WINDOW)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            val builder = DefaultTrackSelector.ParametersBuilder( /* context= */this)
            trackSelectorParameters = builder.build()
            resetPlaybackState()
        }
        // The stored index must lie within 0..4, or the array lookup throws.
        aspectRatioIndex = AppSettings.getAspectRatioIndex()
        resizeMode = RESIZE_MODES[aspectRatioIndex]
        playerView?.setResizeMode(resizeMode)
        handleIntent()
    }

    private fun handleIntent() {
        val intent = intent
        val action = intent.action
        val mimeType = intent.type
        // Both an action and a MIME type are required; without either, the activity shows the
        // toast and backs out.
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
                    val index = url.lastIndexOf("/") + 1
                   val  title = url.substring(index)
                    setTitleText(title)
                    playUrl(url)
                }
            }

            Intent.ACTION_SEND -> {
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

    /**
     * Each tap adds or subtracts 10000 ms and restarts the one-second delay. Three fast-forward
     * taps within a second give +30000, a "+30s" label and a single seek. The taps do nothing when
     * there is no player.
     */
    private fun seekByOffset(forward: Boolean) {
        try {
            val currentPlayer = player
            if (currentPlayer != null) {
                seekHandler!!.removeCallbacksAndMessages(null)
                if (forward) {
                    seekOffsetMs += 10000
                } else {
                    seekOffsetMs -= 10000
                }
                // Integer division sets the label: -10000 shows "-10s", and a net offset of 0
                // falls through to show "0s".
                if (seekOffsetMs > 0) {
                    val durationText = findViewById<TextView>(R.id.tv_duration)
                    durationText?.text = "+${seekOffsetMs / 1000}s"
                }else{
                    val durationText = findViewById<TextView>(R.id.tv_duration)
                    durationText?.text = "${seekOffsetMs / 1000}s"
                }

                val llSeekDuration = findViewById<LinearLayout>(R.id.ll_seek_duration)
                llSeekDuration?.visibility = View.VISIBLE
                // The seek is applied 1000 ms after the last tap, so a burst of taps becomes one
                // seek.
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
     * For each item built from the intent, a matching download request for its URI replaces the
     * id, URI, cache key, MIME type, stream keys and DRM key set with the downloaded ones. Items
     * without a match pass through unchanged.
     */
    private fun buildMediaItems(intent: Intent, downloadTracker: DownloadTracker): List<MediaItem> {
        val mediaItems: MutableList<MediaItem> = ArrayList()
        for (original in IntentUtil.createMediaItemsFromIntent(intent)) {
            var item = original
            val download = downloadTracker.getDownloadRequest(com.google.android.exoplayer2.util.Assertions.checkNotNull(original.playbackProperties).uri)
            if (download != null) {
                val builder = original.buildUpon()
                builder.setMediaId(download.id)
                builder.setUri(download.uri)
                builder.setCustomCacheKey(download.customCacheKey)
                builder.setMimeType(download.mimeType)
                builder.setStreamKeys(download.streamKeys)
                builder.setDrmKeySetId(download.keySetId)
                // DRM license headers still come from the original item, since the download
                // request does not supply them.
                builder.setDrmLicenseRequestHeaders(extractHeaders(original))
                item = builder.build()
            }
            mediaItems.add(item)
        }
        return mediaItems
    }

    /**
     * The player view gets the key first, and the activity's default handling only sees keys it
     * did not consume.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return playerView!!.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event)
    }

    /**
     * Shows the toast and leaves through the back path.
     */
    private fun showUnsupportedAndExit() {
        ToastUtils.INSTANCE.showToast("file not supported")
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

    /**
     * Does nothing without a player. Otherwise it records the resume state, frees the player and
     * clears player and trackSelector, which updateTrackButton and onStart rely on.
     */
    private fun releasePlayer() {
        val currentPlayer = player
        if (currentPlayer != null) {
            // Keeps the position for the resume seek after the next prepare, and the start state
            // for a recreated activity; both have to be read before the seek to 0 below.
            playbackPosition = currentPlayer.currentPosition
            checkResume = true
            savePlayerState()
            currentPlayer.seekTo(0)
            // Empty rather than null, so onStart and onResume still rebuild, with startPlayback
            // resolving the items from uri again.
            mediaItems = emptyList()
            sessionHelper!!.stop()
            sessionHelper = null

            // The parameters are read before release, while the selector still belongs to a live
            // player.
            saveTrackSelectorParameters()
            currentPlayer.release()
            player = null
            trackSelector = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, leaves the activity waiting
        // without retrying or finishing.
        if (grantResults.isEmpty()) {
            return
        }
        // Only the first result is checked, matching the single storage permission that
        // resolveMediaItems requests.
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

    /**
     * Gives playerView its error text. Non-renderer errors and renderer errors that are not
     * decoder-initialization failures get the generic message.
     */
    private inner class ErrorMessageProvider : com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {
        override fun getErrorMessage(e: ExoPlaybackException): Pair<Int, String> {
            var errorString = getString(R.string.error_generic)
            // Renderer error
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                val decoderInitializationException = e.rendererException
                if (decoderInitializationException is MediaCodecRenderer.DecoderInitializationException) {
                    // With no codec info, the cause selects the message: a decoder query failure,
                    // a missing secure decoder or a missing decoder for the MIME type. With codec
                    // info, the named codec failed to start.
                    errorString = if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.cause is MediaCodecUtil.DecoderQueryException) {
                            getString( /* resId= */
                                R.string.error_querying_decoders

                            )
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            getString(
                                R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType
                            )
                        } else {
                            getString( /* resId= */
                                R.string.error_no_decoder, decoderInitializationException.mimeType
                            )
                        }
                    } else {
                        getString( /* resId= */
                            R.string.error_instantiating_decoder, decoderInitializationException.codecInfo!!.name
                        )
                    }
                }
            }
            // The first element of the pair is always 0; only the text varies.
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

        private fun extractHeaders(mediaItem: MediaItem): Map<String, String>? {
            // Throws if the item has no playbackProperties; a missing drmConfiguration yields null
            // headers.
            val exoConfig = mediaItem.playbackProperties!!.drmConfiguration
            return if (exoConfig != null) {
                exoConfig.requestHeaders
            } else {
                null
            }
        }

        /**
         * Returns true when a BehindLiveWindowException appears anywhere in the source exception's
         * cause chain; onPlayerError restarts playback only in that case.
         */
        private fun hasCleartextCause(e: ExoPlaybackException): Boolean {
            // Only source errors are inspected.
            if (e.type != 0) {
                return false
            }
            var cause: Throwable? = e.sourceException
            // Walks from the source exception down through each cause until the chain ends at
            // null.
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }
    }
}
