/*
 * Lookup contract that maps a subscriber class to its SubscriberInfo; each implementation decides
 * what a class it does not know yields.
 */
package net.garrimex.go2global.base.util.bus.meta;

public interface SubscriberInfoIndex {

    SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);

}
