/*
 * A single-method hook that maps a file path string to another string.
 */
package net.garrimex.go2global.base.util.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
