package net.garrimex.go2global.ui.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Overlay buttons over the app, each kept under its tag.
 */
public class FloatWindow {

    private static final Map<String, FloatWindowImpl> sFloatWindows = new HashMap<>();

    public static FloatWindowImpl get(String tag) {
        return sFloatWindows.get(tag);
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        final Context mApplicationContext;
        View mView;
        int mMoveType;
        int xOffset;
        int yOffset;
        boolean mShow = true;
        Class[] mActivities;
        String mTag;

        private Builder(Context applicationContext) {
            mApplicationContext = applicationContext;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * @param show       whether the window shows or hides on the given activities
         * @param activities the activities the filter applies to
         */
        public Builder setFilter(boolean show, Class... activities) {
            mShow = show;
            mActivities = activities;
            return this;
        }

        /**
         * @param moveType 0 keeps the window where it is; any other type lets the user drag it
         */
        public Builder setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * @param screenType Screen.width or Screen.height
         * @param ratio      the share of that length
         */
        public Builder setX(int screenType, float ratio) {
            xOffset = (int) (screenLength(screenType) * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            yOffset = (int) (screenLength(screenType) * ratio);
            return this;
        }

        private int screenLength(int screenType) {
            return screenType == Screen.width
                    ? mApplicationContext.getResources().getDisplayMetrics().widthPixels
                    : mApplicationContext.getResources().getDisplayMetrics().heightPixels;
        }

        /**
         * Makes the window; a tag that was built before keeps its first window.
         */
        public void build() {
            if (!sFloatWindows.containsKey(mTag)) {
                sFloatWindows.put(mTag, new FloatWindowImpl(this));
            }
        }
    }
}
