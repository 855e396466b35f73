package com.zenrafen.ndplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.base.model.MediaFile;
import com.facebook.ads.AdView;
import com.zenrafen.ndplayer.MediaFixture;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.exo.PlayerActivity;
import com.zenrafen.ndplayer.utils.MediaScanner;
import com.zenrafen.ndplayer.utils.holders.VideoListHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.player.app.fragments.MediaFragmentFactory;
import media.player.app.settings.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The folder screen: its files, sort, list/grid, search, empty view, file options, the tap that
 * plays a file, and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();
    private File root;

    @Before
    public void setUp() throws IOException {
        root = MediaFixture.create(tempFolder.getRoot());
    }

    private DetailActivity open(String folder) {
        MediaScanner.instance.loadVideoFiles(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        Intent intent = new Intent().putExtra("type", "type_video")
                .putExtra("folder_path", new File(root, folder).getPath()).putExtra("folder_name", folder);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitLoaded(activity);
        return activity;
    }

    private static void waitLoaded(DetailActivity activity) {
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void adFree() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("ad_free", true).commit();
    }

    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static RecyclerView folderList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MediaFragmentFactory.INSTANCE.newInstance("type_video")).commitNow();
        return host.findViewById(R.id.recyclerView);
    }

    private static List<String> folderNames(RecyclerView folders) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(folders, i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheFolderFilesAndSortsBySavedChoice() {
        DetailActivity activity = open("Movies");
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(list(activity)));
        assertEquals(Arrays.asList("Camera", "Movies"), folderNames(folderList()));

        activity.findViewById(R.id.iv_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.rb_ztoa).performClick();
        sort.findViewById(R.id.btn_positive).performClick();
        assertEquals(2, AppSettings.INSTANCE.getSortType());
        waitLoaded(activity);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(list(activity)));
        assertEquals(Arrays.asList("Movies", "Camera"), folderNames(folderList()));
    }

    @Test
    public void gridToggleIsSavedAndCarriesIntoTheNextScreens() {
        DetailActivity activity = open("Movies");
        activity.findViewById(R.id.iv_grid_view).performClick();
        assertTrue(AppSettings.INSTANCE.getIsGridView());
        waitLoaded(activity);
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_grid_view).getVisibility());

        DetailActivity next = open("Movies");
        assertTrue(list(next).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, next.findViewById(R.id.iv_list_view).getVisibility());
        RecyclerView folders = folderList();
        assertTrue(folders.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, folders.getAdapter().getItemViewType(0));

        next.findViewById(R.id.iv_list_view).performClick();
        assertFalse(AppSettings.INSTANCE.getIsGridView());
        waitLoaded(next);
        assertFalse(list(next).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, folderList().getAdapter().getItemViewType(0));
    }

    @Test
    public void searchNarrowsByNameAndCancelRestores() {
        DetailActivity activity = open("Movies");
        RecyclerView list = list(activity);
        View empty = activity.findViewById(R.id.emptyView);
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        EditText input = activity.findViewById(R.id.searchInput);
        input.setText("B");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("b.mp4"), names(list));
        input.setText("bz");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.iv_search_cancel).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarLayout).getVisibility());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void unknownFolderShowsTheEmptyView() {
        DetailActivity activity = open("Nowhere");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void longPressOffersShareInfoAndDelete() {
        DetailActivity activity = open("Movies");
        String path = new File(root, "Movies/a.mp4").getPath();

        row(list(activity), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row(list(activity), 0).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.ll_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info != options && info.isShowing());
        assertEquals("a.mp4", ((TextView) info.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals(path, ((TextView) info.findViewById(R.id.tv_path)).getText().toString());

        row(list(activity), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(new File(path).exists());
        assertEquals(Arrays.asList("b.mp4"), names(list(activity)));
        for (MediaFile file : VideoListHolder.Companion.getInstance().getFiles()) {
            assertFalse(path.equals(file.getPath()));
        }
    }

    @Test
    public void tapPlaysTheFileAndIsRememberedByTheFolderScreens() throws IOException {
        for (int i = 10; i < 40; i++) {
            Files.write(new File(root, "Movies/c" + i + ".mp4").toPath(), new byte[10]);
        }
        // Without a banner: the AdView stand-in, a plain View, takes all the height it is offered.
        adFree();
        DetailActivity activity = open("Movies");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(list(activity), 22).findViewById(R.id.ll_outer).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent arrived = Intent.CREATOR.createFromParcel(parcel);
        arrived.setExtrasClassLoader(MediaFile.class.getClassLoader());
        MediaFile model = arrived.getParcelableExtra("model");
        assertEquals("c30.mp4", model.getName());
        assertEquals(new File(root, "Movies/c30.mp4").getPath(), model.getPath());
        assertEquals("type_video", model.getType());
        assertEquals("Movies", model.getFolderName());
        assertNotNull(model.getId());
        assertEquals(model.getId(), AppSettings.INSTANCE.lastVideoId());
        assertEquals("c30.mp4", AppSettings.INSTANCE.getVideoPath());
        assertEquals("Movies", AppSettings.INSTANCE.getVideoFolderName());

        RecyclerView folders = folderList();
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        assertEquals(Arrays.asList("Camera", "Movies"), folderNames(folders));
        assertFalse(accent == ((TextView) row(folders, 0).findViewById(R.id.tv_folder_name)).getCurrentTextColor());
        assertEquals(accent, ((TextView) row(folders, 1).findViewById(R.id.tv_folder_name)).getCurrentTextColor());

        DetailActivity next = open("Movies");
        assertEquals(accent, ((TextView) row(list(next), 22).findViewById(R.id.tv_name)).getCurrentTextColor());
        LinearLayoutManager manager = (LinearLayoutManager) list(next).getLayoutManager();
        waitFor(() -> manager.findFirstVisibleItemPosition() == 22);
    }

    @Test
    public void bannerHoldsTheAdUnlessAdFree() {
        RelativeLayout banner = open("Movies").findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        adFree();
        assertEquals(0, ((RelativeLayout) open("Movies").findViewById(R.id.bannerContainer)).getChildCount());
    }
}
