package net.garrimex.go2global.base.util.bus.meta;

/**
 * What is known of one subscriber class.
 */
public interface SubscriberInfo {
}
