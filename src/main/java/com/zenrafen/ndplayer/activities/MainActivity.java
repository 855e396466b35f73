/*
 * Main screen that gates startup on an integrity check, runs the storage permission request, and
 * then shows a video or audio list whose choice lives in ValueHolder (0 video, 1 audio).
 * showContent and the tab listeners go through updateTabs, which swaps the matching fragment into
 * R.id.container and recolors the tabs. Each resume asks AppUpdateManager for update info, which
 * arrives in onSuccess and may start an update flow on a background thread or offer a restart.
 * Views are found through findCachedView, so setContentView must run before any of this.
 */
package com.zenrafen.ndplayer.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.google.android.material.snackbar.Snackbar;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.utils.AlertDialogs;
import com.zenrafen.ndplayer.utils.AppUtils;
import com.zenrafen.ndplayer.utils.Check123;
import com.zenrafen.ndplayer.utils.ValueHolder;
import com.zenrafen.ndplayer.utils.ViewFocusListener;

import kotlin.Unit;

import java.util.HashMap;

import app.player.core.PlayerViewIds;
import media.player.app.fragments.MediaFragmentFactory;
import media.player.app.settings.AppSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main screen: video and audio tabs, the storage permission flow, and update info delivered to
 * onSuccess().
 */
public final class MainActivity extends BaseActivity implements OnSuccessListener<AppUpdateInfo> {
    /**
     * Passed, together with this activity, to startUpdateFlowForResult.
     */
    private final int updateRequestCode = 1991;
    /**
     * Null until the last step of onCreate; onResume and the restart action both check it.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Created on first lookup; maps a view id to its view.
     */
    private HashMap viewCache;
    /**
     * Registered while the activity is created, as AndroidX requires; the settings button
     * launches it.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Any return from the settings screen, whatever its result code, checks the storage
        // permission again.
        @Override
        public final void onActivityResult(@NotNull ActivityResult result) {
            MainActivity.this.requestStoragePermission();
        }
    });

    // Starts or resumes the update flow, or offers a restart once an update is downloaded.
    @Override
    public void onSuccess(@NotNull AppUpdateInfo appUpdateInfo) {
        int updateType;
        // An updateAvailability() of 3 always continues with update type 1. Otherwise, an
        // installStatus() of 11 shows the restart snackbar and any updateAvailability() other than
        // 2 stops here. Type 0 is used only when isUpdateTypeAllowed(1) or isUpdateTypeAllowed(0)
        // holds, or type 1 if only 1 is allowed; otherwise an alert is shown and no flow starts.
        if (appUpdateInfo.updateAvailability() != 3) {
            // Checked before availability 2 is tested, so a downloaded update offers a restart
            // even when no further update is available.
            if (appUpdateInfo.installStatus() == 11) {
                showUpdateSnackbar();
                return;
            }
            if (appUpdateInfo.updateAvailability() != 2) {
                return;
            }

            if (appUpdateInfo.isUpdateTypeAllowed(1) || appUpdateInfo.isUpdateTypeAllowed(0)) {
                updateType = appUpdateInfo.isUpdateTypeAllowed(0) ? 0 : 1;
            } else {
                AlertDialogs.showAppUpdateAlert(this);
                return;
            }
        } else {
            updateType = 1;
        }

        // The flow runs on a new thread; see startUpdateFlow.
        startUpdateFlow(appUpdateInfo, updateType);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setupListeners, whose casts dereference the tab views without null
        // checks and would throw if the layout lacked them.
        this.setContentView(R.layout.activity_main);
        this.setupListeners();

        // Fixed at "released", so the first test is always false and verifyAppIntegrity alone
        // decides.
        String mode = "released"; // Application Mode
        if (mode.equals("developers") || AppUtils.INSTANCE.verifyAppIntegrity()) {
            this.requestStoragePermission();
        } else {
            // On failure Check123 is started and this activity is finished, so it does not stay in
            // the back stack; the update manager below is still created.
            Intent intent = new Intent(this, Check123.class);
            this.startActivity(intent);
            this.finish();
        }

        // Created after the permission request but before onResume, which is its first reader.
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code that requestStoragePermission passes.
        if (requestCode == 101) {
            // Only the first result is read, which is WRITE_EXTERNAL_STORAGE given the order of
            // the request array; 0 means granted. Example: grantResults {0, -1} shows content.
            if (!(grantResults.length == 0) && grantResults[0] == 0) {
                this.showContent();
            } else if (Build.VERSION.SDK_INT >= 23 && !(permissions.length == 0) && !this.shouldShowRequestPermissionRationale(permissions[0])) {
                View loadingView = this.findCachedView(PlayerViewIds.loadingView);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                LinearLayout listContainer = (LinearLayout) this.findCachedView(PlayerViewIds.listContainer);
                if (listContainer != null) {
                    listContainer.setVisibility(View.GONE);
                }

                LinearLayout deniedContainer = (LinearLayout) this.findCachedView(PlayerViewIds.deniedContainer);
                if (deniedContainer != null) {
                    deniedContainer.setVisibility(View.VISIBLE);
                }

                RelativeLayout bannerContainer = (RelativeLayout) this.findCachedView(PlayerViewIds.bannerContainer);
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Also reached below API 23, and whenever a rationale would still be shown.
                this.showPermissionDenied();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a listener is added to each new task and onSuccess can fire
        // once per resume.
        if (this.appUpdateManager != null) {
            Task<AppUpdateInfo> task = this.appUpdateManager.getAppUpdateInfo();
            if (task != null) {
                task.addOnSuccessListener(this);
            }
        }

    }

    private final void selectAudioTab() {
        // Stores 1 even though updateTabs calls this only when the value is already 1.
        ValueHolder.instance.setValue(1);
        ImageView audioIcon = (ImageView) this.findCachedView(PlayerViewIds.audioIcon);
        if (audioIcon != null) {
            audioIcon.setImageResource(R.drawable.ic_audio_selected);
        }

        ImageView videoIcon = (ImageView) this.findCachedView(PlayerViewIds.videoIcon);
        if (videoIcon != null) {
            videoIcon.setImageResource(R.drawable.ic_video_unselected);
        }

        // The factory receives "type_audio"; selectVideoTab passes "type_video".
        this.replaceFragment(MediaFragmentFactory.INSTANCE.newInstance("type_audio"));
    }

    private final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom animations must be set before replace for them to apply to it.
        transaction.setCustomAnimations(R.anim.slide_to_right, R.anim.slide_from_right);
        transaction.replace(R.id.container, fragment);
        // commit schedules the change rather than running it at once.
        transaction.commit();
    }

    /**
     * updateTabs passes exactly one true, so one tab gets the selected icon, white label and solid
     * background while the other gets the unselected set and accent label.
     */
    private final void updateTabColors(boolean isVideo, boolean isAudio) {
        ImageView videoIcon = (ImageView) this.findCachedView(PlayerViewIds.videoIcon);
        if (videoIcon != null) {
            videoIcon.setImageDrawable(ContextCompat.getDrawable(this, isVideo ? R.drawable.ic_video_selected : R.drawable.ic_video_unselected));
        }

        ImageView audioIcon = (ImageView) this.findCachedView(PlayerViewIds.audioIcon);
        if (audioIcon != null) {
            audioIcon.setImageDrawable(ContextCompat.getDrawable(this, isAudio ? R.drawable.ic_audio_selected : R.drawable.ic_audio_unselected));
        }

        TextView audioLabel = (TextView) this.findCachedView(PlayerViewIds.audioLabel);
        if (audioLabel != null) {
            audioLabel.setTextColor(isAudio ? ContextCompat.getColor(this, R.color.colorWhite) : ContextCompat.getColor(this, R.color.colorAccent));
        }

        TextView videoLabel = (TextView) this.findCachedView(PlayerViewIds.videoLabel);
        if (videoLabel != null) {
            videoLabel.setTextColor(isVideo ? ContextCompat.getColor(this, R.color.colorWhite) : ContextCompat.getColor(this, R.color.colorAccent));
        }

        LinearLayout videoTab = (LinearLayout) this.findCachedView(PlayerViewIds.videoTab);
        if (videoTab != null) {
            videoTab.setBackground(ContextCompat.getDrawable(this, isVideo ? R.drawable.shape_drawer_left_sold : R.drawable.shape_drawer_left));
        }

        LinearLayout audioTab = (LinearLayout) this.findCachedView(PlayerViewIds.audioTab);
        if (audioTab != null) {
            audioTab.setBackground(ContextCompat.getDrawable(this, isAudio ? R.drawable.shape_drawer_right_sold : R.drawable.shape_drawer_right));
        }

    }

