/*
 * Holds one string constant, evaluate_code.
 */
package net.garrimex.go2global.common;

public class IntentValues {
    public static final String EVALUATE_CODE = "evaluate_code";
}
