package e.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the over-scroll decoration library that DetailActivity calls, which can't be had:
 * it turns on the RecyclerView's own vertical over-scroll effect.
 */
public final class b_2 {
    private b_2() {
    }

    public static void a(RecyclerView recyclerView, i orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
