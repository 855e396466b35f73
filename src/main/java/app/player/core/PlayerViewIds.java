/*
 * Gives the screens' views fixed Java names over the generated R.id values. Each constant is
 * copied straight from R.id, so it holds the same int and needs no lookup at runtime. Several
 * names differ from the resource names they stand for.
 */
package app.player.core;

import com.zenrafen.ndplayer.R;

/**
 * The view ids that the screens look up by name. Each is the R.id of that view, so a click
 * handler may compare either with View.getId().
 */
public final class PlayerViewIds {
    // Main screen
    public static final int rootLayout = R.id.rootLayout;
    public static final int loadingView = R.id.loadingView;
    public static final int listContainer = R.id.listContainer;
    public static final int deniedContainer = R.id.deniedContainer;
    /**
     * bannerContainer is one id in the main, detail and player layouts, so this one constant
     * serves all three.
     */
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int videoTab = R.id.videoTab;
    public static final int audioTab = R.id.audioTab;
    public static final int videoIcon = R.id.videoIcon;
    public static final int audioIcon = R.id.audioIcon;
    public static final int videoLabel = R.id.videoLabel;
    public static final int audioLabel = R.id.audioLabel;
    public static final int settingsButton = R.id.settingsButton;
    public static final int retryButton = R.id.retryButton;

    // Folder detail screen
    public static final int toolbarLayout = R.id.toolbarLayout;
    public static final int titleText = R.id.titleText;
    /**
     * backButton is iv_back in the layout; the layouts must keep that resource name for the lookup
     * to find the view.
     */
    public static final int backButton = R.id.iv_back;
    public static final int searchButton = R.id.iv_search;
    public static final int sortButton = R.id.iv_sort;
    public static final int gridViewButton = R.id.iv_grid_view;
    public static final int listViewButton = R.id.iv_list_view;
    public static final int extraActionButton = R.id.extraActionButton;
    public static final int viewModeLayout = R.id.viewModeLayout;
    public static final int searchLayout = R.id.searchLayout;
    public static final int searchInput = R.id.searchInput;
    public static final int searchCancelButton = R.id.iv_search_cancel;
    public static final int recyclerView = R.id.recyclerView;
    public static final int progressLayout = R.id.progressLayout;
    public static final int emptyView = R.id.emptyView;
    public static final int emptyGif = R.id.emptyGif;

    // Player screen
    public static final int artworkLayout = R.id.artworkLayout;
    public static final int artworkImage = R.id.artworkImage;
    public static final int bufferingProgress = R.id.loader;
    public static final int timerText = R.id.status_view;
    /**
     * An R.id value is shared by every layout that uses that name, so seekText equals the
     * tv_duration id of the file rows and the file info dialog; comparing ids can't tell those
     * views apart.
     */
    public static final int seekText = R.id.tv_duration;
    public static final int seekOverlay = R.id.ll_seek_duration;

    // Check screen
    public static final int tv_message = R.id.tv_message;
    public static final int tv_app_link = R.id.tv_app_link;

    /**
     * The private constructor keeps the class a holder of constants that nothing creates.
     */
    private PlayerViewIds() {
    }
}
