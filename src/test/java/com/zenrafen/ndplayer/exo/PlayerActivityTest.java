/*
 * Drives PlayerActivity under Robolectric as a folder tap would: play() builds MediaFile entries
 * from generated files, puts them in the audio or video filter holder and starts the activity with
 * the tapped entry as the "model" extra. Each test then reads the StyledPlayerView's current
 * player, clicks controls and advances the main looper with idle, waitFor or next. Every
 * controller start() builds goes into the shared started list so tearDown can end it. Tests that
 * restart, recreate or remove an activity index into that list, so its order is the order of the
 * play calls.
 */
package com.zenrafen.ndplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.player.base.model.MediaFile;
import app.player.core.data.ResumeStore;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.utils.holders.AudioFilterHolder;
import com.zenrafen.ndplayer.utils.holders.VideoFilterHolder;
import media.player.app.settings.AppSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** PlayerActivity as DetailActivity starts it: the tapped file as "model", its folder in the holder. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
  /**
   * Controllers in start order, for example started.get(1) for a test's second play call; tearDown
   * empties it after every test.
   */
  static final List<ActivityController<?>> started = new ArrayList<>();

  @Before
  public void setUp() {
    // Done in setUp so the grant is in place before play() builds any activity.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    // The device's media framework knows every file, so the video-size probe opens it.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  @After
  public void tearDown() {
    // Pausing, stopping and destroying each controller keeps an activity from one test, or one
    // round, from outliving it.
    started.forEach(controller -> controller.pause().stop().destroy());
    // Clearing keeps a controller from being torn down twice when a test calls tearDown itself
    // between rounds and the @After run follows.
    started.clear();
  }

  /** A 30 s A-law WAV (no renderer plays it, so time runs only as the test lets it) or junk. */
  static File file(String name, boolean playable) throws Exception {
    // Playable files get 30,000 data bytes, which at the 1000 bytes per second written below is 30
    // s; the 7 s and 29 s seeks in the tests rely on that length. Junk gets 64 bytes, and its 44
    // header bytes stay zero.
    int n = playable ? 30_000 : 64;
    // 44 header bytes ahead of the data; WAV fields are little-endian, hence the byte order.
    ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
    if (playable) {
      // RIFF size 36 + n, a 16-byte fmt chunk with format code 6, one channel, 1000 samples and
      // 1000 bytes per second, block align 1 and 8 bits per sample, then a data chunk of n bytes
      // whose contents stay zero.
      b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 6)
          .putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
          .put("data".getBytes()).putInt(n);
    }
    // A real file under the app's cache directory, so MediaFile paths and Uri.fromFile(f) point at
    // something the player can open.
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Files.write(f.toPath(), b.array());
    return f;
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup() runs create, start, postCreate, resume and visible, so the activity returned is
    // already resumed.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    started.add(controller);
    return controller.get();
  }

  static PlayerActivity play(String type, int tapped, File... files) {
    List<MediaFile> folder = new ArrayList<>();
    for (File f : files) {
      MediaFile m = new MediaFile();
      // Id and name are both the bare file name, the same key the tests pass to ResumeStore.
      m.setId(f.getName());
      m.setName(f.getName());
      m.setFile(f);
      m.setPath(f.getPath());
      m.setType(type);
      folder.add(m);
    }
    // Only "type_audio" goes to the audio holder; any other type goes to the video holder.
    if (type.equals("type_audio")) {
      AudioFilterHolder.Companion.getInstance().setFilteredFiles(folder);
    } else {
      VideoFilterHolder.Companion.getInstance().setFilteredFiles(folder);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
    // The extra is the very entry at index tapped in the holder's list; tapped outside
    // 0..files.length - 1 throws here.
    return start(PlayerActivity.class, intent.putExtra("model", folder.get(tapped)));
  }

  static Player player(Activity activity) {
    // Whatever player the view holds now: null while the resume dialog waits for a choice, and a
    // different object once the activity builds a new one.
    return ((StyledPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
  }

  static Uri playing(Activity activity) {
    // Throws when there is no player or no current item.
    return player(activity).getCurrentMediaItem().playbackProperties.uri;
  }

  static String text(Object view) {
    return ((TextView) view).getText().toString();
  }

  static void idle(long ms) {
    // Moves the main looper's clock on by ms and runs what falls due; it does not wait for the
    // player's own thread.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void playsTappedFileAndWrapsAroundFolder() throws Exception {
    File a = file("a.wav", true), b = file("b.wav", true), c = file("c.wav", true);
    PlayerActivity activity = play("type_audio", 0, a, b, c);
    assertEquals(Uri.fromFile(a), playing(activity));
    // Not idle shows the player was prepared during setup, with no extra idling.
    assertNotEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
    assertEquals("a.wav", text(activity.findViewById(R.id.exo_title)));

    // Previous from the first file wraps to the last: a to c, checked at once.
    activity.findViewById(R.id.exo_prevv).performClick();
    assertEquals(Uri.fromFile(c), playing(activity));
    activity.findViewById(R.id.exo_nextt).performClick();
    // The switch after next is checked only after a second of looper time.
    idle(1000);
    assertEquals(Uri.fromFile(a), playing(activity));
  }

  @Test
  public void savedPositionAsksToStartOverResumeOrClose() throws Exception {
    File video = file("v.wav", true);
    // Index choice selects the button: 0 start over, 1 resume, 2 close; the check below relies on
    // that order through choice * 5000.
    int[] buttons = {R.id.btn_positive, R.id.btn_negative, R.id.ic_cancel};
    for (int choice = 0; choice < 3; choice++) {
      // Saved before every round, so each round starts with the same 5 s entry whatever the round
      // before did to it.
      new ResumeStore(RuntimeEnvironment.getApplication()).savePosition("v.wav", 5000);
      PlayerActivity activity = play("type_video", 0, video);
      // With a saved position no player exists until a dialog button is clicked.
      assertNull(player(activity));
      Dialog dialog = ShadowDialog.getLatestDialog();
      dialog.findViewById(buttons[choice]).performClick();
      // Close finishes the activity without a player ever being made; break skips the round's
      // tearDown, which @After does instead.
      if (choice == 2) {
        assertTrue(activity.isFinishing());
        assertNull(player(activity));
        break;
      }
      Player player = player(activity);
      waitFor(player, Player.STATE_READY);
      // Once ready, start over plays from 0 and resume from the saved 5 s.
      long position = player.getCurrentPosition() - choice * 5000;
      // Example: resume reads 5,000 to 5,499 ms, which becomes 0 to 499 after subtracting 5,000;
      // start over must read under 500 with nothing subtracted.
      assertTrue(position + " ms off", position >= 0 && position < 500);
      // Ends this round's activity so only one plays when the next round starts.
      tearDown();
    }
  }

  static void waitFor(Player player, int state) throws Exception {
    // Up to 500 rounds of 10 ms looper time plus 10 ms real sleep, the sleep giving the player's
    // thread time to work; after roughly 10 s the assert below fails, showing the state reached.
    for (int i = 0; i < 500 && player.getPlaybackState() != state; i++) {
      idle(10);
      Thread.sleep(10);
    }
    assertEquals(state, player.getPlaybackState());
  }

  @Test
  public void videoReleasedPartWayIsOfferedResumeAndForgottenAtItsEnd() throws Exception {
    File video = file("v.wav", true);
    ResumeStore store = new ResumeStore(RuntimeEnvironment.getApplication());
    PlayerActivity activity = play("type_video", 0, video);
    waitFor(player(activity), Player.STATE_READY);
    player(activity).seekTo(7000);
    idle(100);
    // Destroying the activity part way, at 7 s, is what stores the position; removing the
    // controller keeps tearDown from destroying it again.
    started.remove(0).pause().stop().destroy();
    assertEquals(7000, store.getPosition("v.wav"), 200);

    // Playing the same file again finds the entry and shows a dialog carrying the file name.
    activity = play("type_video", 0, video);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("v.wav", text(dialog.findViewById(R.id.tv_video_name)));
    // Resume.
    dialog.findViewById(R.id.btn_negative).performClick();
    waitFor(player(activity), Player.STATE_READY);
    // 29 s of 30, so the end comes within about a second of playback, and at the end the entry
    // must be gone.
    player(activity).seekTo(29_000);
    // Up to 300 rounds of 10 ms polling for the entry to disappear.
    for (int i = 0; i < 300 && store.contains("v.wav"); i++) {
      idle(10);
      Thread.sleep(10);
    }
    assertTrue(!store.contains("v.wav"));
    // The folder starts over with v.wav, now without an entry: its end stores none either.
    Player next = next(activity, player(activity));
    waitFor(next, Player.STATE_READY);
    next.seekTo(29_000);
    // Returns once a player after the second v.wav appears, so the end of that item has passed
    // before the check.
    next(activity, next);
    assertTrue(!store.contains("v.wav"));
  }

  /** Waits for the player that follows old. */
  static Player next(Activity activity, Player old) throws Exception {
    // The same polling as waitFor, but ending when the view holds a different player object; if
    // none comes, old comes back and the caller's next wait fails.
    for (int i = 0; i < 500 && player(activity) == old; i++) {
      idle(10);
      Thread.sleep(10);
    }
    return player(activity);
  }

  @Test
  public void playsOnAfterStopNewIntentAndRotation() throws Exception {
    File a = file("a.wav", true), b = file("b.wav", true);
    PlayerActivity activity = play("type_video", 0, a, b);
    SimpleExoPlayer first = (SimpleExoPlayer) player(activity);
    waitFor(first, Player.STATE_READY);
    DefaultTrackSelector selector = (DefaultTrackSelector) first.getTrackSelector();
    // An unusual bitrate cap marks the parameters so the next player can be checked for carrying
    // them over.
    selector.setParameters(selector.buildUponParameters().setMaxVideoBitrate(1234));
    first.seekTo(7000);
    idle(100);
    // Back from another app: a new player goes on at 7 s with the track choice.
    started.get(0).pause().stop().restart().resume();
    SimpleExoPlayer again = (SimpleExoPlayer) player(activity);
    // A restart builds a new player instead of reusing the first.
    assertNotSame(first, again);
    waitFor(again, Player.STATE_READY);
    assertEquals(7000, again.getCurrentPosition(), 200);
    assertEquals(1234, ((DefaultTrackSelector) again.getTrackSelector()).getParameters().maxVideoBitrate);

    // A new intent for b plays b from its start.
    MediaFile model = VideoFilterHolder.Companion.getInstance().getFilteredFiles().get(1);
    // newIntent goes to the same activity object, so activity still reaches the current player.
    started.get(0).newIntent(new Intent(activity, PlayerActivity.class).putExtra("model", model));
    assertEquals(Uri.fromFile(b), playing(activity));
    waitFor(player(activity), Player.STATE_READY);
    assertEquals(0, player(activity).getCurrentPosition(), 200);

    // Audio goes on where it was after a rotation recreates the activity.
    play("type_audio", 0, a);
    waitFor(player(started.get(1).get()), Player.STATE_READY);
    player(started.get(1).get()).seekTo(7000);
    idle(100);
    Activity rotated = started.get(1).recreate().get();
    waitFor(player(rotated), Player.STATE_READY);
    assertEquals(7000, player(rotated).getCurrentPosition(), 200);
  }

  @Test
  public void twoQuickForwardTapsSeekOnceBy20s() throws Exception {
    // A junk file is enough: the test reads only the positions the seeks set.
    PlayerActivity activity = play("type_video", 0, file("v.mp4", false));
    activity.findViewById(R.id.exo_ffwdd).performClick();
    idle(500);
    // A second tap 500 ms after the first joins it, so the label shows their 20 s sum.
    activity.findViewById(R.id.exo_ffwdd).performClick();
    assertEquals("+20s", text(activity.findViewById(R.id.tv_duration)));
    idle(1000);
    // Two seeks would have gone to 20 s and then to 40 s.
    assertEquals(20_000, player(activity).getCurrentPosition());
    // A tap after that seek adds only its own 10 s.
    activity.findViewById(R.id.exo_ffwdd).performClick();
    idle(1000);
    // 20 s plus the third tap's own 10 s.
    assertEquals(30_000, player(activity).getCurrentPosition());
  }

  @Test
  public void aspectRatioCyclesFromSavedIndexAndIsSaved() throws Exception {
    // Index 4 is saved before start; one tap turns it into 0, so 4 is the last index before
    // wrapping.
    AppSettings.INSTANCE.setAspectRatioIndex(4);
    PlayerActivity activity = play("type_video", 0, file("v.mp4", false));
    StyledPlayerView view = activity.findViewById(R.id.playerView);
    activity.findViewById(R.id.btn_aspect_ratio).performClick();
    // Index and resize mode match here: in StyledPlayerView 0 is RESIZE_MODE_FIT and 1 is
    // RESIZE_MODE_FIXED_WIDTH.
    assertEquals(0, view.getResizeMode());
    assertEquals("Fit", text(activity.findViewById(R.id.app_aspect_ratio_text)));
    // Each tap stores the new index at once.
    assertEquals(0, AppSettings.INSTANCE.getAspectRatioIndex());
    activity.findViewById(R.id.btn_aspect_ratio).performClick();
    assertEquals(1, view.getResizeMode());
    assertEquals(1, AppSettings.INSTANCE.getAspectRatioIndex());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void errorMessagesForDecoderThatCannotStart() throws Exception {
    PlayerActivity activity = play("type_video", 0, file("v.mp4", false));
    // The provider that the activity gave its player view.
    Field field = StyledPlayerView.class.getDeclaredField("errorMessageProvider");
    // The view keeps the provider in a private field with no getter, hence reflection.
    field.setAccessible(true);
    ErrorMessageProvider<ExoPlaybackException> provider =
        (ErrorMessageProvider<ExoPlaybackException>) field.get(activity.findViewById(R.id.playerView));
    Format format = new Format.Builder().setSampleMimeType("video/avc").build();
    // A named codec so the first case's message can include its name.
    MediaCodecInfo codec = MediaCodecInfo.newInstance("c2.avc", "video/avc", "video/avc", null, false, false, false, false, false);
    // Each row pairs a decoder failure with its expected text: with a codec the codec is named;
    // without one, the secure flag selects the secure or the plain missing-decoder wording.
    Object[][] cases = {
        {new DecoderInitializationException(format, new IllegalStateException(), false, codec), "Unable to instantiate decoder c2.avc"},
        {new DecoderInitializationException(format, null, true, 0), "This device does not provide a secure decoder for video/avc"},
        {new DecoderInitializationException(format, null, false, 0), "This device does not provide a decoder for video/avc"},
    };
    for (Object[] c : cases) {
      // Wrapped as a renderer error carrying the format and format support 4, the form the
      // provider receives from the player.
      ExoPlaybackException error = ExoPlaybackException.createForRenderer((Exception) c[0], "video", 0, format, 4);
      // Only the second of the returned pair, the text, is checked.
      assertEquals(c[1], provider.getErrorMessage(error).second);
    }
    // A video that the size probe cannot open is reported too.
    ShadowMediaPlayer.setMediaInfoProvider(source -> null);
    play("type_video", 0, file("w.mp4", false));
    // The failure shows as a toast, since there is no dialog.
    assertEquals("Playback failed", ShadowToast.getTextOfLatestToast());
  }
}
