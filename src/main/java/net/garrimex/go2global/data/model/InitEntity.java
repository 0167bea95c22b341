/*
 * Data holder for an initialization result: an increment flag, the current version, a file path, a
 * screenshot switch and a nested sampling config. The getters and setters do no validation, and
 * toString joins every field into one readable line.
 */
package net.garrimex.go2global.data.model;

public class InitEntity {

    /**
     * Read through isIncrement() and written through setIncrement(), so the accessors do not
     * repeat the is prefix that the field name has.
     */
    private boolean isIncrement;
    private String currentVersion;
    private String filePath;
    private boolean enableScreenshot;
    /**
     * Null until set, so code that reads its fields must check for null first.
     */
    private SamplingConfigBean samplingConfig;

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public void setEnableScreenshot(boolean enableScreenshot) {
        this.enableScreenshot = enableScreenshot;
    }

    public boolean isIncrement() {
        return isIncrement;
    }

    public void setIncrement(boolean increment) {
        isIncrement = increment;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public SamplingConfigBean getSamplingConfig() {
        return samplingConfig;
    }

    public void setSamplingConfig(SamplingConfigBean samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    /**
     * Sampling toggle, tag string and rate; when unset, enable is false, rateValue is 0.0 and tags
     * is null.
     */
    public static class SamplingConfigBean {
        private boolean enable;
        private String tags;
        private double rateValue;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public double getRateValue() {
            return rateValue;
        }

        public void setRateValue(double rateValue) {
            this.rateValue = rateValue;
        }
    }

    @Override
    public String toString() {
        // samplingConfig is joined by string concatenation, and SamplingConfigBean does not
        // override toString, so it prints as its class name and hash code, or as null.
        return "InitEntity{" +
                "isIncrement=" + isIncrement +
                ", currentVersion='" + currentVersion + '\'' +
                ", filePath='" + filePath + '\'' +
                ", enableScreenshot=" + enableScreenshot +
                ", samplingConfig=" + samplingConfig +
                '}';
    }
}
