/*
 * Package-private interface with one method that hands over a subscription together with an event
 * object; each implementation decides what happens to the pair.
 */
package net.garrimex.go2global.base.util.bus;

interface Poster {

    void enqueue(Subscription subscription, Object event);

}
