package net.garrimex.go2global.ui.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of one day's screenshots inside the scrolling day list, so it does not scroll itself.
 */
public class ScreenshotLayoutManager extends GridLayoutManager {

    public ScreenshotLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
