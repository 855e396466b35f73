/*
 * A focus listener for any view: while focused, the view widens to 1.09 times its width; on blur,
 * both scales return to 1.0. It follows the same pattern as ButtonFocusListener but changes no
 * background. Each change is a 150 ms ObjectAnimator that runs from the property's current value.
 */
package com.zenrafen.ndplayer.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewFocusListener implements View.OnFocusChangeListener {
    @Nullable
    private View view;

    public ViewFocusListener(@Nullable View view) {
        this.view = view;
    }

    /**
     * Fades only when hasFocus is true, to 0.6 alpha; the blur path passes false, so alpha stays
     * where it is.
     */
    private final void animateAlpha(boolean hasFocus) {
        if (hasFocus) {
            float alpha = hasFocus ? 0.6f : 0.5f;
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.view, "alpha", new float[]{alpha});
            Intrinsics.checkExpressionValueIsNotNull(alphaAnimator, "alphaAnimator");
            alphaAnimator.setDuration(150);
            alphaAnimator.start();
        }
    }

    private final void animateScaleX(float scale) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.view, "scaleX", new float[]{scale});
        Intrinsics.checkExpressionValueIsNotNull(scaleXAnimator, "scaleXAnimator");
        scaleXAnimator.setDuration(150);
        scaleXAnimator.start();
    }

    private final void animateScaleY(float scale) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.view, "scaleY", new float[]{scale});
        Intrinsics.checkExpressionValueIsNotNull(scaleYAnimator, "scaleYAnimator");
        scaleYAnimator.setDuration(150);
        scaleYAnimator.start();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onFocusChange(@NotNull View v, boolean hasFocus) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        if (hasFocus) {
            // Focus changes scaleX only; the blur branch resets both axes, so scaleY ends at 1.0
            // either way.
            animateScaleX(1.09f);
            return;
        }
        animateScaleX(1.0f);
        animateScaleY(1.0f);
        animateAlpha(hasFocus);
    }
}
