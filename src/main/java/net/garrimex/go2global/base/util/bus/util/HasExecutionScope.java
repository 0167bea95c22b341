/*
 * A getter and setter pair that lets an object carry an untyped execution scope value.
 */
package net.garrimex.go2global.base.util.bus.util;

public interface HasExecutionScope {

    Object getExecutionScope();

    void setExecutionScope(Object executionScope);

}
