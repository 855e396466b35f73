/*
 * Builds and shows the app's modal pop-ups, one static method per dialog, all following the same
 * sequence: create a Dialog, give its window the bottom-to-top animation style, drop the title
 * bar, inflate a layout, ignore touches outside it, wire its buttons, make the window background
 * transparent and show it. Choices made inside a dialog leave it through the callback passed in,
 * or, for the update and rate-us prompts, through AppUtils and AppSettings. The dialogs share no
 * state: each call builds a fresh Dialog that only its own listeners dismiss. Every method that
 * takes a nullable Context returns without showing anything when it is null.
 */
package com.zenrafen.ndplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrafen.ndplayer.R;

import media.player.app.settings.AppSettings;
import app.player.base.callback.DeleteConfirmCallBack;
import app.player.base.callback.FileOptionCallBack;
import app.player.base.callback.ResumeCallBack;
import app.player.base.callback.SortingCallBack;
import app.player.base.model.Folder;
import app.player.base.model.MediaFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static dialog builders and no fields.
 */
public final class AlertDialogs {

    /**
     * Shows a two-button prompt. The positive button is relabelled with the update string, calls
     * AppUtils.openPlayStore and then closes the dialog. The negative button is relabelled with
     * the later string and only closes it.
     */
    public static final  void showAppUpdateAlert(@NotNull Context context) {
        final  Dialog updateAlert = new Dialog(context);
        Window it = updateAlert
                .getWindow();
        if (it != null) {
            // The animation style is written straight into the window's attributes before the
            // dialog is shown, so it applies to both the enter and the exit of the first display.
            WindowManager.LayoutParams lp = updateAlert
                    .getWindow().getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        updateAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateAlert.setContentView(R.layout.app_update_alert);
        // Only the buttons close the dialog and a touch outside it is ignored. The back key can
        // still cancel it, because setCancelable is left at its default.
        updateAlert.setCanceledOnTouchOutside(false);
        if (updateAlert
                .getWindow() != null) {

            // Views are looked up only after setContentView, because findViewById searches the
            // layout that call inflated.
            final Button btnPositive = updateAlert
                    .findViewById(R.id.btn_positive);
            if (btnPositive != null) {
                btnPositive
                        .setText(context.getString(R.string.update));
            }

            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The store call runs before dismiss. If it throws, the dialog stays open.
                    AppUtils.INSTANCE.openPlayStore(
                            context);
                    updateAlert.dismiss();
                }
            });