    /**
     * Hides the list and denied containers and the banner, shows the loading view, then loads the
     * stored tab.
     */
    private final void showContent() {

        LinearLayout listContainer = (LinearLayout) this.findCachedView(PlayerViewIds.listContainer);
        if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        }

        LinearLayout deniedContainer = (LinearLayout) this.findCachedView(PlayerViewIds.deniedContainer);
        if (deniedContainer != null) {
            deniedContainer.setVisibility(View.GONE);
        }

        View loadingView = this.findCachedView(PlayerViewIds.loadingView);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        RelativeLayout bannerContainer = (RelativeLayout) this.findCachedView(PlayerViewIds.bannerContainer);
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }

        // Counts app starts and asks for a rating once past 200.
        AppSettings settings = AppSettings.INSTANCE;
        // Example: a stored count of 200 shows nothing and saves 201; from then on every call
        // shows the dialog, since the count keeps rising. Calls come from each granted permission
        // check, not only from app starts.
        int count = settings.getRateUsCount();
        if (count > 200) {
            AlertDialogs.showRateUs(this);
        }
        settings.setRateUsCount(count + 1);
        // Loads the fragment for the tab stored in ValueHolder.
        this.updateTabs();
    }

    private final void setupListeners() {
        ImageView audioIcon = (ImageView) this.findCachedView(PlayerViewIds.audioIcon);
        if (audioIcon != null) {
            // The listener is given the same icon view it is attached to.
            audioIcon.setOnFocusChangeListener(new ViewFocusListener((ImageView) this.findCachedView(PlayerViewIds.audioIcon)));
        }

        ImageView videoIcon = (ImageView) this.findCachedView(PlayerViewIds.videoIcon);
        if (videoIcon != null) {
            videoIcon.setOnFocusChangeListener(new ViewFocusListener((ImageView) this.findCachedView(PlayerViewIds.videoIcon)));
        }

        ((LinearLayout) this.findCachedView(PlayerViewIds.videoTab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ValueHolder.instance.setValue(0);
                MainActivity.this.updateTabs();
            }
        });
        ((LinearLayout) this.findCachedView(PlayerViewIds.audioTab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ValueHolder.instance.setValue(1);
                MainActivity.this.updateTabs();
            }
        });
        Button settingsButton = (Button) this.findCachedView(PlayerViewIds.settingsButton);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // Opens this app's details page in system settings; on return,
                        // settingsLauncher checks the permission again.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        MainActivity.this.settingsLauncher.launch(intent);
                        // The toast follows the launch; a failure in either is only logged.
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.grant_the_permission), 1).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        Button retryButton = (Button) this.findCachedView(PlayerViewIds.retryButton);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Asks for the permission again, or shows content if it was granted in the
                    // meantime.
                    MainActivity.this.requestStoragePermission();
                }
            });
        }

    }

    private final void showUpdateSnackbar() {
        // Requires rootLayout to be a RelativeLayout, or the cast throws.
        Snackbar snackbar = Snackbar.make((RelativeLayout) this.findCachedView(PlayerViewIds.rootLayout), "An update has just been downloaded.", -2);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppUpdateManager manager = MainActivity.this.appUpdateManager;
                if (manager != null) {
                    // Asks Play Core to finish installing the downloaded update, which restarts
                    // the app.
                    manager.completeUpdate();
                }

            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();
    }

    private final void updateTabs() {
        // Any value other than 0 or 1 leaves the screen unchanged.
        switch (ValueHolder.instance.getValue()) {
            case 0:
                this.selectVideoTab();
                this.updateTabColors(true, false);
                break;
            case 1:
                this.selectAudioTab();
                this.updateTabColors(false, true);
        }

    }

    /**
     * Unlike the no-rationale branch, this shows the list container and hides the denied one.
     */
    private final void showPermissionDenied() {
        RelativeLayout bannerContainer = (RelativeLayout) this.findCachedView(PlayerViewIds.bannerContainer);
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }

        View loadingView = this.findCachedView(PlayerViewIds.loadingView);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        LinearLayout deniedContainer = (LinearLayout) this.findCachedView(PlayerViewIds.deniedContainer);
        if (deniedContainer != null) {
            deniedContainer.setVisibility(View.GONE);
        }

        LinearLayout listContainer = (LinearLayout) this.findCachedView(PlayerViewIds.listContainer);
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }

    }

    private final void startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AppUpdateManager manager = MainActivity.this.appUpdateManager;
                    if (manager != null) {
                        // The flow's result is tied to this activity through updateRequestCode.
                        manager.startUpdateFlowForResult(appUpdateInfo, updateType, MainActivity.this, MainActivity.this.updateRequestCode);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    private final void selectVideoTab() {
        // Mirror of selectAudioTab, with value 0 and the video icon selected.
        ValueHolder.instance.setValue(0);
        ImageView audioIcon = (ImageView) this.findCachedView(PlayerViewIds.audioIcon);
        if (audioIcon != null) {
            audioIcon.setImageResource(R.drawable.ic_audio_unselected);
        }

        ImageView videoIcon = (ImageView) this.findCachedView(PlayerViewIds.videoIcon);
        if (videoIcon != null) {
            videoIcon.setImageResource(R.drawable.ic_video_selected);
        }

        this.replaceFragment(MediaFragmentFactory.INSTANCE.newInstance("type_video"));
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A null lookup is stored too, but get returns null for it, so a missing view is searched
        // for again on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public final Unit requestStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked (0 means granted), though both storage permissions
        // are requested; below API 23, or when it is granted, content is shown at once.
        if (Build.VERSION.SDK_INT >= 23 && this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
            View loadingView = this.findCachedView(PlayerViewIds.loadingView);
            if (loadingView != null) {
                // Hides the loading view while the system dialog is pending; the answer arrives in
                // onRequestPermissionsResult.
                loadingView.setVisibility(View.GONE);
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 101);
        } else {
            this.showContent();
        }

        return Unit.INSTANCE;
    }
}
