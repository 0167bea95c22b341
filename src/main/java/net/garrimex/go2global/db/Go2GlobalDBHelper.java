/*
 * Facade that forwards screenshot and sampling storage calls to two controller singletons, which
 * it fetches once when the helper itself is created. The helper is a lazily initialized singleton,
 * and each method delegates one-to-one with no extra logic, so behavior on empty, null or failing
 * input is whatever the controllers do.
 */
package net.garrimex.go2global.db;

import com.google.gson.JsonArray;

import net.garrimex.go2global.data.model.ScreenshotDBEntity;
import net.garrimex.go2global.db.sampling.controller.SamplingDBController;
import net.garrimex.go2global.db.screenshot.controller.ScreenshotDBController;

public class Go2GlobalDBHelper {

    private ScreenshotDBController mScreenDBController;
    private SamplingDBController mSamplingDBController;

    /**
     * Both controllers are fetched here, so each is obtained no later than the first getInstance
     * call and then reused for the helper's lifetime.
     */
    private Go2GlobalDBHelper() {
        mScreenDBController = ScreenshotDBController.getInstance();
        mSamplingDBController = SamplingDBController.getInstance();
    }

    public static Go2GlobalDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE when getInstance first touches this
     * class, and class initialization is thread-safe, so no explicit locking is needed.
     */
    private static class LazyHolder {
        static final Go2GlobalDBHelper INSTANCE = new Go2GlobalDBHelper();
    }

    /**
     * Passes pageId, timestamp, savedPath and codeJson to the screenshot controller in the same
     * order.
     */
    public void storeScreenshots(String pageId, long screenshotTimeStamp, String savedPath, String codeJson) {
        mScreenDBController.storeScreenshot(pageId, screenshotTimeStamp, savedPath, codeJson);
    }

    public ScreenshotDBEntity getTargetScreenshotInfo(String imagePath) {
        return mScreenDBController.getTargetScreenshotInfo(imagePath);
    }

    /**
     * Keyed by image path, like getTargetScreenshotInfo and deleteScreenshotRecord, so all three
     * address the same screenshot record.
     */
    public void updateRelatedCodes(String imagePath, String updatedCodes) {
        mScreenDBController.updateRelatedCodes(imagePath, updatedCodes);
    }

    public void deleteScreenshotRecord(String imagePath) {
        mScreenDBController.deleteScreenshotRecord(imagePath);
    }

    /**
     * Hands each retrieved code to the sampling controller, which getStatisticResult and
     * clearSamplingResultDatabase also read and reset.
     */
    public void storeCodeRetrieved(String code) {
        mSamplingDBController.storeCodeRetrieved(code);
    }

    public void clearSamplingResultDatabase() {
        mSamplingDBController.clearSamplingDatabase();
    }

    /**
     * Returns the Gson JsonArray produced by the sampling controller.
     */
    public JsonArray getStatisticResult() {
        return mSamplingDBController.getStatisticResult();
    }

    public String getSamplingLanguage() {
        return mSamplingDBController.getSamplingLanguage();
    }

}
