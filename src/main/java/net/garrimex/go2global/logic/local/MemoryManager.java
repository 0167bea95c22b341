/*
 * Keeps the translations, code to value, in memory for the whole process through one shared
 * instance, backed by a concurrent map so loading and reading may happen on different threads.
 */
package net.garrimex.go2global.logic.local;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded translations, code to value.
 */
public class MemoryManager {

    private static final MemoryManager INSTANCE = new MemoryManager();
    private final Map<String, String> mData = new ConcurrentHashMap<>();

    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    public void prepareDataSet(Map<String, String> data) {
        // Merges rather than replaces, so keys absent from data keep earlier values until clear; a
        // null key or value in data throws.
        mData.putAll(data);
    }

    public String getString(String code) {
        // A null code returns null without touching the map, which rejects null lookups; an
        // unknown code also gives null.
        return code == null ? null : mData.get(code);
    }

    public void clear() {
        mData.clear();
    }
}
