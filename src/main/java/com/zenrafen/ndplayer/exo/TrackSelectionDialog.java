/*
 * Builds a tabbed dialog from ExoPlayer's mapped track info. setupTracks creates one
 * TrackPageFragment for each renderer that has a non-empty group of type 1, 2 or 3, and the pager
 * shows these pages in renderer order with a title for each type. Each page seeds a
 * TrackSelectionView from the initial parameters and gets changes back through
 * onTrackSelectionChanged. On OK the positive listener runs first and reads the page state through
 * isTrackEnabled and getTrackOverrides; the dialog then dismisses and calls the dismiss listener.
 * setupTracks must run before the view is created, and the dialog and its pages retain their
 * instances across configuration changes.
 */
package com.zenrafen.ndplayer.exo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.zenrafen.ndplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A dialog for selecting tracks. */
public final class TrackSelectionDialog extends androidx.fragment.app.DialogFragment {

  /**
   * Creates a dialog for the given tracks.
   *
   * @param titleId the resource id of the dialog title
   * @param allowAdaptiveSelections whether adaptive selections are allowed
   * @param allowMultipleOverrides whether multiple overrides are allowed
   * @param onClickListener called when the OK button is clicked
   * @param onDismissListener called when the dialog is dismissed
   * @return the created TrackSelectionDialog
   */
  public static TrackSelectionDialog newInstance(
      int titleId,
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      DefaultTrackSelector.Parameters initialParameters,
      boolean allowAdaptiveSelections,
      boolean allowMultipleOverrides,
      DialogInterface.OnClickListener onClickListener,
      DialogInterface.OnDismissListener onDismissListener) {
    // Configures the dialog right after construction, so the pages and listeners exist before the
    // fragment is ever shown.
    TrackSelectionDialog dialog = new TrackSelectionDialog();
    dialog.setupTracks(
        titleId,
        mappedTrackInfo,
        initialParameters,
        allowAdaptiveSelections,
        allowMultipleOverrides,
        onClickListener,
        onDismissListener);
    return dialog;
  }

  /**
   * Keyed by renderer index. Only renderers whose group has a nonzero length and whose type is 1, 2
   * or 3 get an entry. SparseArray keeps keys ascending, so page order follows renderer index.
   */
  private final SparseArray<TrackPageFragment> tabFragments;
  /**
   * Holds the renderer type of each page, appended in the same ascending renderer order as
   * tabFragments. Position n here matches valueAt(n) there and picks that tab's title.
   */
  private final ArrayList<Integer> trackTypes;

  /**
   * Set only by setupTracks and read in onCreateDialog, so setupTracks has to run first.
   */
  private int titleResId;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnDismissListener dismissListener;

  public TrackSelectionDialog() {
    super();
    tabFragments = new SparseArray<>();
    trackTypes = new ArrayList<>();
    // The pages, types and listeners live only in fields, not in arguments or a saved bundle.
    // Retaining the instance is what keeps them across activity recreation.
    setRetainInstance(true);
  }

