/*
 * Five constants naming thread modes, with no fields or behavior attached to any of them.
 */
package net.garrimex.go2global.base.util.bus;

public enum ThreadMode {

    POSTING,

    MAIN,

    MAIN_ORDERED,

    BACKGROUND,

    ASYNC

}
