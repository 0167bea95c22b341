/*
 * Carries an uploaded file's URL and size; the class never assigns them, so a fresh instance reads
 * null and 0.
 */
package net.garrimex.go2global.data.model;

/**
 * Answer of an image upload.
 */
public class UploadEntity {

    private String fileUrl;
    private long fileSize;

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
