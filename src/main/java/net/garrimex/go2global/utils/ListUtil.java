package net.garrimex.go2global.utils;

import java.util.List;

/**
 * Emptiness check that also counts a null list as empty.
 */
public class ListUtil {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
