/*
 * Runs ExternalPlayerActivity as another app would open it, reusing PlayerActivityTest's
 * preparation, cleanup and static helpers: file writes a media file, start builds the activity and
 * records its controller in started, and player and playing read its player and current Uri. Each
 * test passes a VIEW or SEND Intent and checks what plays, or that the screen refuses and
 * finishes. Lifecycle passes through the recorded controllers cover a return from another app,
 * rotation, and a new Intent delivered to a running screen.
 */
package com.zenrafen.ndplayer.exo;

import static com.zenrafen.ndplayer.exo.PlayerActivityTest.file;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.idle;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.player;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.playing;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.start;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.started;
import static com.zenrafen.ndplayer.exo.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.zenrafen.ndplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ExternalPlayerActivity as another app opens it, with VIEW or SEND. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerActivityTest {
  @Before
  public void setUp() {
    // A throwaway PlayerActivityTest instance is made only to run its setUp before each test here.
    new PlayerActivityTest().setUp();
  }

  @After
  public void tearDown() {
    new PlayerActivityTest().tearDown();
  }

  private static ExternalPlayerActivity open(Intent intent) {
    // setClass names the component explicitly and leaves the action, data, type and extras as the
    // caller set them.
    return start(ExternalPlayerActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ExternalPlayerActivity.class));
  }

  @Test
  public void viewOrSendIntentPlaysItsFile() throws Exception {
    Uri uri = Uri.fromFile(file("clip.wav", true));
    Intent[] intents = {
        new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/wav"),
        new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri),
    };
    for (Intent intent : intents) {
      ExternalPlayerActivity activity = open(intent);
      // Both forms, a VIEW with data and type and a SEND with EXTRA_STREAM, must end up playing
      // the same file Uri.
      assertEquals(uri, playing(activity));
      assertNotEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
      // Back from another app, a new player plays the file on.
      Player first = player(activity);
      // Pausing, stopping, restarting and resuming the latest controller should leave a new player
      // instance that still plays the same Uri.
      started.get(started.size() - 1).pause().stop().restart().resume();
      assertNotSame(first, player(activity));
      assertEquals(uri, playing(activity));
    }
  }

  @Test
  public void rotationKeepsThePlaceAndANewViewIntentPlaysFromStart() throws Exception {
    open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("a.wav", true)), "audio/wav"));
    waitFor(player(started.get(0).get()), Player.STATE_READY);
    // Seeking to 7000 ms, then recreating the screen as on rotation, must restore that position
    // within a 200 ms tolerance.
    player(started.get(0).get()).seekTo(7000);
    idle(100);
    ExternalPlayerActivity activity = (ExternalPlayerActivity) started.get(0).recreate().get();
    waitFor(player(activity), Player.STATE_READY);
    assertEquals(7000, player(activity).getCurrentPosition(), 200);
    Uri uri = Uri.fromFile(file("b.wav", true));
    // The new Intent goes to the recreated activity through its controller, and the new file
    // starts from 0 rather than from the kept position.
    started.get(0).newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/wav"));
    assertEquals(uri, playing(activity));
    waitFor(player(activity), Player.STATE_READY);
    assertEquals(0, player(activity).getCurrentPosition(), 200);
  }

  @Test
  public void forwardAfterTheSeekAddsOnlyItsOwn10s() throws Exception {
    ExternalPlayerActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("v.mp4", false)), "video/mp4"));
    for (int i = 1; i <= 2; i++) {
      activity.findViewById(R.id.exo_ffwdd).performClick();
      idle(1000);
      // Position is checked exactly: 10000 after the first tap and 20000 after the second, so each
      // tap adds only its own 10 s.
      assertEquals(i * 10_000, player(activity).getCurrentPosition());
    }
  }

  @Test
  public void missingTypeOrUnsupportedSendTypeIsRefused() throws Exception {
    Uri uri = Uri.fromFile(file("clip.mp4", false));
    Intent[] refused = {
        new Intent(Intent.ACTION_VIEW).setData(uri),
        new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri),
    };
    for (Intent intent : refused) {
      // Cleared so that the toast read below comes from this open and not from the one before.
      ShadowToast.reset();
      ExternalPlayerActivity activity = open(intent);
      assertEquals("file not supported", ShadowToast.getTextOfLatestToast());
      assertTrue(activity.isFinishing());
      assertNull(player(activity));
    }
  }
}
