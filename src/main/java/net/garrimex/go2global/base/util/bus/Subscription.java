package net.garrimex.go2global.base.util.bus;

/**
 * A subscriber together with the method that receives its events.
 */
final class Subscription {
}
