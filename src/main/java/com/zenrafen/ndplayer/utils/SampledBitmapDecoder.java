/*
 * Decodes image bytes into a Bitmap shrunk by a power-of-two sample factor chosen from the
 * requested size. A first pass reads only the dimensions, calculateInSampleSize picks the factor,
 * and a second pass decodes the pixels.
 */
package com.zenrafen.ndplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SampledBitmapDecoder {
    @NotNull
    public static final SampledBitmapDecoder INSTANCE;

    /**
     * Keeps doubling while both half-dimensions divided by the factor still exceed the request.
     * For 4000x3000 with a 500x500 request, the halves are 2000x1500, giving 2, then 4 (1000 and
     * 750 still exceed 500), then it stops at 500/375. The factor is 4, giving 1000x750.
     */
    private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @NotNull
    public final Bitmap decodeSampledBitmap(@NotNull byte[] data, int reqWidth, int reqHeight) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds true, only outWidth and outHeight are filled and no pixel memory
        // is used.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Undecodable bytes return null here, and the following check then throws
        // IllegalStateException.
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Intrinsics.checkExpressionValueIsNotNull(decodeByteArray, "BitmapFactory.decodeByte…a, 0, data.size, options)");
        return decodeByteArray;
    }

    private SampledBitmapDecoder() {
    }

    static {
        SampledBitmapDecoder sampledBitmapDecoder = new SampledBitmapDecoder();
        INSTANCE = sampledBitmapDecoder;
    }
}
