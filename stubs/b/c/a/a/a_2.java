package b.c.a.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled-toast library that ToastUtils calls, which can't be had: a platform
 * Toast of the message, long when the asked duration is past the short one.
 */
public final class a_2 {
    private a_2() {
    }

    public static Toast a(Context context, String message, int duration, int style) {
        return Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
