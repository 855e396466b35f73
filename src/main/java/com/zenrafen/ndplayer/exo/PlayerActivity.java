/*
 * Plays one local video or audio file with ExoPlayer and treats the filtered file list held by
 * AudioFilterHolder or VideoFilterHolder as a wrap-around playlist. onCreate and onNewIntent go
 * through initFromIntent, selectItem and prepareCurrentItem. That last step sets the title, the
 * orientation or artwork and sourceUri, may wait on a resume dialog, and then calls
 * initializePlayer, which points the activity's intent at sourceUri and builds the player from the
 * items that buildPlaylistFromIntent and PlaylistHelper return. releasePlayer stores a video's
 * position in ResumeStore and leaves lastPosition and readyToSeek for PlayerEventListener, which
 * seeks there on the next ready state and clicks the next button when playback ends. The lifecycle
 * callbacks release and rebuild the player on either side of the API 23 split, and onClick drives
 * previous and next, accumulated seeks, the track dialog and aspect-ratio cycling.
 */
package com.zenrafen.ndplayer.exo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import app.player.core.PlayerViewIds;
import media.player.app.settings.AppSettings;
import app.player.core.data.ResumeStore;
import app.player.base.callback.ResumeCallBack;
import app.player.base.model.MediaFile;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.y0.PlayerSelectedSinglton;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.activities.BaseActivity;
import com.zenrafen.ndplayer.utils.AlertDialogs;
import com.zenrafen.ndplayer.utils.holders.AudioFilterHolder;
import com.zenrafen.ndplayer.utils.holders.VideoFilterHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plays the selected video or audio file, with the rest of its folder as a playlist.
 */