            final Button btnNegative = updateAlert
                    .findViewById(R.id.btn_negative);
            btnNegative.setText(context.getString(R.string.later));
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    updateAlert.dismiss();
                }
            });

            // Each button gets its own ButtonFocusListener, bound to that button and to the
            // context.
            btnPositive.setOnFocusChangeListener(
                    new ButtonFocusListener(btnPositive, context));
            btnNegative.setOnFocusChangeListener(
                    new ButtonFocusListener(btnNegative, context));
            Window window = updateAlert
                    .getWindow();
            if (window != null) {
                // A ColorDrawable with colour 0 is fully transparent, so the default dialog frame
                // disappears and only the layout's own background shows.
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window.setBackgroundDrawable(colorDrawable);
            }
            updateAlert.show();
        }
    }

    /**
     * Same prompt layout flow as showAppUpdateAlert. Here both buttons reset the rate-us count in
     * AppSettings to 0 before closing, so the stored count starts over whichever button is tapped.
     * Only the positive button also calls AppUtils.openPlayStore.
     */
    public static final  void showRateUs(@NotNull Context context) {
        final Dialog rateUs = new Dialog(context);
        Window it = rateUs
                .getWindow();
        if (it != null) {
            WindowManager.LayoutParams lp = rateUs
                    .getWindow().getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        rateUs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateUs.setContentView(R.layout.app_rateus_alert);
        rateUs.setCanceledOnTouchOutside(false);
        if (rateUs
                .getWindow() != null) {

            final Button btnPositive = rateUs
                    .findViewById(R.id.btn_positive);
            if (btnPositive != null) {
                btnPositive
                        .setText(context.getString(R.string.ok));
            }

            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The reset comes first, so the count is saved as 0 even if the store call
                    // that follows throws.
                    AppSettings.INSTANCE.setRateUsCount(0);
                    AppUtils.INSTANCE.openPlayStore(
                            context);
                    rateUs.dismiss();
                }
            });

            final Button btnNegative = rateUs
                    .findViewById(R.id.btn_negative);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AppSettings.INSTANCE
                            .setRateUsCount(0);
                    rateUs.dismiss();
                }
            });

            btnPositive.setOnFocusChangeListener(
                    new ButtonFocusListener(btnPositive, context));
            btnNegative.setOnFocusChangeListener(
                    new ButtonFocusListener(btnNegative, context));
            Window window = rateUs.getWindow();
            if (window != null) {
                ColorDrawable color = new ColorDrawable(0);
                window.setBackgroundDrawable(color);
            }
            rateUs.show();
        }
    }

    /**
     * Shows the option sheet for one media file. The tapped option is forwarded to callBack with
     * modele, and delete also passes position so the caller can tell which row it came from.
     * Cancel closes the sheet without any callback.
     */
    public static final  void showFileOptions(@Nullable Context context, @NotNull final MediaFile modele, int position, @NotNull final FileOptionCallBack callBack) {
        if (context == null) {
            return;
        }
        final Dialog alertDialog = new Dialog(context);
        final Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams lp = alertDialog.getWindow()
                    .getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }

        }
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.folder_option_alert);
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            ImageView ivCancel = alertDialog.findViewById(R.id.iv_cancel);
            final LinearLayout renameLayout = alertDialog.findViewById(R.id.ll_rename);
            LinearLayout deleteLayout = alertDialog.findViewById(R.id.ll_delete);
            LinearLayout infoLayout = alertDialog.findViewById(R.id.ll_info);
            LinearLayout shareLayout = alertDialog.findViewById(R.id.ll_share);

            // The rename row is hidden, which leaves cancel, delete, info and share as the visible
            // options.
            renameLayout.setVisibility(View.GONE);

            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                }
            });
            renameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    callBack.onOpen(modele);
                    alertDialog.dismiss();
                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Delete, info and share dismiss before calling back, so this sheet is already
                    // closing when the callback runs.
                    alertDialog.dismiss();
                    callBack.onDelete(modele, position);
                }
            });
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                    callBack.onFileInfo(modele);
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                    callBack.onShare(modele);
                }
            });

            // Only the cancel icon gets a focus listener. The option rows get none.
            ivCancel.setOnFocusChangeListener(new ViewFocusListener(ivCancel));
            Window window1 = alertDialog.getWindow();
            if (window1 != null) {
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window1.setBackgroundDrawable(colorDrawable);
            }
            alertDialog.show();
        }
    }

    /**
     * Fills a read-only info dialog from a Folder: its name, path, media count, total size and
     * modified date. A single OK button closes it.
     */
    public static final  void showFolderInfo(@Nullable Context context, @NotNull final Folder model) {
        if (context == null) {
            return;
        }
        final Dialog alertDialog = new Dialog(context);
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = alertDialog.getWindow()
                    .getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.folder_info_alert);
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            TextView tvFolderName = alertDialog.findViewById(R.id.tv_folder_name);
            TextView tvPath = alertDialog.findViewById(R.id.tv_path);
            TextView tvSize = alertDialog.findViewById(R.id.tv_size);
            TextView tvFolderCount = alertDialog.findViewById(R.id.tv_count);
            TextView tvFolderTime = alertDialog.findViewById(R.id.tv_folder_time);
            Button btnOk = alertDialog.findViewById(R.id.btn_ok);

            tvPath.setText(model.getPath());
            tvFolderName.setText(model.getName());
            // The count is joined with a fixed English suffix, so 12 becomes "12 Media files".
            tvFolderCount.setText(model.getMediaCount() +" Media files");
            // The size is computed synchronously by AppUtils.getDirectorySize from the folder
            // path, before the dialog is shown.
            final long directorySize = AppUtils.INSTANCE
                    .getDirectorySize(new File(model.getPath()));
            // Shows both forms of the size. For example, 2048 bytes appears as the formatFileSize
            // result followed by " (2048 bytes)".
            tvSize.setText(AppUtils.INSTANCE.formatFileSize(directorySize) + " (" + directorySize + " " + "bytes)");
            tvFolderTime.setText(AppUtils.INSTANCE.getFileModifiedDate(model.getPath()));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                }
            });

            Window window1 = alertDialog.getWindow();
            if (window1 != null) {
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window1.setBackgroundDrawable(colorDrawable);
            }
            alertDialog.show();
        }
    }

    /**
     * Shows details for one MediaFile. Name, path, size and duration come from the model, and the
     * modified date comes from AppUtils. Artist, album, genre and resolution rows are read from
     * the file itself with MediaMetadataRetriever.
     */
    public static final  void showFileInfo(@Nullable Context context, @NotNull final MediaFile model) {
        if (context == null) {
            return;
        }
        // Any exception from building the dialog is printed and swallowed. In that case the dialog
        // is never shown.
        try {
            final Dialog alertDialog = new Dialog(context);
            Window window = alertDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = alertDialog.getWindow()
                        .getAttributes();
                if (lp != null) {
                    lp.windowAnimations = R.style.DialogAnimationBottomToTop;
                }
            }
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.file_info_alert);
            alertDialog.setCanceledOnTouchOutside(false);
            if (alertDialog.getWindow() != null) {
                TextView tvFolderName = alertDialog.findViewById(R.id.tv_folder_name);
                TextView tvPath = alertDialog.findViewById(R.id.tv_path);
                TextView tvSize = alertDialog.findViewById(R.id.tv_size);
                TextView tvFolderTime = alertDialog.findViewById(R.id.tv_folder_time);
                TextView tvResolution = alertDialog.findViewById(R.id.tv_resolution);
                TextView tvArtist = alertDialog.findViewById(R.id.tv_artist);
                TextView tvAlbum = alertDialog.findViewById(R.id.tv_album);
                TextView tvGenre = alertDialog.findViewById(R.id.tv_genre);
                LinearLayout llResolution = alertDialog.findViewById(R.id.ll_resolution);
                LinearLayout llArtist = alertDialog.findViewById(R.id.ll_artist);
                LinearLayout llAlbum = alertDialog.findViewById(R.id.ll_album);
                LinearLayout llGenre = alertDialog.findViewById(R.id.ll_genre);
                TextView tvDuration = alertDialog.findViewById(R.id.tv_duration);
                final Button btnOk = alertDialog.findViewById(R.id.btn_ok);

                tvPath.setText(model.getPath());
                tvFolderName.setText(model.getName());
                tvSize.setText(model.getSize());
                tvFolderTime.setText(AppUtils.INSTANCE.getFileModifiedDate(
                        model.getPath()));

                // A new retriever is created on each call and released in the finally block, so
                // its resources are freed even when reading fails.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Each value stays null unless extraction succeeds. extractMetadata also returns
                // null for a key the file lacks, so an audio file usually leaves width and height
                // null.
                String rHeight = null, rWidth = null, artist = null, album = null, genre = null;
                // setDataSource throws on a path it cannot open. The dialog is then shown without
                // the metadata rows.
                try {
                    retriever.setDataSource(model.getPath());
                    rHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    rWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                    album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    retriever.release();
                }

                // Each metadata row is shown only when its value is present
                int i;
                if (artist != null && artist.length() != 0) {
                    tvArtist.setText(artist);
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }
                llArtist.setVisibility(i);

                if (album != null && album.length() != 0) {
                    tvAlbum.setText(album);
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }
                llAlbum.setVisibility(i);

                if (genre != null && genre.length() != 0) {
                    tvGenre.setText(genre);
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }
                llGenre.setVisibility(i);

                // The resolution row needs both dimensions. For example, width "1920" and height
                // "1080" show as "1920x1080", while a missing height hides the whole row.
                if (rWidth != null && rHeight != null && rWidth.length() != 0 && rHeight.length() != 0) {
                    tvResolution.setText(rWidth + "x" + rHeight);
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }
                llResolution.setVisibility(i);
                // Duration comes from the model's stored value rather than the retriever, so it
                // still shows when metadata reading failed.
                tvDuration.setText(AppUtils.INSTANCE.formatDuration(model.getDuration()));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        alertDialog.dismiss();
                    }
                });

                Window window1 = alertDialog.getWindow();
                if (window1 != null) {
                    ColorDrawable colorDrawable = new ColorDrawable(0);
                    window1.setBackgroundDrawable(colorDrawable);
                }
                alertDialog.show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Preselects the radio button that matches sortType. On save, it maps the checked radio id
     * back to the same codes and passes that code to onSortSelected. The negative button closes
     * the dialog without any callback.
     */
    public static final  void showSortDialog(@Nullable Context context, final int sortType, @NotNull final SortingCallBack sortingCallBack) {
        if (context == null) {
            return;
        }
        final Dialog alertDialog = new Dialog(context);
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = alertDialog.getWindow()
                    .getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.sort_alert_box);
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            final RadioGroup radioGroup = alertDialog.findViewById(R.id.rg_radiogroup);
            final Button btnPositive = alertDialog.findViewById(R.id.btn_positive);
            // Only the positive label is set here. The negative button keeps the text from the
            // layout.
            btnPositive.setText(context.getString(R.string.save));
            Button btnNegative = alertDialog.findViewById(R.id.btn_negative);
            RadioButton rbDefault = alertDialog.findViewById(R.id.rb_Default);
            RadioButton rbAtoz = alertDialog.findViewById(R.id.rb_atoz);
            RadioButton rbZtoa = alertDialog.findViewById(R.id.rb_ztoa);

            // 1 = A to Z, 2 = Z to A, anything else = default order
            switch (sortType) {
                default:
                    rbDefault.setChecked(true);
                    break;
                case 1:
                    rbAtoz.setChecked(true);
                    break;
                case 2:
                    rbZtoa.setChecked(true);
                    break;
            }
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, and that case
                    // falls through to code 0.
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    int selectedType;
                    if (checkedId == R.id.rb_atoz) {
                        selectedType = 1;
                    } else if (checkedId == R.id.rb_ztoa) {
                        selectedType = 2;
                    } else {
                        // Any other id maps to 0. For example, a sortType of 5 preselects the
                        // default button, and saving without changing it reports 0 rather than 5.
                        selectedType = 0;
                    }
                    sortingCallBack.onSortSelected(selectedType);
                    alertDialog.dismiss();
                }
            });

            btnPositive.setOnFocusChangeListener(new ButtonFocusListener(btnPositive, context));

            btnNegative.setOnFocusChangeListener(new ButtonFocusListener( btnNegative , context));

            window = alertDialog.getWindow();
            if (window != null) {
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window.setBackgroundDrawable(colorDrawable);
            }
            alertDialog.show();
        }
    }

    /**
     * Asks for confirmation before a delete. Only the delete button calls onConfirm. The negative
     * button or the back key close the dialog with no callback.
     */
    public static final  void showDeleteConfirmation(@Nullable Context context, @NotNull final DeleteConfirmCallBack alertBoxCallBack) {
        if (context == null) {
            return;
        }
        final Dialog alertDialog = new Dialog(context);
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = alertDialog.getWindow()
                    .getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.delete_conformation_alert);
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            final Button btnPositive = alertDialog.findViewById(R.id.btn_positive);
            Button btnNegative = alertDialog.findViewById(R.id.btn_negative);
            // The positive label is replaced with the delete string. The negative keeps its layout
            // text.
            btnPositive.setText(context.getString(R.string.delete));

            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    alertDialog.dismiss();
                }
            });

            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // onConfirm runs before dismiss, so the callback executes while this dialog is
                    // still open.
                    alertBoxCallBack.onConfirm();
                    alertDialog.dismiss();
                }
            });

            btnPositive.setOnFocusChangeListener(new ButtonFocusListener(btnPositive , context));

            btnNegative.setOnFocusChangeListener(new ButtonFocusListener(btnNegative, context));
            window = alertDialog.getWindow();
            if (window != null) {
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window.setBackgroundDrawable(colorDrawable);
            }
            alertDialog.show();
        }
    }

    /**
     * Asks whether to resume or restart the video named videoName and reports the choice as a
     * number through onChoice. Closing with the back key dismisses the dialog without any onChoice
     * call, whereas the cancel icon reports 3.
     */
    public static final  void showResumeStartDialog(@Nullable Context context, @NotNull String videoName, @NotNull final ResumeCallBack callBack) {
        if (context == null) {
            return;
        }
        final Dialog alertDialog = new Dialog(context);
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = alertDialog.getWindow()
                    .getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.resume_start_alert);
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            // The positive button becomes start over and the negative becomes resume. Both labels
            // are set here from string resources.
            final Button btnStartOver = alertDialog.findViewById(R.id.btn_positive);
            btnStartOver.setText(context.getString(R.string.start_over));
            Button btnResume = alertDialog.findViewById(R.id.btn_negative);
            btnResume.setText(context.getString(R.string.resume));
            TextView tvVideoName = alertDialog.findViewById(R.id.tv_video_name);
            ImageView ivCancel = alertDialog.findViewById(R.id.ic_cancel);

            tvVideoName.setText(videoName);
            // 1 = start over, 2 = resume, 3 = cancel
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    callBack.onChoice(3);
                    alertDialog.dismiss();
                }
            });
            btnResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    callBack.onChoice(2);
                    alertDialog.dismiss();
                }
            });
            btnStartOver.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Each choice calls back before dismissing, so the callback runs while the
                    // dialog is still on screen.
                    callBack.onChoice(1);
                    alertDialog.dismiss();
                }
            });

            // Only the two buttons get focus listeners here. The cancel icon has none, unlike in
            // showFileOptions.
            btnStartOver.setOnFocusChangeListener(new ButtonFocusListener(btnStartOver, context));

            btnResume.setOnFocusChangeListener(new ButtonFocusListener(btnResume, context));

            window = alertDialog.getWindow();
            if (window != null) {
                ColorDrawable colorDrawable = new ColorDrawable(0);
                window.setBackgroundDrawable(colorDrawable);
            }
            alertDialog.show();
        }
    }

}
