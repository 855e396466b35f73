/*
 * A focus listener that slightly widens a button and swaps its background while it is focused,
 * then restores scale and background on blur. Each change is a 150 ms ObjectAnimator on the stored
 * button. The constructor checks the context for null but does not keep it.
 */
package com.zenrafen.ndplayer.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenrafen.ndplayer.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    @Nullable
    private Button button;

    public ButtonFocusListener(@Nullable Button button, @NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.button = button;
    }

    /**
     * Acts only when hasFocus is true, fading to 0.6 alpha; with false it does nothing, which is
     * what the blur path passes.
     */
    private final void animateAlpha(boolean hasFocus) {
        if (hasFocus) {
            float alpha = hasFocus ? 0.6f : 0.5f;
            // A single value makes the animator run from the property's current value to that
            // target.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.button, "alpha", new float[]{alpha});
            Intrinsics.checkExpressionValueIsNotNull(alphaAnimator, "alphaAnimator");
            alphaAnimator.setDuration(150);
            alphaAnimator.start();
        }
    }

    private final void animateScaleX(float scale) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.button, "scaleX", new float[]{scale});
        Intrinsics.checkExpressionValueIsNotNull(scaleXAnimator, "scaleXAnimator");
        scaleXAnimator.setDuration(150);
        scaleXAnimator.start();
    }

    private final void animateScaleY(float scale) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.button, "scaleY", new float[]{scale});
        Intrinsics.checkExpressionValueIsNotNull(scaleYAnimator, "scaleYAnimator");
        scaleYAnimator.setDuration(150);
        scaleYAnimator.start();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onFocusChange(@NotNull View v, boolean hasFocus) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        Button button;
        if (hasFocus) {
            // Only scaleX grows on focus (1.02); scaleY is left as it is.
            animateScaleX(1.02f);
            button = this.button;
            if (button != null) {
                button.setBackgroundResource(R.drawable.rounded_button1);
                return;
            }
            return;
        }
        // On blur both axes return to 1.0, undoing any scale from focus, and the background
        // switches to rounded_button2.
        animateScaleX(1.0f);
        animateScaleY(1.0f);
        animateAlpha(hasFocus);
        button = this.button;
        if (button != null) {
            button.setBackgroundResource(R.drawable.rounded_button2);
        }
    }
}