public final class PlayerActivity extends BaseActivity
    implements StyledPlayerControlView.VisibilityListener, View.OnClickListener {

    /**
     * The values are passed straight to setResizeMode. cycleAspectRatio steps through them modulo
     * the array length of 5 and also uses the same index to pick the label it shows.
     */
    private static final int[] resizeModes = {0, 1, 2, 3, 4};
    /**
     * overlayHandler only schedules hiding the seek overlay, 3 s after an accumulated seek runs.
     * seekHandler holds the single pending seek that each new tap cancels and posts again.
     */
    private Handler overlayHandler;
    private Handler seekHandler;
    /**
     * Each aspect-ratio tap removes the pending hide before posting a new one, so the label
     * disappears 3 s after the last tap rather than the first.
     */
    private final Handler aspectRatioHandler = new Handler();
    private DataSource.Factory dataSourceFactory;
    /**
     * The field is null before the first initializePlayer and again after each releasePlayer,
     * which is why nearly every use checks it first.
     */
    private SimpleExoPlayer player;
    private StyledPlayerView playerView;
    /**
     * The field stays null until initializePlayer first runs. releasePlayer then sets it to an
     * empty list rather than null, so after the first build onStart and onResume can rebuild a
     * released player.
     */
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    private Uri sourceUri;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Holds the last TrackGroupArray seen by onTracksChanged. initializePlayer clears it, so the
     * first tracks of every new player go through the unsupported-type check again.
     */
    private TrackGroupArray trackGroups;
    private DebugTextViewHelper progressUpdater;

    /**
     * Set while a track dialog is open and cleared by the dialog's dismiss listener, so repeated
     * taps on the tracker button open only one dialog.
     */
    private boolean trackDialogShowing;
    /**
     * The position in ms that the listener seeks to on the next ready state. It is used only while
     * readyToSeek is true.
     */
    private long lastPosition;
    /**
     * A one-shot flag. releasePlayer and the resume dialog set it, and the first STATE_READY
     * afterwards clears it.
     */
    private boolean readyToSeek;
    /**
     * Used as the ResumeStore key, and by selectItem to find the starting index in the playlist.
     */
    private String currentItemId = "0";
    /**
     * Holds either "type_video" or "type_audio", copied from the item's getType(). It decides
     * whether the player is released on pause or stop, whether positions are saved, and which
     * controls are shown.
     */
    private String mediaType = "type_video";
    private ResumeStore resumeStore;
    /**
     * The accumulated seek distance in ms. It is positive for forward and negative for back, and
     * the delayed runnable in seekBy resets it to 0.
     */
    private int seekOffset;
    /**
     * Set when a video ends so that the release triggered by the automatic next click skips
     * saving. prepareCurrentItem clears it for the following item.
     */
    private boolean skipSave;
    private View trackerButton;
    private View aspectRatioButton;
    private View subtitleButton;
    private TextView titleView;
    private ImageButton previousButton;
    private @Nullable ImageButton nextButton;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    /**
     * The value stays in 0..4 because cycleAspectRatio takes it modulo 5 before storing it in
     * AppSettings, and onCreate reads it back from there.
     */
    private int aspectRatioIndex;
    private int resizeMode = resizeModes[0];
    /**
     * A raw map from view id to View, filled lazily by findViewCached.
     */
    private HashMap viewCache;
    /**
     * The position in playlist of the item being played. moveToNext and moveToPrevious wrap it at
     * both ends.
     */
    private int playlistIndex;
    /**
     * The list comes straight from the audio or video filter holder. It is null when the holder
     * has no instance, and selectItem then calls onBackPressed.
     */
    private List<MediaFile> playlist;

    private MediaFile currentItem;
    /**
     * autoPlay, windowIndex and playbackPosition are the start state that initializePlayer
     * applies. onSaveInstanceState writes them out and onCreate reads them back.
     */
    private boolean autoPlay;
    private int windowIndex;
    private long playbackPosition;

    /**
     * The only instance there can be, because PlaylistHelper's constructor is private.
     */
    public static final PlaylistHelper helper = new PlaylistHelper();

    // Activity lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory must exist before initializePlayer wraps it in a DefaultMediaSourceFactory.
        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);
        setContentView(R.layout.activity_exo_player);
        resumeStore = new ResumeStore(this);
        // initViews has to run before initFromIntent, because initFromIntent hides the
        // aspect-ratio, subtitle and seek buttons that initViews looks up.
        initViews();

        playerView = findViewById(R.id.playerView);
        if (playerView != null) playerView.setControllerVisibilityListener(this);
        if (playerView != null) playerView.setErrorMessageProvider(new ErrorMessageProvider());
        if (playerView != null) playerView.requestFocus();

        // A recreated activity restores the track parameters and the window and position saved by
        // onSaveInstanceState. With windowIndex no longer -1, initializePlayer then seeks to that
        // saved point.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            autoPlay = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this).build();

            resetPlaybackState();
        }
        // Each new activity starts from the aspect ratio index saved by the last cycleAspectRatio
        // call, and shows its resize mode.
        aspectRatioIndex = AppSettings.INSTANCE.getAspectRatioIndex();
        // This indexing relies on the stored value being in 0..4.
        resizeMode = resizeModes[aspectRatioIndex];
        if (playerView != null) playerView.setResizeMode(resizeMode);
        // initFromIntent either starts the playlist or calls onBackPressed when the intent has no
        // "model" item.
        initFromIntent();
    }



    @Override
    public void onNewIntent(@NotNull Intent intent) {
        super.onNewIntent(intent);
        // Releasing before setIntent saves the resume position of the item that was playing.
        // Playback state then returns to the defaults in resetPlaybackState, and the new intent's
        // item starts at 0 unless the resume dialog picks its saved position.
        releasePlayer();
        resetPlaybackState();
        lastPosition = 0;
        // setIntent must come before initFromIntent, which reads the "model" extra through
        // getIntent().
        setIntent(intent);
        initFromIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same threshold, 23, splits the work. Above it, the player released in onStop is
        // rebuilt and playerView.onResume() runs in onStart. At or below it, both run in onResume
        // and video is released in onPause. onResume also does both whenever no player exists.
        // mediaItems stays null until the first initializePlayer, so neither builds the player
        // that the resume dialog still waits for.
        if (Util.SDK_INT > 23) {
            if (player == null && mediaItems != null) initializePlayer();
            if (playerView != null) playerView.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 || player == null) {
            if (player == null && mediaItems != null) initializePlayer();
            if (playerView != null) playerView.onResume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            // Audio is not released here or in onStop, so its player stays alive after the
            // activity leaves the foreground.
            if ("type_video".equals(mediaType)) {
                if (playerView != null) playerView.onPause();
                releasePlayer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if ("type_video".equals(mediaType)) {
                if (playerView != null) playerView.onPause();
                releasePlayer();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also releases the audio player that onPause and onStop kept.
        releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, changes nothing.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked. On a grant initializePlayer runs again, and
        // buildPlaylistFromIntent repeats the permission check for each item.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showMessageRes(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two calls copy the live player's track parameters and position into the fields
        // before they are written. With no player, the values left by the last release are written
        // instead.
        saveTrackParameters();
        updatePlaybackState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(@NotNull KeyEvent event) {
        // Let the player view handle the key first.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    // Controller visibility

    @Override
    public void onVisibilityChange(int i) {
        // A visible controller always shows the system UI. When it hides, audio keeps the system
        // UI and calls playerView.showController(), while video goes fullscreen.
        if (i == View.VISIBLE){
            showSystemUi();
        }else{
            if ("type_audio".equals(mediaType))
            {
                showSystemUi();
                if (playerView != null) playerView.showController();
            }else
            {
                setFullscreenFlags();
            }

        }
    }

    // Internal methods.

    private List<MediaItem> buildPlaylistFromIntent(Intent intent) {
        // initializePlayer sets the action to the VIEW value just before calling here, so that
        // path always passes this check.
        String action = intent.getAction();
        if (!"com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)
                && !"com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
            String message = getString(R.string.unexpected_intent_action, action);
            showToast(message);
            finish();
            return Collections.emptyList();
        }
        // The helper builds the items from the intent and replaces any item that has a download
        // request with that download's details.
        List<MediaItem> items =
                helper.buildPlaylist(intent, DemoUtil.getDownloadTracker(/* context= */ this));
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            // The loop stops at the first item that fails a check. Every failure except the
            // Util.maybeRequestReadExternalStoragePermission case shows a message and finishes the
            // activity.
            if (!Util.checkCleartextTrafficPermitted(item)) {
                showMessageRes(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            // When Util.maybeRequestReadExternalStoragePermission returns true, the list comes back
            // empty with no message and no finish.
            if (Util.maybeRequestReadExternalStoragePermission(this, item)) {
                return Collections.emptyList();
            }
            MediaItem.PlaybackProperties localConfiguration = item.playbackProperties;
            // checkNotNull throws when an item has no playback properties, which ends the method
            // with an exception instead of a message.
            com.google.android.exoplayer2.util.Assertions.checkNotNull(localConfiguration);
            MediaItem.DrmConfiguration drmConfiguration = localConfiguration.drmConfiguration;
            if (drmConfiguration == null) {
                // No drm scheme.
            } else {
                int errorStringId;
                // An item with a DRM configuration passes only when Util.SDK_INT is at least 18 and
                // FrameworkMediaDrm.isCryptoSchemeSupported accepts its scheme. Items without one
                // always pass.
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_unsupported_before_api_18;
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    errorStringId = R.string.error_drm_unsupported_scheme;
                } else {
                    continue;
                }
                showMessageRes(errorStringId);
                finish();
                return Collections.emptyList();
            }
        }
        return items;
    }

    private void initViews() {
        // Every button found is registered with this activity, and onClick tells them apart by
        // view id. A missing view is simply skipped.
        previousButton = findViewById(R.id.exo_prevv);
        if (previousButton != null)
            previousButton.setOnClickListener(this);
        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null)
            subtitleButton.setOnClickListener(this);
        nextButton = findViewById(R.id.exo_nextt);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        titleView = findViewById(R.id.exo_title);
        trackerButton = findViewById(R.id.btn_player_tracker);
        if (trackerButton != null)
            trackerButton.setOnClickListener(this);
        rewindButton = findViewById(R.id.exo_reww);
        if (rewindButton != null)
            rewindButton.setOnClickListener(this);
        fastForwardButton = findViewById(R.id.exo_ffwdd);
        if (fastForwardButton != null)
            fastForwardButton.setOnClickListener(this);
        aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectRatioButton != null)
            aspectRatioButton.setOnClickListener(this);
        overlayHandler = new Handler();
        seekHandler = new Handler();

        // Despite its name, hideArtwork only calls loadBannerAd on the banner container.
        hideArtwork();
    }

    /**
     * Ids are compared without regard to case, and a null id matches a null item id. If nothing
     * matches, the result is 0, so playback starts at the first file.
     */
    private int findIndexById(String id) {
        for (int i = 0; i < playlist.size(); i++) {
            String itemId = playlist.get(i).getId();
            if (itemId == null ? id == null : itemId.equalsIgnoreCase(id)) {
                return i;
            }
        }
        return 0;
    }

    private void hideArtwork() {
        loadBannerAd((RelativeLayout) findViewCached(PlayerViewIds.bannerContainer));
    }

    private void initFromIntent() {
        // The "model" extra picks the starting item. The playlist is the list of that item's folder
        // that DetailActivity published in the audio or video filter holder.
        currentItem = (MediaFile) getIntent().getParcelableExtra("model");
        // Without a "model" extra there is nothing to play, and the activity backs out.
        if (currentItem != null) {
            currentItemId = currentItem.getId();
            mediaType = currentItem.getType();
            PlayerSelectedSinglton.getInstance().c(mediaType);
            // A type other than the two cases leaves the buttons as the layout defines them.
            switch (mediaType) {
                case "type_video":
                    setNavButtonsVisible(true);
                    break;
                case "type_audio":
                    if (aspectRatioButton != null) aspectRatioButton.setVisibility(View.GONE);
                    if (subtitleButton != null) subtitleButton.setVisibility(View.GONE);
                    setNavButtonsVisible(false);
                    break;
            }
            if ("type_audio".equals(mediaType)) {
                LinearLayout llArtwork = (LinearLayout) findViewCached(PlayerViewIds.rootLayout);
                // Audio turns off keep-screen-on on the root layout, so the display may sleep
                // during playback.
                if (llArtwork != null) llArtwork.setKeepScreenOn(false);
            }
            Intent intent = getIntent();
            String action = intent.getAction();
            Handler handler = new Handler();

            playlist = new ArrayList<>();

            // files stays null when the matching holder has no instance, which makes selectItem
            // back out.
            List<MediaFile> files = null;
            if ("type_audio".equals(currentItem.getType())) {
                AudioFilterHolder audioLibraryInstance = AudioFilterHolder.Companion.getInstance();
                if (audioLibraryInstance != null) {
                    files = audioLibraryInstance.getFilteredFiles();
                }
            } else {
                VideoFilterHolder videoLibraryInstance = VideoFilterHolder.Companion.getInstance();
                if (videoLibraryInstance != null) {
                    files = videoLibraryInstance.getFilteredFiles();
                }
            }

            playlist = files;

            // selectItem resolves the id to a playlist index and starts that item.
            selectItem(currentItemId);
        } else {
            onBackPressed();
        }
    }

    private void moveToNext() {
        // For example, with 5 files index 4 wraps to 0, and any other index goes up by one.
        playlistIndex = (playlistIndex == (playlist.size() - 1) ? 0 : playlistIndex + 1);
    }

    private void moveToPrevious() {
        // At index 0 the index wraps to the last file. For example, with 5 files it becomes 4.
        if (playlistIndex == 0) {
            playlistIndex = playlist.size() - 1;
            return;
        }
        playlistIndex--;
        if (playlistIndex < 0) {
            playlistIndex = 0;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Recording the position and arming readyToSeek lets a player rebuilt after onStop and
            // onStart continue where this one stopped. onNewIntent and the next and previous paths
            // overwrite lastPosition with 0.
            lastPosition = player.getCurrentPosition();
            readyToSeek = true;
            if (!skipSave) {
                if ("type_video".equals(mediaType)) {
                    // An item that already has an entry only gets its position updated. Otherwise
                    // the whole MediaFile is stored with its position set first.
                    if (resumeStore.contains(currentItemId)) {
                        if (resumeStore != null)
                            resumeStore.savePosition(currentItemId, player.getCurrentPosition());
                    } else {
                        if (currentItem != null) currentItem.setPlaybackPosition(player.getCurrentPosition());
                        if (resumeStore != null) resumeStore.save(currentItem);
                    }
                }
            }
            // This seek happens after the position has been saved. Because updatePlaybackState
            // runs after it, the playbackPosition it records is read after the seek to 0, and the
            // spot to return to is kept in lastPosition.
            player.seekTo(0);
            // An empty list rather than null lets onStart and onResume see that a player existed
            // and rebuild it.
            mediaItems = Collections.emptyList();
            progressUpdater.stop();
            progressUpdater = null;
            // The parameters and playback state are captured before release(), while the player
            // and selector are still live.
            saveTrackParameters();
            updatePlaybackState();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private boolean initializePlayer() {
        // When a player already exists, as in the connection-error path, only the media items are
        // set again and prepared.
        if (player == null) {
            Intent intent = getIntent();

            // The activity's own intent is reused as input, with the action, data and "uri" extra
            // all pointing at sourceUri. prepareCurrentItem must therefore have set sourceUri for
            // the item to be played.
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            intent.setData(sourceUri);
            intent.putExtra("uri", sourceUri);

            mediaItems = buildPlaylistFromIntent(intent);
            // With no items, player stays null. The caller has already shown a message or
            // requested permission.
            if (mediaItems.isEmpty()) {
                return false;
            }

            // The "prefer_extension_decoders" extra defaults to false when the intent lacks it.
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(this, intent.getBooleanExtra(
                            "prefer_extension_decoders", false));

            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            mediaSourceFactory.setAdViewProvider(playerView);

            // A new selector is built for each player and seeded with the saved parameters, so
            // track choices survive a release and rebuild.
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);
            // Clearing trackGroups makes onTracksChanged treat the first tracks of this player as
            // new.
            trackGroups = null;

            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(/* context= */ this, renderersFactory);
            builder.setMediaSourceFactory(mediaSourceFactory);
            builder.setTrackSelector(trackSelector);
            player = builder.build();
            if (player != null) {
                player.addListener(new PlayerEventListener());
            }
            if (player != null) {
                player.addAnalyticsListener(new EventLogger(trackSelector));
            }

            if (player != null) {
                // Passing true lets ExoPlayer request and handle audio focus for this player.
                player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            }

            if (player != null) {
                // autoPlay is true after resetPlaybackState, or the saved play-when-ready value
                // after a restore.
                player.setPlayWhenReady(autoPlay);
            }

            if (playerView != null) {
                playerView.setPlayer(player);
            }
            TextView tvTimer = (TextView) findViewCached(PlayerViewIds.timerText);
            // The progress updater is tied to the player built here. releasePlayer calls stop() on
            // it before discarding it.
            progressUpdater = new DebugTextViewHelper(player, tvTimer);
            if (progressUpdater != null)
                progressUpdater.start();

        }
        // windowIndex is -1 after resetPlaybackState. When it holds a saved window,
        // seekTo(windowIndex, playbackPosition) runs before setMediaItems, and setMediaItems gets
        // false as its second argument. Otherwise setMediaItems gets true.
        boolean haveStartPosition = windowIndex != -1;
        if (haveStartPosition) {
            if (player != null) {
                player.seekTo(windowIndex, playbackPosition);
            }
        }
        if (player != null) {
            player.setMediaItems(mediaItems, !haveStartPosition);
        }
        if (player != null) {
            player.prepare();
        }
        // The tracker button can only be enabled once the new selector exists.
        updateTrackerButton();
        return true;
    }

    /**
     * GONE removes the rewind and fast-forward buttons from the layout, not just from view.
     * Portrait videos and audio hide them.
     */
    private void setNavButtonsVisible(boolean visible) {
        if (rewindButton != null)
            rewindButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (fastForwardButton != null)
            fastForwardButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadArtwork(String filePath) throws java.io.IOException {
        // A null or empty path leaves the artwork views exactly as they were.
        if ((filePath == null || filePath.length() == 0))
            return;

        RelativeLayout llArtwork = (RelativeLayout) findViewCached(PlayerViewIds.artworkLayout);
        // The artwork area is hidden first and shown again only if an embedded picture decodes. A
        // file without art therefore never shows the previous file's image.
        if (llArtwork != null) llArtwork.setVisibility(View.GONE);
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        // For an unusable path, setDataSource throws IllegalArgumentException, which reaches the
        // catch in prepareCurrentItem and shows the generic error.
        metaRetriver.setDataSource(filePath);
        byte[] art = metaRetriver.getEmbeddedPicture();
        metaRetriver.release();
        if (art != null) {
            // decodeByteArray returns null for bytes it cannot decode, and that case keeps the
            // area hidden.
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
            if (songImage != null) {
                llArtwork = (RelativeLayout) findViewCached(PlayerViewIds.artworkLayout);
                if (llArtwork != null) llArtwork.setVisibility(View.VISIBLE);
                ImageView ivArtwork = (ImageView) findViewCached(PlayerViewIds.artworkImage);
                if (ivArtwork != null) ivArtwork.setImageBitmap(songImage);
            }
        }
    }

    /**
     * Each tap moves seekOffset by 10000 ms and cancels the pending seek, so taps less than a
     * second apart add up into one seek. For example, three forward taps show "+30s" and then seek
     * once by 30000 ms. seekOffset goes back to 0 when the seek runs, and the overlay hides 3 s
     * later.
     */
    private void seekBy(boolean isForward) {

        try {
            if (player != null) {
                // The runnable seeks this captured player, not whatever the field holds a second
                // later.
                final SimpleExoPlayer seekingPlayer = player;
                seekHandler.removeCallbacksAndMessages(null);
                if (isForward)
                    seekOffset = seekOffset + 10000;
                else
                    seekOffset = seekOffset - 10000;
                // The text is built from seekOffset / 1000 with integer division. For example,
                // -20000 shows "-20s", and one forward tap followed by one back tap shows "0s".
                if (seekOffset > 0) {
                    TextView tvSeek = (TextView) findViewCached(PlayerViewIds.seekText);
                    if (tvSeek != null)
                        tvSeek.setText("+" + seekOffset / 1000 + "s");
                } else {
                    TextView tvSeek = (TextView) findViewCached(PlayerViewIds.seekText);
                    if (tvSeek != null)
                        tvSeek.setText((seekOffset / 1000) + "s");
                }
                LinearLayout llSeek = (LinearLayout) findViewCached(PlayerViewIds.seekOverlay);
                if (llSeek != null) llSeek.setVisibility(View.VISIBLE);
                // The accumulated offset is applied once the user stops tapping for a second.
                seekHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A result at or below 0 seeks to 0. For example, at 5000 ms with an
                        // offset of -10000 the sum is -5000, so the player seeks to 0.
                        long seekPostion = seekingPlayer.getCurrentPosition() + seekOffset;
                        if (seekPostion > 0)
                            seekingPlayer.seekTo(seekingPlayer.getCurrentPosition() + seekOffset);
                        else
                            seekingPlayer.seekTo(0);
                        seekOffset = 0;
                        // Removing the pending hide first means the overlay stays up for 3 s after
                        // the latest seek.
                        if (overlayHandler != null)
                            overlayHandler.removeCallbacksAndMessages(null);
                        if (overlayHandler != null)
                            overlayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout llSeek = (LinearLayout) findViewCached(PlayerViewIds.seekOverlay);
                                    if (llSeek != null) llSeek.setVisibility(View.GONE);
                                }
                            }, 3000);
                    }
                }, 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareCurrentItem() {
        try {
            // Clearing the flag here means the next release saves this item's position again.
            skipSave = false;
            // An empty or null playlist leaves the method without building a player.
            if (playlist == null || playlist.isEmpty()) {
            } else {
                // currentItem and currentItemId are updated before any release can save under
                // them. Later saves therefore go to the new item.
                currentItem = playlist.get(playlistIndex);
                currentItemId = playlist.get(playlistIndex).getId();
                String title = playlist.get(playlistIndex).getName();
                String currentPath = playlist.get(playlistIndex).getPath();
                // A null path becomes "" for the MediaPlayer probe and loadArtwork, and
                // loadArtwork returns at once for "".
                if (currentPath == null)
                    currentPath = "";

                setTitle(title);
                if ("type_video".equals(mediaType)) {
                    // A throwaway MediaPlayer is prepared synchronously only to read the frame
                    // size. If it fails, the catch shows the generic error and no player is built.
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(currentPath);
                    mp.prepare();
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    mp.release();
                    // A frame taller than it is wide locks portrait and hides the seek buttons. A
                    // square or wider frame uses sensor landscape. For example, 1080x1920 gives
                    // portrait.
                    if (videoHeight > videoWidth) {
                        setNavButtonsVisible(false);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setNavButtonsVisible(true);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }

                } else {
                    loadArtwork(currentPath);
                }
                // Uri.fromFile builds the file URI that initializePlayer places on the intent.
                sourceUri = Uri.fromFile(currentItem != null ? currentItem.getFile() : null);

                // Only videos with a stored entry ask the user. Other items go straight to
                // initializePlayer.
                if ("type_video".equals(mediaType)) {
                    if (resumeStore.contains(currentItemId)) {
                        // The controller is hidden so it does not sit over the resume dialog.
                        if (playerView != null)
                            playerView.hideController();
                        AlertDialogs.showResumeStartDialog(PlayerActivity.this, title, new ResumeCallBack() {
                            @Override
                            public void onChoice(int which) {
                                // 1 starts from the beginning, 2 resumes from the saved position,
                                // 3 closes the player.
                                switch (which) {
                                    case 1:
                                        lastPosition = 0;
                                        readyToSeek = true;
                                        break;
                                    case 2:
                                        if (resumeStore == null) {
                                            resumeStore = new ResumeStore(PlayerActivity.this);
                                        }
                                        readyToSeek = true;
                                        // The stored position becomes lastPosition, and the
                                        // STATE_READY handler seeks there once the new player is
                                        // ready.
                                        lastPosition = resumeStore.getPosition(currentItemId.toString());
                                        break;
                                    case 3:
                                        onBackPressed();
                                        return;
                                    default:
                                        return;
                                }
                                initializePlayer();
                            }
                        });
                        // Returning here leaves the player unbuilt until the dialog callback calls
                        // initializePlayer.
                        return;
                    }
                }
                initializePlayer();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showMessageRes(R.string.error_generic);
        }
    }

    /**
     * The title is written only to the player's own title view.
     */
    private void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    private void selectItem(String itemId) {
        // An empty or null playlist backs out of the activity instead of playing anything.
        if (playlist != null && !playlist.isEmpty()) {
            playlistIndex = findIndexById(itemId);
            prepareCurrentItem();
        } else onBackPressed();
    }

    // User controls

    private void updateTrackerButton() {
        // The button is enabled only when a player exists and the current selector has tracks the
        // dialog can show.
        if (trackerButton != null)
            trackerButton.setEnabled(player != null && TrackSelectionDialog.isTrackSelectionAvailable(trackSelector));
    }

    protected final void resetPlaybackState() {
        // A windowIndex of -1 makes initializePlayer skip the start-position seek and pass true to
        // setMediaItems, so playbackPosition is not used until updatePlaybackState overwrites it.
        autoPlay = true;
        windowIndex = -1;
        playbackPosition = -9223372036854775807L;
    }

    private void updatePlaybackState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            // Math.max keeps negative content positions out of the saved state.
            playbackPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        // With no selector, the previously saved parameters stay in place.
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    public final void onRendererReady(int rendererIndex) {
    }

    public final void showTrackSelectionDialog() {
        if (trackDialogShowing)
            return;
        // When no tracks are available, the tap does nothing and the flag stays false.
        if (TrackSelectionDialog.isTrackSelectionAvailable(trackSelector)) {
            trackDialogShowing = true;
            androidx.fragment.app.DialogFragment dialogFragment =
                    TrackSelectionDialog.createForTrackSelector(
                            trackSelector,
                            dismissedDialog -> trackDialogShowing = false);
            dialogFragment.show(getSupportFragmentManager(), /* tag= */ null);
        }
    }

    private void handlePlaybackIdle() {

    }

    public View findViewCached(int id) {
        // The map is created on first use. A view found once is returned from the map afterwards,
        // with no new search. A null lookup is stored too, but it reads back as null, so that id
        // is searched again on every call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View result = viewCache.get(id) != null ? (View) viewCache.get(id) : findViewById(id);
        viewCache.put(id, result);
        return result;
    }

    private void setFullscreenFlags() {
        try {
            if (!"audio/*".equals(mediaType)) {
                if (playerView != null) {
                    // Sticky immersive mode hides both the status bar and the navigation bar.
                    // Exceptions are printed and ignored.
                    playerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSystemUi() {
        try {
            // Clearing every flag with 0 brings back the bars that setFullscreenFlags hid.
            if (playerView != null)
                playerView.setSystemUiVisibility(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Private classes.

    private class PlayerEventListener implements Player.EventListener {

        // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended.
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // The spinner is shown while buffering and hidden on ready and idle.
                    ProgressBar pbBuffer = (ProgressBar) findViewCached(PlayerViewIds.bufferingProgress);
                    if (pbBuffer != null) pbBuffer.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    onRendererReady(0);
                    pbBuffer = (ProgressBar) findViewCached(PlayerViewIds.bufferingProgress);
                    if (pbBuffer != null) pbBuffer.setVisibility(View.GONE);
                    try {
                        // The seek happens only once after each arming. For example, if a player
                        // released at 42000 ms is rebuilt, the first ready state seeks to 42000
                        // and later ready states after rebuffering do not.
                        if (player != null && readyToSeek) {
                            readyToSeek = false;
                            com.google.android.exoplayer2.BasePlayer player = PlayerActivity.this.player;
                            if (player != null) player.seekTo(lastPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case Player.STATE_ENDED:
                    handlePlaybackIdle();
                    if ("type_video".equals(mediaType)) {
                        // The resume entry of a video that finished is deleted, and skipSave stops
                        // the release done by the next-button click from storing one at the end.
                        if (resumeStore.contains(currentItemId)) {
                            resumeStore.remove(currentItemId);
                        }
                        skipSave = true;
                    }

                    // The click runs the same path as a user tap: release, a 1 s wait, move to the
                    // next index, prepare. The last file wraps to the first. Without a next
                    // button, playback stops at the end.
                    ImageButton next = getNextButton();
                    if (next != null) {
                        next.performClick();
                    }
                    break;

                case Player.STATE_IDLE:
                    pbBuffer = (ProgressBar) findViewCached(PlayerViewIds.bufferingProgress);
                    if (pbBuffer != null) pbBuffer.setVisibility(View.GONE);
                    break;
            }
            // Every state change refreshes the tracker button's enabled state.
            updateTrackerButton();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onTracksChanged(
            @NotNull TrackGroupArray trackGroups,
            @NotNull TrackSelectionArray trackSelections) {
            updateTrackerButton();
            // The check compares references, so only a new TrackGroupArray triggers the
            // unsupported-type messages.
            if (trackGroups != PlayerActivity.this.trackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support 1 means unsupported tracks.
                    if (mappedTrackInfo.getTypeSupport(2) == 1) {
                        showMessageRes(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(1) == 1) {
                        showMessageRes(R.string.error_unsupported_audio);
                    }

                }
                // Storing the array stops the same messages from repeating for the same tracks.
                PlayerActivity.this.trackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(@NotNull ExoPlaybackException e) {
            // When a BehindLiveWindowException appears in the cause chain, the playback state is
            // reset and initializePlayer runs with the player still present. That sets the items
            // again from the default start position and prepares again.
            if (helper.isSourceConnectionError(e)) {
                resetPlaybackState();
                initializePlayer();
            } else {
                // Other errors leave the player as it is. The player view shows the text built by
                // ErrorMessageProvider.
                updateTrackerButton();
                handlePlaybackIdle();
            }
        }
    }

    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @NotNull
        @Override
        public Pair<Integer, String> getErrorMessage(@NotNull ExoPlaybackException e) {
            // The generic text is the result for every error that is not a decoder initialization
            // failure.
            String errorString = getString(R.string.error_generic);
            // Type 1 is a renderer error.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();

                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // When codecInfo is null, the message depends on the cause and on
                    // secureDecoderRequired, using the name in mimeType. When codecInfo is set, it
                    // reports codecInfo.name.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The string goes back to the player view for display.
            return Pair.create(0, errorString);
        }
    }

    public static final class PlaylistHelper {

        /**
         * The private constructor means the static helper field is the only instance.
         */
        private PlaylistHelper() {
        }

        public List buildPlaylist(Intent intent, DownloadTracker downloadTracker) {
            return createMediaItems(intent, downloadTracker);
        }

        public boolean isSourceConnectionError(ExoPlaybackException error) {
            return hasConnectionCause(error);
        }

        /**
         * Each item from IntentUtil is checked against the download tracker by URI. An item with a
         * download request is rebuilt from that request's id, URI, cache key, MIME type, stream
         * keys and key set id.
         */
        private List<MediaItem> createMediaItems(Intent intent,
                                          DownloadTracker downloadTracker) {
            List<MediaItem> mediaItems = new ArrayList<>();
            for (MediaItem item : IntentUtil.createMediaItemsFromIntent(intent)) {
                MediaItem.PlaybackProperties localConfiguration = item.playbackProperties;
                com.google.android.exoplayer2.util.Assertions.checkNotNull(localConfiguration);
                DownloadRequest downloadRequest =
                        downloadTracker.getDownloadRequest(localConfiguration.uri);
                if (downloadRequest != null) {
                    MediaItem.Builder builder = item.buildUpon();
                    builder
                            .setMediaId(downloadRequest.id)
                            .setUri(downloadRequest.uri)
                            .setCustomCacheKey(downloadRequest.customCacheKey)
                            .setMimeType(downloadRequest.mimeType)
                            .setStreamKeys(downloadRequest.streamKeys)
                            .setDrmKeySetId(downloadRequest.keySetId)
                            .setDrmLicenseRequestHeaders(getLicenseHeaders(item));
                    item = builder.build();
                }
                mediaItems.add(item);
            }
            return mediaItems;
        }

        private Map<String, String> getLicenseHeaders(MediaItem item) {
            MediaItem.PlaybackProperties localConfiguration = item.playbackProperties;
            MediaItem.DrmConfiguration drmConfiguration = localConfiguration.drmConfiguration;
            // The headers come from the original item's DRM configuration, or are null when it has
            // none.
            return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
        }

        private boolean hasConnectionCause(ExoPlaybackException e) {
            // Type 0 is a source error.
            if (e.type == 0) {
                // The whole cause chain is walked, so a wrapped BehindLiveWindowException still
                // counts. For example, an IOException whose cause is one returns true.
                for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof BehindLiveWindowException) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private int cycleAspectRatio() {
        // For example, index 4 becomes 5, the modulo turns it into 0, resize mode 0 is applied,
        // and the exo_fit label is shown.
        aspectRatioIndex++;
        resizeMode = resizeModes[aspectRatioIndex %= resizeModes.length];
        if (playerView != null) {
            final LinearLayout llAspectRatio = findViewById(R.id.ll_aspect_ratio);
            TextView aspectText = findViewById(R.id.app_aspect_ratio_text);
            playerView.setResizeMode(resizeMode);
            switch (aspectRatioIndex) {
                case 0:
                    if (aspectText != null) {
                        aspectText.setText(getResources().getString(R.string.exo_fit));
                    }
                    break;
                case 1:
                    if (aspectText != null) {
                        aspectText.setText(getResources().getString(R.string.exo_fixed_width));
                    }
                    break;
                case 2:
                    if (aspectText != null) {
                        aspectText.setText(getResources().getString(R.string.exo_fixed_height));
                    }
                    break;
                case 3:
                    if (aspectText != null) {
                        aspectText.setText(getResources().getString(R.string.exo_fill));
                    }
                    break;
                case 4:
                    if (aspectText != null) {
                        aspectText.setText(getResources().getString(R.string.exo_zoom));
                    }
                    break;
            }

            // Storing the index makes the next onCreate start with this resize mode.
            AppSettings.INSTANCE.setAspectRatioIndex(aspectRatioIndex);
            // The label appears and hides 3 s after the last tap.
            if (llAspectRatio != null) llAspectRatio.setVisibility(View.VISIBLE);
            Handler handler = aspectRatioHandler;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (llAspectRatio != null) llAspectRatio.setVisibility(View.GONE);
                }
            }, 3000);
        }
        return resizeMode;
    }

    private void showMessageRes(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        // The application context is used, and the toast shows for the long duration.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onClick(@NotNull View v) {
        boolean isForward;
        switch (v.getId()) {
            case R.id.exo_prevv:
                // For audio, hideArtwork runs before the item changes.
                if ("type_audio".equals(mediaType)) {
                    hideArtwork();
                }
                // Releasing first saves the outgoing item's position under its own id. Then the
                // index moves, and lastPosition 0 starts the new item from the beginning unless
                // its resume dialog picks otherwise.
                releasePlayer();
                moveToPrevious();
                lastPosition = 0;
                prepareCurrentItem();
                return;
            case R.id.exo_nextt:
                if ("type_audio".equals(mediaType)) {
                    hideArtwork();
                }
                releasePlayer();
                // Unlike previous, the move and prepare wait 1 s after the release. This is also
                // the path taken by the automatic click when playback ends.
                Handler nextHandler = new Handler();
                nextHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToNext();
                        lastPosition = 0;
                        prepareCurrentItem();
                    }
                }, 1000);
                return;
            case R.id.exo_reww:
                // Rewind and fast-forward leave the switch and fall through to seekBy, while every
                // other case returns.
                isForward = false;
                break;
            case R.id.exo_ffwdd:
                isForward = true;
                break;
            case R.id.btn_player_tracker:
                showTrackSelectionDialog();
                return;
            case R.id.btn_aspect_ratio:
                cycleAspectRatio();
                return;
            default:
                return;
        }
        seekBy(isForward);
    }

    @Nullable
    public final ImageButton getNextButton() {
        // The result is null when the layout has no next button, and the STATE_ENDED handler
        // checks for that.
        return this.nextButton;
    }
}
