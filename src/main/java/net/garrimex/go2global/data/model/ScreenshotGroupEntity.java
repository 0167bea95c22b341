package net.garrimex.go2global.data.model;

import java.util.List;

/**
 * The screenshots of one day (date as DateFormatUtil.dateFormat gives it); sorts newest day first.
 */
public class ScreenshotGroupEntity implements Comparable<ScreenshotGroupEntity> {

    private String date;
    private List<ScreenshotEntity> screenshots;

    public ScreenshotGroupEntity(String date, List<ScreenshotEntity> screenshots) {
        this.date = date;
        this.screenshots = screenshots;
    }

    public String getDate() {
        return date;
    }

    public List<ScreenshotEntity> getScreenshots() {
        return screenshots;
    }

    @Override
    public int compareTo(ScreenshotGroupEntity other) {
        return other.date.compareTo(date);
    }
}
