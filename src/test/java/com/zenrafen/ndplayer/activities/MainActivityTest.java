/*
 * Drives the launcher screen with Robolectric. Storage permission is granted through the
 * application shadow, and idle advances the main looper by two seconds. Under the test
 * environment, launching finishes the screen and starts Check123. The other tests therefore call
 * requestStoragePermission and onRequestPermissionsResult directly on that finishing activity to
 * reach the folder list, the denied views and the rate-us dialog. The update test swaps the
 * private appUpdateManager field for a FakeAppUpdateManager by reflection and passes its
 * AppUpdateInfo to onSuccess. Waits reuse DetailActivityTest.waitFor.
 */
package com.zenrafen.ndplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.zenrafen.ndplayer.MediaFixture;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.utils.AppUtils;
import com.zenrafen.ndplayer.utils.Check123;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.player.app.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions, in the order they are granted and reported back; the denied test
     * toggles the rationale flag only for index 0.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void grant() {
        // Granting on the application makes later permission checks in any activity report both as
        // granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Launched as the platform does; the integrity check refuses, so the screen is finishing. */
    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads laid-out children, not the adapter, which is enough for the few fixture folders
        // and also shows what is actually drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void launchEndsInCheck123() {
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Check123.class.getName(), next.getComponent().getClassName());
        Check123 check = Robolectric.buildActivity(Check123.class, next).setup().get();
        String message = ((TextView) check.findViewById(R.id.tv_message)).getText().toString();
        assertFalse(message.isEmpty());
        // The message and link shown are compared with the values AppUtils supplies, not with
        // fixed text.
        assertEquals(AppUtils.INSTANCE.getDecodedMessage(), message);
        assertEquals(AppUtils.INSTANCE.getPlayStoreUrl(), ((TextView) check.findViewById(R.id.tv_app_link)).getText().toString());
    }

    @Test
    public void grantedShowsTheFoldersOfEachTab() throws Exception {
        MediaFixture.create(tmp.getRoot());
        grant();
        MainActivity main = launch();
        // Called directly because launch left the screen finishing; with permission already
        // granted, it goes on to load the folders.
        main.requestStoragePermission();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingView).getVisibility());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Camera", "Movies"), rows(list, R.id.tv_folder_name));
        // Each folder shows its file count: 1 in Camera and 2 in Movies.
        assertEquals(Arrays.asList("1 Media files", "2 Media files"), rows(list, R.id.tv_total_item));

        // Switching to the audio tab lists only the Music folder, turns the audio label white and
        // turns the video label to the accent color.
        main.findViewById(R.id.audioTab).performClick();
        idle();
        list = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Music"), rows(list, R.id.tv_folder_name));
        int white = ContextCompat.getColor(main, R.color.colorWhite);
        assertEquals(white, ((TextView) main.findViewById(R.id.audioLabel)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), ((TextView) main.findViewById(R.id.videoLabel)).getCurrentTextColor());

        // A folder tap opens its files; a long press shows its info.
        main.findViewById(R.id.videoTab).performClick();
        idle();
        list = main.findViewById(R.id.recyclerView);
        // Child 1 is Movies, given the Camera, Movies order above; its Intent carries the type,
        // the full folder path and the folder name.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("type_video", detail.getStringExtra("type"));
        assertEquals(tmp.getRoot() + "/Movies", detail.getStringExtra("folder_path"));
        assertEquals("Movies", detail.getStringExtra("folder_name"));
        assertTrue(list.getChildAt(1).performLongClick());
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Movies", text(info, R.id.tv_folder_name).getText().toString());
        assertEquals("2 Media files", text(info, R.id.tv_count).getText().toString());
        // Only the trailing exact byte count is fixed, 3072 for the two Movies files, so the size
        // text before it can take any format.
        assertTrue(text(info, R.id.tv_size).getText().toString().endsWith("(3072 bytes)"));

        // The search field narrows the folders by name, or shows the empty view.
        EditText search = main.findViewById(R.id.searchInput);
        // "mov" matches Movies regardless of case.
        search.setText("mov");
        // The lambdas need an effectively final variable, and list has been reassigned, so it is
        // copied here.
        RecyclerView filtered = list;
        DetailActivityTest.waitFor(() -> filtered.getAdapter().getItemCount() == 1);
        idle();
        assertEquals(Arrays.asList("Movies"), rows(list, R.id.tv_folder_name));
        search.setText("zzz");
        DetailActivityTest.waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The shown rows change only when the UI thread applies the finished search.
        search.setText("cam");
        // Real time passes without idling the main looper, so the zero-row result must stay until
        // waitFor idles it.
        Thread.sleep(300);
        assertEquals(0, list.getAdapter().getItemCount());
        DetailActivityTest.waitFor(() -> filtered.getAdapter().getItemCount() == 1);
    }

    @Test
    public void deniedShowsRetryThenSettingsWhichAsksAgainOnReturn() {
        MainActivity main = launch();
        main.requestStoragePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 101 is the value onRequestPermissionsResult is called back with below.
        assertEquals(101, request.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // With the rationale still allowed, a denial keeps the list area and hides the denied
        // view, and Retry asks again with the same code.
        main.onRequestPermissionsResult(101, STORAGE, denied);
        assertEquals(View.VISIBLE, main.findViewById(R.id.listContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.deniedContainer).getVisibility());
        main.findViewById(R.id.retryButton).performClick();
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);

        // Denied for good: only the system settings page can grant it.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        main.onRequestPermissionsResult(101, STORAGE, denied);
        assertEquals(View.GONE, main.findViewById(R.id.listContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.deniedContainer).getVisibility());
        main.findViewById(R.id.settingsButton).performClick();
        // Settings is opened for a result, so coming back delivers onActivityResult, simulated
        // below with receiveResult.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zenrafen.ndplayer", settings.getDataString());
        grant();
        // Once access is granted in settings, returning starts the folder load and hides the
        // denied view.
        shadowOf(main).receiveResult(settings, 0, null);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.deniedContainer).getVisibility());
    }

    @Test
    public void rateUsPastTwoHundredStartsAndBothButtonsResetTheCount() {
        grant();
        MainActivity main = launch();
        // Each request raises the count by one: from 200 the first call gives 201 with no dialog,
        // and the second gives 202 and shows it.
        AppSettings.INSTANCE.setRateUsCount(200);
        main.requestStoragePermission();
        assertEquals(201, AppSettings.INSTANCE.getRateUsCount());
        // getLatestDialog is null when no dialog has been created in this test, so both null and
        // not showing count as no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        main.requestStoragePermission();
        Dialog rateUs = ShadowDialog.getLatestDialog();
        assertTrue(rateUs.isShowing());
        assertEquals(202, AppSettings.INSTANCE.getRateUsCount());
        rateUs.findViewById(R.id.btn_negative).performClick();
        assertFalse(rateUs.isShowing());
        // The negative button dismisses the dialog and resets the count to 0.
        assertEquals(0, AppSettings.INSTANCE.getRateUsCount());

        AppSettings.INSTANCE.setRateUsCount(500);
        main.requestStoragePermission();
        // At 500 the dialog shows again; the positive button also resets the count and opens the
        // app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, AppSettings.INSTANCE.getRateUsCount());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.zenrafen.ndplayer", store.getDataString());
    }

    @Test
    public void updateInfoStartsTheFlowOrOffersRestartOrAlerts() throws Exception {
        MainActivity main = launch();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(main);
        // The manager is a private field, so reflection puts the fake in its place before
        // onSuccess uses it.
        Field manager = MainActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(main, fake);

        // Version code 2 with type 0, AppUpdateType.FLEXIBLE, should open the fake's confirmation
        // dialog.
        fake.setUpdateAvailable(2, 0);
        main.onSuccess(info(fake));
        // The fake may show the dialog after onSuccess returns, so this polls for up to about two
        // seconds of real time.
        for (int i = 0; i < 100 && !fake.isConfirmationDialogVisible(); i++) {
            Thread.sleep(20);
        }
        assertTrue(fake.isConfirmationDialogVisible());

        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        // After the fake's download completes, onSuccess is given info in the downloaded state and
        // shows the restart message in the window.
        fake.setUpdateNotAvailable();
        main.onSuccess(info(fake));
        idle();
        assertNotNull(findText(main.getWindow().getDecorView(), "An update has just been downloaded."));

        // The fake is not put into the field, and with type 5 onSuccess shows an alert whose
        // positive button reads the update string.
        FakeAppUpdateManager none = new FakeAppUpdateManager(main);
        none.setUpdateAvailable(2, 5);
        main.onSuccess(info(none));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update), ((TextView) alert.findViewById(R.id.btn_positive)).getText().toString());

        FakeAppUpdateManager immediate = new FakeAppUpdateManager(main);
        manager.set(main, immediate);
        // Type 1, AppUpdateType.IMMEDIATE, with the fake installed, must open the immediate flow.
        immediate.setUpdateAvailable(2, 1);
        main.onSuccess(info(immediate));
        DetailActivityTest.waitFor(immediate::isImmediateFlowVisible);
    }

    private static AppUpdateInfo info(FakeAppUpdateManager fake) {
        return fake.getAppUpdateInfo().getResult();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
