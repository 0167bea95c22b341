/*
 * Callbacks for the launcher activity showing and hiding, and for the user going home.
 */
package net.garrimex.go2global.ui.floatwindow;

interface LifecycleListener {

    void onShow();

    void onHide();

    void onBackToDesktop();
}
