/*
 * Two int constants that label a dimension as width or height.
 */
package net.garrimex.go2global.ui.floatwindow;

public class Screen {

    public static final int width = 0;

    public static final int height = 1;

}
