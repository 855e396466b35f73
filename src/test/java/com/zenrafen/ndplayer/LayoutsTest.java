/*
 * Guards the link between layouts and the code that reads them. Each row of LAYOUTS pairs a layout
 * with a flat array of ids and view classes; the single test inflates that layout under the app
 * theme and asserts that each id resolves to an instance of its class. A renamed id or a swapped
 * widget type fails here, with the layout and id named, rather than as a null or a
 * ClassCastException when a screen opens. The plain Application in @Config means no app-specific
 * Application class is created for the run.
 */
package com.zenrafen.ndplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.zenrafen.ndplayer.utils.GifImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of the app with the app's theme and finds each view that its code looks
 * up, of the type the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    /**
     * The positive and negative buttons shared by the update, rate-us and delete alerts; one array
     * keeps those three rows checking the same ids.
     */
    private static final Object[] BUTTONS = {R.id.btn_positive, Button.class, R.id.btn_negative, Button.class};
    /**
     * The folder row ids, used for both the list and the grid folder layouts, so either layout can
     * be bound by the same lookups.
     */
    private static final Object[] FOLDER_ROW = {R.id.ll_outer, LinearLayout.class,
            R.id.tv_folder_name, TextView.class, R.id.tv_total_item, TextView.class};
    /**
     * Likewise for file rows: the list and grid item layouts must both carry these four ids with
     * these types.
     */
    private static final Object[] FILE_ROW = {R.id.ll_outer, LinearLayout.class, R.id.iv_video_image, ImageView.class,
            R.id.tv_name, TextView.class, R.id.tv_size, TextView.class, R.id.tv_duration, TextView.class};

    /** Each row: a layout, then pairs of an id and the type its code casts the view to. */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_main, new Object[]{R.id.rootLayout, RelativeLayout.class, R.id.loadingView, View.class,
                    R.id.listContainer, LinearLayout.class, R.id.deniedContainer, LinearLayout.class,
                    R.id.bannerContainer, RelativeLayout.class, R.id.videoTab, LinearLayout.class,
                    R.id.audioTab, LinearLayout.class, R.id.videoIcon, ImageView.class, R.id.audioIcon, ImageView.class,
                    R.id.videoLabel, TextView.class, R.id.audioLabel, TextView.class, R.id.settingsButton, Button.class,
                    R.id.retryButton, Button.class, R.id.container, ViewGroup.class}},
            {R.layout.fragment_media, new Object[]{R.id.searchInput, EditText.class, R.id.recyclerView, RecyclerView.class, R.id.emptyView, LinearLayout.class}},
            {R.layout.activity_detail, new Object[]{R.id.toolbarLayout, RelativeLayout.class, R.id.titleText, TextView.class,
                    R.id.iv_back, ImageView.class, R.id.iv_search, ImageView.class, R.id.iv_sort, ImageView.class,
                    R.id.iv_grid_view, ImageView.class, R.id.iv_list_view, ImageView.class,
                    R.id.extraActionButton, ImageView.class, R.id.viewModeLayout, LinearLayout.class,
                    R.id.searchLayout, RelativeLayout.class, R.id.searchInput, EditText.class,
                    R.id.iv_search_cancel, ImageView.class, R.id.recyclerView, RecyclerView.class,
                    R.id.progressLayout, LinearLayout.class, R.id.emptyView, LinearLayout.class,
                    R.id.emptyGif, GifImageView.class, R.id.bannerContainer, RelativeLayout.class}},
            {R.layout.activity_exo_player, new Object[]{R.id.rootLayout, LinearLayout.class,
                    R.id.playerView, StyledPlayerView.class, R.id.exo_prevv, ImageButton.class,
                    R.id.exo_nextt, ImageButton.class, R.id.exo_reww, ImageButton.class, R.id.exo_ffwdd, ImageButton.class,
                    R.id.exo_subtitle, View.class, R.id.btn_player_tracker, View.class, R.id.btn_aspect_ratio, View.class,
                    R.id.exo_title, TextView.class, R.id.ll_aspect_ratio, LinearLayout.class,
                    R.id.app_aspect_ratio_text, TextView.class, R.id.ll_seek_duration, LinearLayout.class,
                    R.id.tv_duration, TextView.class, R.id.loader, ProgressBar.class, R.id.status_view, TextView.class,
                    R.id.artworkLayout, RelativeLayout.class, R.id.artworkImage, ImageView.class,
                    R.id.bannerContainer, RelativeLayout.class}},
            {R.layout.check123, new Object[]{R.id.tv_message, TextView.class, R.id.tv_app_link, TextView.class}},
            {R.layout.app_update_alert, BUTTONS},
            {R.layout.app_rateus_alert, BUTTONS},
            {R.layout.delete_conformation_alert, BUTTONS},
            {R.layout.folder_option_alert, new Object[]{R.id.iv_cancel, ImageView.class, R.id.ll_rename, LinearLayout.class,
                    R.id.ll_delete, LinearLayout.class, R.id.ll_info, LinearLayout.class, R.id.ll_share, LinearLayout.class}},
            {R.layout.folder_info_alert, new Object[]{R.id.tv_folder_name, TextView.class, R.id.tv_path, TextView.class,
                    R.id.tv_size, TextView.class, R.id.tv_count, TextView.class, R.id.tv_folder_time, TextView.class,
                    R.id.btn_ok, Button.class}},
            {R.layout.file_info_alert, new Object[]{R.id.tv_folder_name, TextView.class, R.id.tv_path, TextView.class,
                    R.id.tv_size, TextView.class, R.id.tv_folder_time, TextView.class, R.id.tv_duration, TextView.class,
                    R.id.tv_resolution, TextView.class, R.id.tv_artist, TextView.class, R.id.tv_album, TextView.class,
                    R.id.tv_genre, TextView.class, R.id.ll_resolution, LinearLayout.class, R.id.ll_artist, LinearLayout.class,
                    R.id.ll_album, LinearLayout.class, R.id.ll_genre, LinearLayout.class, R.id.btn_ok, Button.class}},
            {R.layout.sort_alert_box, new Object[]{R.id.rg_radiogroup, RadioGroup.class, R.id.btn_positive, Button.class,
                    R.id.btn_negative, Button.class, R.id.rb_Default, RadioButton.class, R.id.rb_atoz, RadioButton.class,
                    R.id.rb_ztoa, RadioButton.class}},
            {R.layout.resume_start_alert, new Object[]{R.id.btn_positive, Button.class, R.id.btn_negative, Button.class,
                    R.id.tv_video_name, TextView.class, R.id.ic_cancel, ImageView.class}},
            {R.layout.folder_adapter, FOLDER_ROW},
            {R.layout.folder_adapter_grid_view, FOLDER_ROW},
            {R.layout.item_detail_adapter, FILE_ROW},
            {R.layout.item_detail_adapter_grid_view, FILE_ROW},
            {R.layout.track_selection_dialog, new Object[]{R.id.track_selection_dialog_tab_layout, TabLayout.class,
                    R.id.track_selection_dialog_view_pager, ViewPager.class,
                    R.id.track_selection_dialog_cancel_button, Button.class,
                    R.id.track_selection_dialog_ok_button, Button.class}},
    };

    /**
     * One test walks every row in order and stops at the first failed assertion, so later layouts
     * go unchecked until that one passes.
     */
    @Test
    public void everyLayoutHasTheViewsItsCodeLooksUp() {
        // The theme matters: Material widgets such as TabLayout refuse to inflate without an
        // AppCompat or Material theme, and theme attributes in the layouts resolve only with it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] row : LAYOUTS) {
            // Rows hold ints boxed as Integer inside Object arrays, hence the casts back.
            int layout = (Integer) row[0];
            // The FrameLayout parent lets the root's layout_width and layout_height be read into
            // LayoutParams, while attachToRoot false returns the layout's own root instead of the
            // FrameLayout.
            View root = inflater.inflate(layout, new FrameLayout(context), false);
            Object[] views = (Object[]) row[1];
            // Ids and classes alternate, so i steps by two; an array of odd length would throw at
            // views[i + 1].
            for (int i = 0; i < views.length; i += 2) {
                int id = (Integer) views[i];
                Class<?> type = (Class<?>) views[i + 1];
                // Entry names give messages such as activity_main/rootLayout instead of bare ints.
                String name = context.getResources().getResourceEntryName(layout) + "/"
                        + context.getResources().getResourceEntryName(id);
                // findViewById searches the root and all its descendants depth first; when an id
                // repeats within one layout, only the first view found is checked.
                View view = root.findViewById(id);
                // This runs first, so a missing view fails with its name rather than a
                // NullPointerException in the next assertion.
                assertNotNull(name, view);
                // isInstance accepts subclasses, so View.class only asks that the id exist, and
                // ViewGroup.class that it be a container of any kind. Checks are per layout:
                // rootLayout must be a RelativeLayout in activity_main but a LinearLayout in
                // activity_exo_player.
                assertTrue(name + " is a " + view.getClass().getName(), type.isInstance(view));
            }
        }
    }
}
