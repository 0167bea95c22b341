/*
 * A single-method callback invoked on resume.
 */
package net.garrimex.go2global.ui.floatwindow;

interface ResumedListener {
    void onResumed();
}
