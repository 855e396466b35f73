/*
 * start() serves the media folder when one is given, grants storage permissions and builds the
 * first intent from -Dstart.* properties. It then runs each in-app activity that gets started,
 * moving the previous one through pause, stop and, if it is finishing, destroy. runLooper is the
 * only place where time passes between launches, and print walks the final window's view tree.
 */
package com.zenrafen.ndplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zenrafen.ndplayer.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (see README), not a test: the normal test run excludes it. It plays the
 * host's part as Android would and no more: starts -Dstart.activity (MainActivity by default) with
 * the -Dstart.* intent and media folder, follows the activities it starts, prints what the front
 * window shows and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Indexed by getPlaybackState(), whose ExoPlayer values run from 1 for idle to 4 for ended;
     * slot 0 is never hit by those values.
     */
    private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String media = System.getProperty("start.media");
        if (media != null) {
            MediaProvider.setFolder(new File(media));
            // Registers the provider under the authority media, the one MediaStore content uris
            // use, so the app's media queries reach this folder.
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            // A device's media framework knows the files it stores, so MediaPlayer opens them.
            Set<DataSource> files = new HashSet<>();
            addFiles(files, new File(media));
            ShadowMediaPlayer.setMediaInfoProvider(source -> files.contains(source) ? new ShadowMediaPlayer.MediaInfo() : null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String data = System.getProperty("start.data");
        // setDataAndType sets both at once; calling setData and setType one after the other would
        // have the second clear the first.
        intent.setDataAndType(data == null ? null : Uri.parse(data), System.getProperty("start.type"));
        if (System.getProperty("start.stream") != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(System.getProperty("start.stream")));
        }
        // Naming the app as the package makes the first intent always pass the package check in
        // the loop, so front is set at least once.
        intent.setClassName(app, System.getProperty("start.activity", MainActivity.class.getName()));

        // Each activity the app starts comes to the front, as on a device; one that finished goes.
        ActivityController<? extends Activity> front = null;
        // The first pass uses the built intent; after that, getNextStartedActivity hands over the
        // intents the app started, one per pass, and returns null when none are left, which ends
        // the loop.
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            ComponentName component = intent.getComponent();
            // Intents with no component, or aimed at other packages, are only printed; nothing
            // outside the app is run.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("started outside the app: " + intent);
                continue;
            }
            System.out.println("start " + intent);
            ActivityController<? extends Activity> previous = front;
            // The order follows Android's: the old activity pauses, the new one is created and
            // resumed, and only then does the old one stop.
            if (previous != null) {
                previous.pause();
            }
            // setup() runs create, start, postCreate and resume and makes the window visible; the
            // class must be on the test class path and extend Activity.
            front = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
            runLooper();
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        }
        Activity activity = front.get();
        System.out.println("front: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));

        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // The last root name is the window added latest, so a dialog over the activity is what
        // gets printed and drawn; with no roots, the activity's decor view is used.
        View window = roots.length == 0 ? activity.getWindow().getDecorView()
                : WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
        print(window);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The bitmap takes the window's laid-out size, and a zero width or height makes
        // createBitmap throw. NATIVE graphics mode is what lets draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // the build directory holds test-classes, the first entry of the class path
        File target = new File(Start.class.getResource("/").toURI()).getParentFile();
        File png = new File(target, "start-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png);
    }

    /** Lets the main looper run for a second of the app's time, while other threads work. */
    private static void runLooper() throws InterruptedException {
        // Ten steps of 100 ms: idleFor moves the looper's clock and runs the tasks due by then,
        // and the sleep gives real time to worker threads, whose results post back for the next
        // step; the final idle runs whatever is already due.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addFiles(Set<DataSource> files, File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(DataSource.toDataSource(child.getAbsolutePath()));
                addFiles(files, child);
            }
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof StyledPlayerView && ((StyledPlayerView) view).getPlayer() != null) {
            Player player = ((StyledPlayerView) view).getPlayer();
            MediaItem item = player.getCurrentMediaItem();
            System.out.println("player: " + STATES[player.getPlaybackState()] + " "
                    + (item == null || item.playbackProperties == null ? null : item.playbackProperties.uri));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
