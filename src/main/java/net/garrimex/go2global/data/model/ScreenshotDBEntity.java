/*
 * Record of one stored screenshot: file name, page id, creation time and a related codes string,
 * each set in the constructor and exposed only through getters.
 */
package net.garrimex.go2global.data.model;

public class ScreenshotDBEntity {

    private String fileName;
    private String pageId;
    private long createTime;
    private String relatedCodes;

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public ScreenshotDBEntity(String fileName, String pageId, long createTime, String relatedCodes) {
        this.fileName = fileName;
        this.pageId = pageId;
        this.createTime = createTime;
        this.relatedCodes = relatedCodes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPageId() {
        return pageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRelatedCodes() {
        return relatedCodes;
    }
}
