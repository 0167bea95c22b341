package net.garrimex.go2global.base.util.luban;

/**
 * Receives only the path, so decisions cannot depend on file contents.
 */
public interface CompressionPredicate {
    /**
     * Determine if we should compress this file
     *
     * @param path the path of image file
     * @return boolean
     */
    boolean apply(String path);
}
