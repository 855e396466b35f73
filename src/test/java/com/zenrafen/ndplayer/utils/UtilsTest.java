/*
 * Exercises the utils objects one test at a time under Robolectric, each against inputs it makes
 * itself: files in a TemporaryFolder, a media fixture tree, a generated PNG or a fresh activity.
 * Results are read back through Robolectric shadows, such as toasts, started intents and drawable
 * resource ids, or from the singleton holders the scanner fills.
 */
package com.zenrafen.ndplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import app.player.base.model.MediaFile;

import com.zenrafen.ndplayer.MediaFixture;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.activities.AppActivity;
import com.zenrafen.ndplayer.utils.holders.AudioListHolder;
import com.zenrafen.ndplayer.utils.holders.VideoListHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * A fresh directory for each test, removed afterwards; the fixture tree and the directory-size
     * files live there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appStartSetsUpTheAppContextAndVectorResources() {
        // Nothing is launched, so both must hold from the application Robolectric creates for
        // every test.
        assertSame(RuntimeEnvironment.getApplication(), AppActivity.Companion.getAppContext());
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
    }

    @Test
    public void scannerFillsTheHoldersWithNonEmptyVideosAndMusicOnly() throws Exception {
        // Lays the fixture out under the temporary folder and returns its root, the prefix of
        // every expected path below.
        File root = MediaFixture.create(tmp.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> videos = MediaScanner.instance.loadVideoFiles(activity);
        // Paths come out folder by folder in name order: Camera before Movies, then file names
        // within each.
        assertEquals(Arrays.asList(root + "/Camera/c.mp4", root + "/Movies/a.mp4", root + "/Movies/b.mp4"), videos);
        List<String> names = new ArrayList<>();
        // The scan also fills VideoListHolder, in the same order, with each entry typed
        // type_video.
        for (MediaFile file : VideoListHolder.Companion.getInstance().getFiles()) {
            names.add(file.getName() + ":" + file.getType());
        }
        assertEquals(Arrays.asList("c.mp4:type_video", "a.mp4:type_video", "b.mp4:type_video"), names);
        assertEquals(Arrays.asList(root + "/Music/song.mp3"), MediaScanner.instance.loadAudioFiles(activity));
        // The audio scan likewise fills AudioListHolder, with the File set to the real path.
        MediaFile song = AudioListHolder.Companion.getInstance().getFiles().get(0);
        assertEquals("type_audio", song.getType());
        assertEquals(new File(root, "Music/song.mp3"), song.getFile());
    }

    @Test
    public void toastShowsItsMessage() {
        ToastUtils.INSTANCE.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizesDurationsAndDates() throws Exception {
        AppUtils utils = AppUtils.INSTANCE;
        // Worked: 1,610,612,736 / 1024³ = 1.5 GB; exactly 1024³ still shows as 1024.0 MB, so GB
        // starts only above 1 GiB; 486,539 / 1024² is about 0.464, shown with two decimals.
        assertEquals("1.5 GB", utils.formatFileSize(1610612736f));
        assertEquals("1024.0 MB", utils.formatFileSize(1073741824f));
        assertEquals("0.46 MB", utils.formatFileSize(486539f));
        // Input is a millisecond string: 125,000 ms is 2 min 5 s and 3,601,000 ms is 1 h 0 min 1
        // s; an empty string gives an empty result.
        assertEquals("00:02:05", utils.formatDuration("125000"));
        assertEquals("01:00:01", utils.formatDuration("3601000"));
        assertEquals("", utils.formatDuration(""));

        File dir = tmp.newFolder("a");
        Files.write(new File(dir, "x").toPath(), new byte[100]);
        new File(dir, "b").mkdir();
        Files.write(new File(dir, "b/y").toPath(), new byte[50]);
        // 100 + 50 bytes, counted through the subfolder; a missing path and a plain file both give
        // 0.
        assertEquals(150, utils.getDirectorySize(dir));
        assertEquals(0, utils.getDirectorySize(new File(dir, "missing")));
        assertEquals(0, utils.getDirectorySize(new File(dir, "x")));
        new File(dir, "x").setLastModified(0);
        // Epoch 0 is in 1969 or 1970 depending on the time zone, hence both years in the pattern.
        assertTrue(utils.getFileModifiedDate(dir + "/x").matches("\\d\\d/\\d\\d/19(69|70) \\d\\d:\\d\\d [AP]M"));
        assertEquals("1.0", utils.getVersionName(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w720dp")
    public void gridColumnsShareAndStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 720dp wide screen gives 4 columns.
        assertEquals(4, AppUtils.INSTANCE.getColumnCount(activity));
        AppUtils.INSTANCE.shareVideo(activity, "/sdcard/a.mp4");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its stream extra is the path
        // as given.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("/sdcard/a.mp4", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        AppUtils.INSTANCE.openPlayStore(activity);
        assertEquals("https://play.google.com/store/apps/details?id=com.zenrafen.ndplayer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void decoderSamplesLargeImagesDown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 400×300 PNG; against a 100×100 request, sample size 2 gives 200×150, while 4
        // would give 100×75, under the requested height.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap bitmap = SampledBitmapDecoder.INSTANCE.decodeSampledBitmap(png.toByteArray(), 100, 100);
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void focusListenersScaleAndSwapBackgrounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        ButtonFocusListener buttonListener = new ButtonFocusListener(button, activity);
        // Gaining focus sets rounded_button1 and losing it sets rounded_button2, checked by the
        // drawable's resource id.
        buttonListener.onFocusChange(button, true);
        assertEquals(R.drawable.rounded_button1, shadowOf(button.getBackground()).getCreatedFromResId());
        buttonListener.onFocusChange(button, false);
        assertEquals(R.drawable.rounded_button2, shadowOf(button.getBackground()).getCreatedFromResId());

        ImageView icon = new ImageView(activity);
        new ViewFocusListener(icon).onFocusChange(icon, true);
        // The scale is animated, so 300 ms of looper time lets it finish before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.09f, icon.getScaleX(), 0.001f);
        new ViewFocusListener(icon).onFocusChange(icon, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Losing focus returns the icon to scale 1 at full alpha.
        assertEquals(1f, icon.getScaleX(), 0.001f);
        assertEquals(1f, icon.getAlpha(), 0.001f);
    }
}
