/*
 * Plays an animated image from a raw resource by decoding it into a Movie and redrawing
 * continuously. setImageResource decodes the resource and requests layout, and onMeasure then
 * sizes the view to the movie. onDraw picks the frame from elapsed uptime and invalidates to
 * schedule the next one. Without a movie the view takes its suggested minimum size and draws
 * nothing.
 */
package com.zenrafen.ndplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GifImageView extends View {
    private long startTime;
    private Movie movie;
    private int resourceId;
    private int frameTime;

    @SuppressLint("NewApi")
    public GifImageView(@Nullable Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        // Draws through a software layer on API 11 and above, where layer types exist.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void drawFrame(Canvas canvas) {
        canvas.save();
        if (movie != null) movie.setTime(frameTime);
        if (movie != null) movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    private void updateFrameTime() {
        long time = SystemClock.uptimeMillis();

        // A startTime of 0 marks that no frame has been drawn yet. Playback time counts from the
        // first draw, not from setImageResource.
        if (startTime == 0) {
            startTime = time;
        }

        Movie movie = this.movie;

        int duration = movie.duration();
        // A zero duration is treated as 1000 ms so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }

        // Example: 2500 ms since start with a duration of 1000 gives frameTime 500, so the
        // animation loops.
        frameTime = (int) ((time - startTime) % duration);
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        if (movie != null) {
            updateFrameTime();
            drawFrame(canvas);
            // Invalidating on every draw keeps frames coming for as long as a movie is set.
            invalidate();
        } else {
            drawFrame(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (movie != null) {
            Movie movie = this.movie;

            width = movie.width();
            Movie movie2 = this.movie;

            height = movie2.height();
        } else {
            width = getSuggestedMinimumWidth();
            height = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(width, height);
    }

    public final void setImageResource(int resId) {
        resourceId = resId;
        try (InputStream stream = getResources().openRawResource(resourceId)) {
            // decodeStream returns null when decoding fails, which leaves movie null and the view
            // drawing nothing.
            movie = Movie.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Layout is requested so that onMeasure picks up the new movie's size.
        requestLayout();
    }
}
