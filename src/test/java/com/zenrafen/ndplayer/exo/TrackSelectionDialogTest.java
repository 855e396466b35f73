/*
 * Builds a real DefaultTrackSelector that has mapped one video, one audio and one text group to
 * matching fake renderers, opens TrackSelectionDialog over it and checks its tabs. It also checks
 * that a choice reaches the selector only when OK is pressed, and that the dismiss callback runs
 * then.
 */
package com.zenrafen.ndplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.material.tabs.TabLayout;
import com.zenrafen.ndplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The track dialog over a real DefaultTrackSelector that has mapped a video, an audio and a text track. */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectionDialogTest {

  /**
   * A fake renderer of one track type: it reports support 4, FORMAT_HANDLED, for formats whose
   * MIME type maps to its own type and 0 otherwise, so each group maps only to its own renderer.
   */
  private static RendererCapabilities renderer(int trackType) {
    return new RendererCapabilities() {
      public String getName() { return "r" + trackType; }
      public int getTrackType() { return trackType; }
      public int supportsFormat(Format format) {
        return RendererCapabilities.create(MimeTypes.getTrackType(format.sampleMimeType) == trackType ? 4 : 0);
      }
      public int supportsMixedMimeTypeAdaptation() { return 0; }
    };
  }

  @Test
  public void listsRenderersAndOkAppliesChoice() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    DefaultTrackSelector selector = new DefaultTrackSelector(activity);
    // selectTracks needs the selector initialised with an invalidation listener and a bandwidth
    // meter.
    selector.init(() -> {}, new DefaultBandwidthMeter.Builder(activity).build());
    String[] mimeTypes = {"video/avc", "audio/mp4a-latm", "text/vtt"}, titles = {"Video", "Audio", "Text"};
    RendererCapabilities[] renderers = new RendererCapabilities[3];
    TrackGroup[] groups = new TrackGroup[3];
    for (int i = 0; i < 3; i++) {
      renderers[i] = renderer(MimeTypes.getTrackType(mimeTypes[i]));
      groups[i] = new TrackGroup(new Format.Builder().setSampleMimeType(mimeTypes[i]).build());
    }
    // Activating the result stores the mapped track info, which the dialog reads to build one tab
    // per renderer, in renderer order.
    selector.onSelectionActivated(selector.selectTracks(renderers, new TrackGroupArray(groups),
        new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY).info);
    boolean[] dismissed = {false};

    TrackSelectionDialog.createForTrackSelector(selector, d -> dismissed[0] = true)
        .show(activity.getSupportFragmentManager(), null);
    // The fragment transaction runs on the looper; idling makes the dialog exist.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    TabLayout tabs = dialog.findViewById(R.id.track_selection_dialog_tab_layout);
    assertEquals(3, tabs.getTabCount());
    for (int i = 0; i < 3; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
    }

    // The first page is the video renderer's: choose "None" for it.
    TrackSelectionView videoPage = dialog.findViewById(R.id.exo_track_selection_view);
    // Child 0 of a TrackSelectionView is its disable ("None") row.
    videoPage.getChildAt(0).performClick();
    // The click only changes the dialog's pending choice; the selector is untouched until OK.
    assertFalse(selector.getParameters().getRendererDisabled(0));
    dialog.findViewById(R.id.track_selection_dialog_ok_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(selector.getParameters().getRendererDisabled(0));
    // Only the video renderer is disabled; audio keeps its default.
    assertFalse(selector.getParameters().getRendererDisabled(1));
    assertTrue(dismissed[0]);
  }
}
