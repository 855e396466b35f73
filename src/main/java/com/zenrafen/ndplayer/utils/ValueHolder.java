/*
 * Holds one int in a static field, so every access goes through the one shared value; getValue and
 * setValue use no synchronization.
 */
package com.zenrafen.ndplayer.utils;

import org.jetbrains.annotations.NotNull;

public final class ValueHolder {
    private static int value;
    @NotNull
    public static final ValueHolder instance = new ValueHolder();

    private ValueHolder() {
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int v) {
        value = v;
    }

}
