package net.garrimex.go2global.base.mvp;

/**
 * A screen that a presenter drives.
 */
public interface IView {
}
