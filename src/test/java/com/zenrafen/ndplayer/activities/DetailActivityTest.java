/*
 * Drives the folder screen through Robolectric the way a user reaches it. A fixture media tree is
 * written into a temporary folder, and the folder-list fragment is hosted in a bare
 * FragmentActivity. A tap on one of its rows yields the Intent that starts DetailActivity. Loading
 * finishes off the main thread, so the helpers alternate idling the paused main looper with short
 * real-time parks until the progress view is gone or another condition holds. Rows are read by
 * creating and binding view holders straight from the adapter, so positions that were never laid
 * out can be checked too. Sort order, grid mode and the last played video are kept in the
 * AppSettings singleton, and the tests show them carrying over to screens built later in the same
 * test.
 */
package com.zenrafen.ndplayer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenrafen.ndplayer.utils.holders.VideoFilterHolder;
import com.zenrafen.ndplayer.utils.holders.VideoListHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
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
 * The folder screen, opened from the folder list: files, sort, list/grid, search, empty view, file
 * options, the tap that plays a file, the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files
     * written or deleted by one test don't reach the next.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();
    /**
     * Root of the fixture tree; tests build paths under it, such as Movies/a.mp4, and the Nowhere
     * folder that is never created.
     */
    private File root;

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so each one starts from the fixture as MediaFixture lays it out.
        root = MediaFixture.create(tempFolder.getRoot());
    }

    /** Taps the folder's row in the folder list (which scans) and starts the screen it asks for. */
    private static DetailActivity open(String folder) {
        RecyclerView folders = folderList();
        // The clock starts near 0 and taps within a second of 0 are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The folder must be among the displayed names, because indexOf returns its position by
        // the row's folder-name text.
        row(folders, texts(folders, R.id.tv_folder_name).indexOf(folder)).performClick();
        // The Intent the row's click started is taken from the application's record of started
        // activities, so the screen gets exactly the extras the folder list sends.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static DetailActivity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible before the wait
        // for its load begins.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Returns only once loading is done, so callers can read rows straight away.
        waitLoaded(activity);
        return activity;
    }

    private static void waitLoaded(DetailActivity activity) {
        // The progress layout turning GONE is taken as the sign that the load has finished and the
        // list is filled.
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten-second wall-clock budget; a condition still false after that fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advancing the paused main looper by 20 ms runs callbacks posted back from other
            // threads, including delayed ones such as a scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Parks about 5 ms of real time, so work on background threads can progress before the
            // condition is checked again.
            LockSupport.parkNanos(5_000_000);
        }
    }

    private static RecyclerView folderList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so the recyclerView exists when the next
        // line looks it up; "type_video" gives the video folders, as the folder-name assertions
        // show.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MediaFragmentFactory.INSTANCE.newInstance("type_video")).commitNow();
        return host.findViewById(R.id.recyclerView);
    }

    private static RecyclerView list(DetailActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type is asked per position, so grid and list rows each get their own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The view is not attached to the list, but clicks on it reach whatever listeners binding
        // set, so performClick acts as a tap at that position.
        return holder.itemView;
    }

    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Counts from the adapter rather than from laid-out children, so every item is read, not
        // only those on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id).getText().toString());
        }
        return texts;
    }

    private static void adFree() {
        // A synchronous commit of the ad_free flag, so a screen opened afterwards already reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putBoolean("ad_free", true).commit();
    }

    @Test
    public void showsTheFolderFilesSortsBySavedChoiceAndUnknownFolderIsEmpty() {
        DetailActivity activity = open("Movies");
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        // The fixture's Movies folder holds a.mp4 and b.mp4, listed here in ascending name order.
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), texts(list(activity), R.id.tv_name));

        activity.findViewById(R.id.iv_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // Choosing Z to A and confirming saves sort type 2, and the list reloads reversed: a.mp4,
        // b.mp4 becomes b.mp4, a.mp4.
        sort.findViewById(R.id.rb_ztoa).performClick();
        sort.findViewById(R.id.btn_positive).performClick();
        assertEquals(2, AppSettings.INSTANCE.getSortType());
        waitLoaded(activity);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), texts(list(activity), R.id.tv_name));
        // A freshly built folder list picks up the same saved order, putting Movies before Camera.
        assertEquals(Arrays.asList("Movies", "Camera"), texts(folderList(), R.id.tv_folder_name));

        // A path with no folder on disk: the screen hides the list and shows the empty view.
        activity = start(new Intent().putExtra("folder_path", new File(root, "Nowhere").getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void gridToggleIsSavedAndCarriesIntoTheNextScreens() {
        DetailActivity activity = open("Movies");
        // The toggle saves grid mode at once, while the layout manager only changes after the
        // reload that follows.
        activity.findViewById(R.id.iv_grid_view).performClick();
        assertTrue(AppSettings.INSTANCE.getIsGridView());
        waitLoaded(activity);
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);

        RecyclerView folders = folderList();
        assertTrue(folders.getLayoutManager() instanceof GridLayoutManager);
        // The folder adapter reports view type 1 for its first row in grid mode and 0 in list
        // mode, as checked after switching back.
        assertEquals(1, folders.getAdapter().getItemViewType(0));
        // A new screen reads the saved setting and opens in grid mode without being toggled.
        DetailActivity next = open("Movies");
        assertTrue(list(next).getLayoutManager() instanceof GridLayoutManager);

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
        EditText input = activity.findViewById(R.id.searchInput);
        // Matching ignores case, so "B" keeps only b.mp4.
        input.setText("B");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("b.mp4"), texts(list, R.id.tv_name));
        // "bz" matches no file, so the count drops to zero and the empty view shows.
        input.setText("bz");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The shown rows change only when the UI thread applies the finished filter.
        input.setText("a");
        // Real time passes here, but the main looper is not idled, so the count has to stay 0
        // until waitFor idles it below.
        LockSupport.parkNanos(300_000_000);
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Cancelling clears the filter, so both files return, the empty view hides and the toolbar
        // comes back.
        activity.findViewById(R.id.iv_search_cancel).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarLayout).getVisibility());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void audioRowWithoutArtShowsThePlaceholder() {
        // Audio files are loaded into the scanner up front, using an activity that was only
        // created and never set up, before the audio screen is opened on the Music folder.
        MediaScanner.instance.loadAudioFiles(Robolectric.buildActivity(FragmentActivity.class).get());
        RecyclerView list = list(start(new Intent().putExtra("type", "type_audio")
                .putExtra("folder_path", new File(root, "Music").getPath())));
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made by hand with view type 0, so its image can be given stale content
        // before binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ImageView art = holder.itemView.findViewById(R.id.iv_video_image);
        // A recycled row still holds the art of the file it showed before.
        art.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        adapter.bindViewHolder(holder, 0);
        // getCreatedFromResId shows that the drawable now comes from the placeholder resource, so
        // binding replaced the leftover 2x2 bitmap.
        assertEquals(R.drawable.placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressOffersShareInfoAndDelete() {
        DetailActivity activity = open("Movies");
        String path = new File(root, "Movies/a.mp4").getPath();

        // The long press opens the file options dialog; Share starts a chooser whose wrapped
        // ACTION_SEND carries the Uri parsed from the plain file path.
        row(list(activity), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Robolectric's retriever opens any path and knows only the metadata given here.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // The row is bound again after the metadata is added; its size text is then the reference
        // for the info dialog.
        View row = row(list(activity), 0);
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        View view = info.getWindow().getDecorView();
        assertTrue(info.isShowing());
        assertEquals("a.mp4", text(view, R.id.tv_folder_name).getText().toString());
        assertEquals(text(row, R.id.tv_size).getText().toString(), text(view, R.id.tv_size).getText().toString());
        // The width and height given above come back joined as "1920x1080".
        assertEquals("1920x1080", text(view, R.id.tv_resolution).getText().toString());

        row(list(activity), 0).performLongClick();
        // Delete asks for confirmation first; the positive button removes the file from disk,
        // drops its row, and takes it out of the shared VideoListHolder list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(new File(path).exists());
        assertEquals(Arrays.asList("b.mp4"), texts(list(activity), R.id.tv_name));
        assertFalse(VideoListHolder.Companion.getInstance().getFiles().stream().anyMatch(f -> path.equals(f.getPath())));
    }

    @Test
    public void tapPlaysTheFileAndIsRememberedByTheFolderScreens() throws IOException {
        // Thirty 10-byte files, c10 to c39. In ascending name order, a.mp4 and b.mp4 take
        // positions 0 and 1 and c10 takes position 2, so position 22 is c30.mp4, as asserted
        // below.
        for (int i = 10; i < 40; i++) {
            Files.write(new File(root, "Movies/c" + i + ".mp4").toPath(), new byte[10]);
        }
        DetailActivity activity = open("Movies");
        row(list(activity), 22).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // Writing the Intent to a Parcel and reading it back runs the same marshalling a real
        // start does, so the MediaFile is checked as a rebuilt copy rather than as the sent
        // object.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent arrived = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt extras need MediaFile's class loader to recreate the parcelable when it is
        // read.
        arrived.setExtrasClassLoader(MediaFile.class.getClassLoader());
        MediaFile model = arrived.getParcelableExtra("model", MediaFile.class);
        // The model that was sent is the one at the same position in VideoFilterHolder's filtered
        // list; its id must be non-null for the comparisons to mean anything.
        MediaFile sent = VideoFilterHolder.Companion.getInstance().getFilteredFiles().get(22);
        assertNotNull(sent.getId());
        assertEquals(Arrays.asList(sent.getId(), "c30.mp4", sent.getPath(), "type_video", "Movies"),
                Arrays.asList(model.getId(), model.getName(), model.getPath(), model.getType(), model.getFolderName()));
        // The tap also stores the id, the file name and the folder name as the last video in
        // AppSettings.
        assertEquals(Arrays.asList(sent.getId(), "c30.mp4", "Movies"), Arrays.asList(AppSettings.INSTANCE.lastVideoId(),
                AppSettings.INSTANCE.getVideoPath(), AppSettings.INSTANCE.getVideoFolderName()));

        RecyclerView folders = folderList();
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        // Only the folder holding the last played video is drawn in the accent color; here that is
        // Movies, at position 1.
        assertEquals(Arrays.asList("Camera", "Movies"), texts(folders, R.id.tv_folder_name));
        assertNotEquals(accent, text(row(folders, 0), R.id.tv_folder_name).getCurrentTextColor());
        assertEquals(accent, text(row(folders, 1), R.id.tv_folder_name).getCurrentTextColor());

        DetailActivity next = open("Movies");
        // A new screen tints the last played row, then scrolls so that it is the first visible
        // item; the scroll lands on a later looper pass, hence the wait.
        assertEquals(accent, text(row(list(next), 22), R.id.tv_name).getCurrentTextColor());
        LinearLayoutManager manager = (LinearLayoutManager) list(next).getLayoutManager();
        waitFor(() -> manager.findFirstVisibleItemPosition() == 22);
    }

    @Test
    public void bannerHoldsTheAdUnlessAdFree() {
        ViewGroup banner = open("Movies").findViewById(R.id.bannerContainer);
        // The ad view is added once the screen has loaded, so the test waits for exactly one child
        // in the container.
        waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        adFree();
        // With ad_free saved, a new screen leaves the banner container empty.
        assertEquals(0, ((ViewGroup) open("Movies").findViewById(R.id.bannerContainer)).getChildCount());
    }
}
