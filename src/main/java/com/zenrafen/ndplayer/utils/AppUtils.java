/*
 * A singleton of independent helpers for the UI: it formats sizes, durations and dates, sums the
 * size of a directory tree, reads the installed version name, starts store and share intents, and
 * compares the installed app label and package name with Base64-decoded values. A few methods feed
 * each other: decodeBase64 serves verifyAppIntegrity and getDecodedMessage, getAppName feeds
 * verifyAppIntegrity, doubleToFloat shapes formatFileSize output, and openPlayStore falls back to
 * ToastUtils. getAppName and ToastUtils read the context from AppActivity.Companion, so that
 * context must be set before either is used.
 */
package com.zenrafen.ndplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;

import b.a.a.b.j1;
import b.a.a.b.w1;

import com.google.android.exoplayer2.ui.y0.PlayerView;
import com.zenrafen.ndplayer.R;
import com.zenrafen.ndplayer.activities.AppActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppUtils {
    @NotNull
    public static final AppUtils INSTANCE;

    /**
     * Returns the label the package manager shows for this app, using the application context held
     * by AppActivity.Companion.
     */
    private final String getAppName() {
        Context appContext = AppActivity.Companion.getAppContext();
        return appContext.getApplicationInfo().loadLabel(AppActivity.Companion.getAppContext().getPackageManager()).toString();
    }

    // One grid column per 180dp of screen width.
    public final int getColumnCount(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Pixels divided by density gives dp, and the int cast truncates. For example, 1080 px at
        // density 3.0 is 360 dp, which gives 2 columns; a screen narrower than 180 dp gives 0.
        return (int) (displayMetrics.widthPixels / displayMetrics.density / 180);
    }

    @NotNull
    public final String decodeBase64(@Nullable String input) {
        // Flag 0 is Base64.DEFAULT, and the bytes are then read as UTF-8. Malformed input makes
        // Base64.decode throw IllegalArgumentException, which nothing here catches.
        byte[] dataRecive = Base64.decode(input, 0);
        Intrinsics.checkExpressionValueIsNotNull(dataRecive, "dataRecive");
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkExpressionValueIsNotNull(charset, "StandardCharsets.UTF_8");
        return new String(dataRecive, charset);
    }

    // Compares the installed app label and package name with the expected encoded values.
    public final boolean verifyAppIntegrity() {
        // Both tests must pass: the label must equal two decoded parts joined by one space, and a
        // third decoded value must equal the fixed package string.
        return Intrinsics.areEqual(getAppName(), decodeBase64(w1.M0()) + " " + decodeBase64(j1.b())) && Intrinsics.areEqual("com.example.videoplayer", decodeBase64(PlayerView.getmypack()));
    }

    @NotNull
    public final String formatFileSize(float size) {
        // The input is in bytes, and dividing twice by 1024 gives MB. Values above 1024 MB switch
        // to GB. Rounding to two decimals multiplies by 100, rounds, then divides. For example,
        // 1572864 bytes gives "1.5 MB", 2147483648 bytes is 2048 MB and gives "2.0 GB", and
        // exactly 1024 MB stays "1024.0 MB".
        float unit = 1024;
        float sizeInMb = size / unit / unit;
        StringBuilder stringBuilder;
        String str;
        if (sizeInMb > unit) {
            double rounded = Math.round(sizeInMb / unit * 100.0d) / 100.0d;
            stringBuilder = new StringBuilder();
            stringBuilder.append(doubleToFloat(rounded));
            str = " GB";
        } else {
            double rounded = Math.round(sizeInMb * 100.0d) / 100.0d;
            stringBuilder = new StringBuilder();
            stringBuilder.append(doubleToFloat(rounded));
            str = " MB";
        }
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    public final long getDirectorySize(@NotNull File dir) {
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        long size = 0L;
        // A directory that does not exist gives 0. Otherwise file lengths are summed through every
        // nested subdirectory. A plain file or an unreadable directory lists nothing and adds 0.
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++) {
                File file = fileList[i];
                Intrinsics.checkExpressionValueIsNotNull(file, "fileList[i]");
                long fileSize;
                if (file.isDirectory()) {
                    File subDir = fileList[i];
                    Intrinsics.checkExpressionValueIsNotNull(subDir, "fileList[i]");
                    fileSize = getDirectorySize(subDir);
                } else {
                    fileSize = fileList[i].length();
                }
                size += fileSize;
            }
        }
        return size;
    }

    @NotNull
    public final String getEncodedMessage() {
        // Returned still encoded; getDecodedMessage turns it into readable text through
        // decodeBase64.
        return "VGhpcyBhcHAgaXMgbm90IE9yaWdpbmFsIEFwcGxpY2F0aW9uLHBsZWFzZSBkb3dubG9hZCB0aGUgb3JpZ2luYWwgYXBwIGZyb20gdGhpcyBsaW5rLg==";
    }

    @NotNull
    public final String getDecodedMessage() {
        return decodeBase64(getEncodedMessage());
    }

    @Nullable
    public final String getVersionName(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Intrinsics.checkExpressionValueIsNotNull(version, "context.packageManager.g…ckageName, 0).versionName");
            // Removes every ASCII letter and every hyphen, so "1.2.3-beta" becomes "1.2.3". If the
            // package lookup fails, the result is an empty string, not null.
            return new Regex("[a-zA-Z]|-").replace(version, "");
        } catch (PackageManager.NameNotFoundException e) {
            String version2 = "";
            e.printStackTrace();
            return version2;
        }
    }

    @SuppressLint({"DefaultLocale"})
    @NotNull
    public final String formatDuration(@Nullable String duration) {
        String hms = "";
        if (!(duration == null || duration.length() == 0)) {
            // The input is milliseconds written as a decimal string; non-numeric text or values
            // beyond int range throw NumberFormatException. Each field subtracts the larger unit
            // already counted. For example, "3725000" gives 1 h, 62-60=2 min and 3725-3720=5 s, so
            // "01:02:05". Hours above 99 print more than two digits.
            int millis = Integer.parseInt(duration);
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            Object[] objArr = new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours((long) millis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) millis))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) millis)))};
            hms = String.format("%02d:%02d:%02d", Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(hms, "java.lang.String.format(format, *args)");
        }
        return hms;
    }

    @NotNull
    public final String getFileModifiedDate(@Nullable String filePath) {
        String modifiedDate = "";
        try {
            // A null path becomes an empty path, and File.lastModified returns 0 for a file that
            // is missing or unreadable. So a bad path formats as the epoch in the local time zone
            // instead of reaching the catch.
            if (filePath == null) {
                filePath = modifiedDate;
            }
            File file = new File(filePath);
            // Uses a 12-hour clock with an AM/PM marker and the device's default locale.
            String sdfTime = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault()).format(Long.valueOf(file.lastModified()));
            Intrinsics.checkExpressionValueIsNotNull(sdfTime, "sdf.format(file.lastModified())");
            return sdfTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modifiedDate;
    }

    @NotNull
    public final String getPlayStoreUrl() {
        // Fixed store link with an English language parameter; unlike openPlayStore, it ignores
        // the runtime package name.
        return "https://play.google.com/store/apps/details?id=com.example.videoplayer&hl=en";
    }

    public final void openPlayStore(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String appPackageName = context.getPackageName();
        Intrinsics.checkExpressionValueIsNotNull(appPackageName, "context.packageName");
        try {
            // The store link is built from the runtime package name. If starting the activity
            // throws, for example when no app handles VIEW, the device_not_supported toast is
            // shown instead.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.INSTANCE.showToast(context.getString(R.string.device_not_supported));
        }
    }

    /**
     * Narrowing used by formatFileSize, so sizes print in float form such as "1.5".
     */
    public final float doubleToFloat(double value) {
        return (float) value;
    }

    public final float longToFloat(long value) {
        return (float) value;
    }

    public final void shareVideo(@NotNull Context context, @Nullable String filePath) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            // The string is parsed as given, so it must already be a URI the receiving app can
            // open. Any exception while building or starting the chooser is printed and swallowed.
            Uri uri = Uri.parse(filePath);
            Intent shareFile = new Intent("android.intent.action.SEND");
            shareFile.setType("video/*");
            shareFile.putExtra("android.intent.extra.STREAM", uri);
            context.startActivity(Intent.createChooser(shareFile, "Share Video File"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AppUtils() {
    }

    static {
        // Created eagerly when the class initializes; the private constructor keeps this the only
        // instance.
        AppUtils appUtils = new AppUtils();
        INSTANCE = appUtils;
    }
}