  /**
   * Creates TrackSelectionDialog for provided TrackSelector
   *
   * @param trackSelector - Selector for tracks.
   * @param onDismissListener - Listener when dialog will dismiss outside.
   */
  public static TrackSelectionDialog createForTrackSelector(
      final DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    // The selector has no mapped info until it has made a selection, and the assertion fails on
    // null, so callers can check isTrackSelectionAvailable first.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    com.google.android.exoplayer2.util.Assertions.checkNotNull(mappedTrackInfo);
    final TrackSelectionDialog dialog = new TrackSelectionDialog();
    // The parameters are captured once here and the OK handler builds on this snapshot, so any
    // parameter changes made after the dialog opens are replaced when OK is pressed.
    final DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();

    dialog.setupTracks(
        R.string.track_selection_title,
        mappedTrackInfo,
        parameters,
        /* allowAdaptiveSelections =*/ true,
        /* allowMultipleOverrides= */ false,
        (dialog1, which) -> {
          // For every renderer, existing overrides are cleared and the disabled flag is rewritten
          // from its page. Renderers without a page get false and an empty list, so they end up
          // enabled with no override.
          DefaultTrackSelector.ParametersBuilder parametersBuilder = parameters.buildUpon();
          for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            parametersBuilder.clearSelectionOverrides(i);
            // The page's trackEnabled flag started from getRendererDisabled and is later set from
            // the view's isDisabled value; this call writes it back as the renderer's disabled
            // state.
            parametersBuilder.setRendererDisabled(i, dialog.isTrackEnabled(i));
            List<DefaultTrackSelector.SelectionOverride> overrides = dialog.getTrackOverrides(i);
            if (!overrides.isEmpty()) {
              // Only the first override is applied; any further entries in the list are ignored.
              parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
            }
          }
          trackSelector.setParameters(parametersBuilder);
        },
        onDismissListener);
    return dialog;
  }

  /** Returns the human-readable {@link String} for a given track type. */
  private static String getTrackTypeTitle(Resources resources, int trackType) {
    // Maps type 2 to the video title, 1 to audio and 3 to text. Any other type throws, and
    // setupTracks only records types that passed isTrackTypeSupported.
    switch (trackType) {
      case 2:
        return resources.getString(R.string.exo_track_selection_title_video);
      case 1:
        return resources.getString(R.string.exo_track_selection_title_audio);
      case 3:
        return resources.getString(R.string.exo_track_selection_title_text);
      default:
        throw new IllegalArgumentException();
    }
  }

  private void setupTracks(
      int titleId,
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      DefaultTrackSelector.Parameters initialParameters,
      boolean allowAdaptiveSelections,
      boolean allowMultipleOverrides,
      DialogInterface.OnClickListener onClickListener,
      DialogInterface.OnDismissListener onDismissListener) {
    this.titleResId = titleId;
    this.positiveListener = onClickListener;
    this.dismissListener = onDismissListener;

    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      // Empty groups and other types are skipped. The page count can be lower than
      // getRendererCount(), and may be zero.
      if (!isTrackGroupSupported(mappedTrackInfo, i)) continue;

      int trackType = mappedTrackInfo.getRendererType(i);
      TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(i);

      TrackPageFragment fragment = new TrackPageFragment();
      // Each page starts from the parameters' disabled flag and the override for this renderer's
      // groups; a null override becomes an empty list in configure.
      fragment.configure(
          mappedTrackInfo,
          i,
          initialParameters.getRendererDisabled(i),
          initialParameters.getSelectionOverride(i, trackGroup),
          allowAdaptiveSelections,
          allowMultipleOverrides);
      // Example: renderers 0 video, 1 audio, 2 of another type and 3 text give keys 0, 1 and 3,
      // trackTypes [2, 1, 3], and three pages.
      tabFragments.put(i, fragment);
      trackTypes.add(trackType);
    }
  }

  private void onCancelClick(View v) {
    // Dismisses without calling the positive listener, so no parameters change; the dismiss
    // listener still runs through onDismiss.
    dismiss();
  }

  private void onOkClick(View v) {
    DialogInterface dialogInterface = getDialog();
    // The listener runs before dismiss(), while the pages still hold their selections.
    positiveListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  private static boolean isTrackGroupSupported(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    // A renderer qualifies only when its group's length is nonzero and its type is 1, 2 or 3.
    return mappedTrackInfo.getTrackGroups(rendererIndex).length != 0 && isTrackTypeSupported(mappedTrackInfo.getRendererType(rendererIndex));
  }

  // Only track types 1 (audio), 2 (video) and 3 (text) get a tab.
  private static boolean isTrackTypeSupported(int trackType) {
    return trackType == 2
        || trackType == 1
        || trackType == 3;
  }

  /**
   * Returns false while the selector has no mapped info. When it returns true,
   * createForTrackSelector's null check passes and the dialog has at least one page.
   */
  public static boolean isTrackSelectionAvailable(DefaultTrackSelector trackSelector) {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    return mappedTrackInfo != null && hasSupportedTracks(mappedTrackInfo);
  }

  /**
   * True when at least one renderer would get a page. False when getRendererCount() is 0.
   */
  public static boolean hasSupportedTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    // Stops at the first renderer that would get a page.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isTrackGroupSupported(mappedTrackInfo, i)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Only the theme and title are set here; the content comes from onCreateView, which a
    // DialogFragment places into the dialog it creates.
    androidx.appcompat.app.AppCompatDialog alertDialog =
      new androidx.appcompat.app.AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    alertDialog.setTitle(titleResId);
    return alertDialog;
  }

  public boolean isTrackEnabled(int rendererIndex) {
    TrackPageFragment fragment = tabFragments.get(rendererIndex);
    // Returns false when the renderer has no page. Otherwise it returns the page's stored flag, as
    // last set by configure or onTrackSelectionChanged.
    return fragment != null && fragment.trackEnabled;
  }

  /**
   * Returns the list of track selection overrides for the specified tab. If track selection is not
   * supported then an empty list is returned.
   */
  public List<DefaultTrackSelector.SelectionOverride> getTrackOverrides(int rendererIndex) {
    TrackPageFragment fragment = tabFragments.get(rendererIndex);
    // Returns the page's own list field, as stored by configure or by the view's last callback.
    return fragment == null ? Collections.emptyList() : fragment.trackOverrides;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs after OK, after cancel and after an outside dismissal. dismissListener is set only by
    // setupTracks.
    dismissListener.onDismiss(dialog);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout = view.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = view.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = view.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = view.findViewById(R.id.track_selection_dialog_ok_button);

    // The child fragment manager hosts the pages inside this dialog fragment's view.
    TrackPagerAdapter pagerAdapter = new TrackPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Tabs show only with two or more pages. With one page, or with none and an empty pager, they
    // are hidden.
    tabLayout.setVisibility(tabFragments.size() > 1  ? View.VISIBLE : View.GONE);

    cancelButton.setOnClickListener(v -> onCancelClick(v));
    okButton.setOnClickListener(v -> onOkClick(v));
    return view;
  }

  private final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fragmentManager) {
      // Only the visible page is resumed; the other pages are held at started.
      super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
      return tabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Position n uses trackTypes.get(n), which lines up with valueAt(n) in getItem.
      return TrackSelectionDialog.getTrackTypeTitle(TrackSelectionDialog.this.getResources(), trackTypes.get(position));
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the page built in setupTracks instead of creating one. The adapter asks for a page
      // only when no fragment for that position is already attached.
      return tabFragments.valueAt(position);
    }

  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackPageFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {

    /**
     * Set through configure before the page's view is created. onCreateView passes it to the
     * selection view.
     */
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private int rendererIndex;
    private boolean allowAdaptiveSelection;
    private boolean allowMultipleOverrides;

    /* package */ boolean trackEnabled;
    /* package */ List<DefaultTrackSelector.SelectionOverride> trackOverrides;

    public TrackPageFragment() {
      super();
      setRetainInstance(true);
    }

    public void configure(
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
        int rendererIndex,
        boolean trackEnabled,
        DefaultTrackSelector.SelectionOverride override,
        boolean allowAdaptiveSelection,
        boolean allowMultipleOverrides) {
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;
      this.trackEnabled = trackEnabled;
      // A single override becomes an immutable one-element list, and null becomes an empty list.
      // Later callbacks replace this list as a whole.
      this.trackOverrides = override == null ? Collections.emptyList() : Collections.singletonList(override);
      this.allowAdaptiveSelection = allowAdaptiveSelection;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
      // Stores the view's latest state so it survives the view being destroyed. isDisabled goes
      // into trackEnabled, which the OK handler passes to setRendererDisabled.
      trackEnabled = isDisabled;
      trackOverrides = overrides;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView selectionView = view.findViewById(R.id.exo_track_selection_view);
      // With the disable option shown, the user can switch this renderer off from the page.
      selectionView.setShowDisableOption(true);
      selectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      selectionView.setAllowAdaptiveSelections(allowAdaptiveSelection);
      // Seeded from the stored fields, so a view recreated after paging away shows the last
      // reported choice. Passing this as the listener routes every change into
      // onTrackSelectionChanged.
      selectionView.init(
          mappedTrackInfo,
          rendererIndex,
          trackEnabled,
          trackOverrides,
          null,
          this);
      return view;
    }
  }
}
