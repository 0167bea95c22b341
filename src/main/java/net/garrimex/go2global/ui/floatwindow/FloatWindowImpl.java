/*
 * Owns one overlay view and its layout parameters, built from a FloatWindow.Builder. A
 * FloatLifecycleNew listener routes its show, hide and back-to-desktop events to show and hide.
 * show adds the view when overlays are allowed; otherwise it asks FloatActivity once and retries
 * from the success callback. When the builder's move type is non-zero, a touch listener drags the
 * window by rewriting mParams. The window manager and the drag code share that object.
 */
package net.garrimex.go2global.ui.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * One overlay window. It shows where the app may draw overlays, asking once through FloatActivity
 * otherwise, and hides and shows again with the launch activity.
 */
public class FloatWindowImpl {

    private final FloatWindow.Builder mBuilder;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    /**
     * True while the view is attached; it stops a second addView and a removeView of a view that
     * is not there.
     */
    private boolean isShow;
    /**
     * Set on the first check without permission and never reset, so a window asks at most once;
     * later show calls without permission do nothing.
     */
    private boolean isPermissionAsked;

    FloatWindowImpl(FloatWindow.Builder builder) {
        mBuilder = builder;
        mWindowManager = (WindowManager) builder.mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content size, and not focusable so key input still reaches the app beneath. The
        // window type switches at API 26, where TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE for
        // overlays.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain pixel offsets from the screen corner, which is what
        // the builder's ratios give and what drag deltas are added to.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = builder.xOffset;
        mParams.y = builder.yOffset;
        new FloatLifecycleNew(builder.mApplicationContext, builder.mShow, builder.mActivities, new LifecycleListener() {
            @Override
            public void onShow() {
                show();
            }

            @Override
            public void onHide() {
                hide();
            }

            @Override
            public void onBackToDesktop() {
                // Going back to the home screen is handled the same as a hide.
                hide();
            }
        });
        // With move type 0 the view's own touch handling is left alone; any other value installs
        // the drag listener.
        if (builder.mMoveType != 0) {
            initTouchEvent();
        }
    }

    public void show() {
        if (isShow) {
            return;
        }
        // The same permission test as FloatActivity.request, repeated here so the view is added
        // without going through the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mBuilder.mApplicationContext)) {
            mWindowManager.addView(mBuilder.mView, mParams);
            isShow = true;
        } else if (!isPermissionAsked) {
            isPermissionAsked = true;
            FloatActivity.request(mBuilder.mApplicationContext, new PermissionListener() {
                @Override
                public void onSuccess() {
                    // Success re-enters show, which checks the permission again and adds the view
                    // unless it is already shown.
                    show();
                }

                @Override
                public void onFail() {
                    // A refusal is only logged, and since isPermissionAsked stays true, this
                    // window will not ask again.
                    LogUtil.e("overlay permission refused, float window " + mBuilder.mTag + " not shown");
                }
            });
        }
    }

    public void hide() {
        // Hiding a window that is not shown does nothing, so repeated hide events pass without
        // error.
        if (isShow) {
            mWindowManager.removeView(mBuilder.mView);
            isShow = false;
        }
    }

    /**
     * Drags the window with the finger; a touch that did not move stays a click.
     */
    private void initTouchEvent() {
        // The touch slop is the platform's distance a finger may move before a touch counts as a
        // drag.
        final int touchSlop = ViewConfiguration.get(mBuilder.mApplicationContext).getScaledTouchSlop();
        mBuilder.mView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window's position at touch-down is kept so each move is applied to
                        // it, not added up step by step.
                        startX = mParams.x;
                        startY = mParams.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once either axis passes the slop, the drag lasts for the rest of the
                        // gesture; with a slop of 8, a 5-pixel wobble leaves the window still and
                        // a 12-pixel move starts the drag.
                        if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                            // The new position is the start plus the finger's raw screen delta,
                            // truncated; a start x of 100 with the finger 30.7 pixels to the right
                            // gives x 130.
                            mParams.x = startX + (int) dx;
                            mParams.y = startY + (int) dy;
                            // mParams is updated even while hidden, so the next addView puts the
                            // window where it was last dragged.
                            if (isShow) {
                                mWindowManager.updateViewLayout(v, mParams);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The up event is consumed only after a drag, so a touch that did not move
                        // reaches the view as a click.
                        return moved;
                    default:
                        break;
                }
                // Down and move events are not consumed, so the view keeps its normal press
                // handling.
                return false;
            }
        });
    }
}
