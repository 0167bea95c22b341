/*
 * Captures the device screen through the MediaProjection API and keeps the capture consent for
 * later screenshots in one shared instance. A takeScreenshot call made before consent only starts
 * the request flow (ScreenUtil setup, the projection manager, the ImageReader, then
 * RequestPermissionActivity) and takes no picture; consent comes back through onActivityResult.
 * Once ready, each takeScreenshot builds a projection from the stored consent intent and mirrors
 * the screen into the ImageReader. It then turns the newest frame into a Bitmap, passes it to
 * GlobalScreenshot, and releases the projection and the virtual display.
 */
package net.garrimex.go2global.logic.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;

/** 原生Mediaprojection相关API截屏操作类 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotHelper {

  /** 是否已经得到合法的请求Intent安全码 */
  private boolean isReadyToRecord = false;

  /**
   * The consent intent returned with RESULT_OK; it is reused to build a new MediaProjection on
   * every capture.
   */
  private Intent requestData;

  /** 媒体合成类，处理窗口截屏 */
  private MediaProjection mMediaProjection;

  private VirtualDisplay mVirtualDisplay;

  /** 媒体管理类 */
  private MediaProjectionManager mMediaProjectionManager;

  /**
   * Sized to the screen, with room for two RGBA_8888 frames; the virtual display draws into its
   * surface.
   */
  private ImageReader mImageReader;

  private ScreenShotHelper() {}

  public static ScreenShotHelper getInstance() {
    return LazyHolder.SCREEN_HELPER;
  }

  /**
   * Holder class: the instance is created by class initialization on the first getInstance call,
   * which the JVM performs once.
   */
  private static class LazyHolder {
    private static final ScreenShotHelper SCREEN_HELPER = new ScreenShotHelper();
  }

  /** @return 返回截屏Intent */
  public Intent getProjectionIntent() {
    if (mMediaProjectionManager != null) {
      return mMediaProjectionManager.createScreenCaptureIntent();
    }
    return null;
  }

  /** 请求截屏权限，若已得到可以直接获取Bitmap */
  public void requestCapturePermission(Activity activity) {

    // The shown code only ever sets isReadyToRecord to true, so after consent this method returns
    // at once.
    if (isReadyToRecord) {
      // 已准备好录屏就别再去请求了
      return;
    }

    // Screen size and density must be prepared before the ImageReader and the virtual display read
    // them.
    ScreenUtil.prepareScreenInfo(activity);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mMediaProjectionManager =
          ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mImageReader =
          ImageReader.newInstance(
              ScreenUtil.getScreenWidth(),
              ScreenUtil.getScreenHeight(),
              PixelFormat.RGBA_8888,
              2);
      mImageReader.setOnImageAvailableListener(
          new ImageReader.OnImageAvailableListener() {
            // Frames that arrive while nobody is reading are closed at once, so the two-slot queue
            // does not stay full.
            @Override
            public void onImageAvailable(ImageReader imageReader) {
              Image image = imageReader.acquireNextImage();
              if (image != null) {
                image.close();
              }
            }
          },
          null);
    }
    // Consent is asked from a separate activity, and the result reaches this class later through
    // onActivityResult, not through this call.
    activity.startActivity(new Intent(activity, RequestPermissionActivity.class));
  }

  public void takeScreenshot(
      Activity activity, String fileName, GlobalScreenshot.OnSaveScreenshotCallback callback) {
    // When the helper is not ready, the callback is not invoked on this call, and the caller must
    // call again after consent.
    if (isReadyToRecord) {
      realTakeScreenshot(activity, fileName, callback);
    } else {
      // 请求截屏权限
      requestCapturePermission(activity);
    }
  }

  /**
   * 在RequestPermissionActivity的onActivityResult中设置成功请求回来的Intent安全码
   */
  public void onActivityResult(Context context, int resultCode, Intent data) {
    // A cancelled or empty result leaves the helper not ready, so the next takeScreenshot starts
    // the request again.
    if (resultCode == Activity.RESULT_OK && data != null) {
      requestData = data;
      isReadyToRecord = true;
      Toast.makeText(context, "截屏功能已就绪。", Toast.LENGTH_SHORT).show();
    }
  }

  /** 真正执行截屏操作 */
  private void realTakeScreenshot(
      Context context, String fileName, GlobalScreenshot.OnSaveScreenshotCallback callback) {
    if (!isReadyToRecord) {
      return;
    }
    // A new projection is built from the stored intent each time, because releaseResources stops
    // the previous one after every capture.
    mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, requestData);
    createVirtualDisplay();
    // The bitmap is read right after the display is created; getCaptureBitmap waits until a frame
    // exists.
    Bitmap bitmap = getCaptureBitmap();

    GlobalScreenshot globalScreenshot = new GlobalScreenshot(context);
    globalScreenshot.takeScreenshot(bitmap, fileName, callback);

    // Stopping the projection and releasing the display after each shot means the next capture
    // repeats the whole setup.
    releaseResources();
  }

  /** 释放（重要 ） */
  private void releaseResources() {
    // The projection is stopped, but the field keeps the reference until the next capture replaces
    // it.
    if (mMediaProjection != null) {
      mMediaProjection.stop();
    }
    if (mVirtualDisplay != null) {
      mVirtualDisplay.release();
      mVirtualDisplay = null;
    }
  }

  /** 创建虚拟显示 */
  public void createVirtualDisplay() {
    // Needs mMediaProjection and mImageReader already set, so it only works after
    // requestCapturePermission and after realTakeScreenshot has built a projection. The display
    // uses the reader's width and height, so the frames fit its surface.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mVirtualDisplay =
          mMediaProjection.createVirtualDisplay(
              "screen-mirror",
              ScreenUtil.getScreenWidth(),
              ScreenUtil.getScreenHeight(),
              ScreenUtil.getScreenDensity(),
              DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
              mImageReader.getSurface(),
              null,
              null);
    }
  }

  /** 获取Bitmap数据 */
  public Bitmap getCaptureBitmap() {
    Bitmap bitmap = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Image image = mImageReader.acquireLatestImage();
      // Polls every 10 ms until the reader holds a frame, and the calling thread blocks meanwhile.
      while (image == null) {
        SystemClock.sleep(10);
        image = mImageReader.acquireLatestImage();
      }
      int width = image.getWidth();
      int height = image.getHeight();
      final Image.Plane[] planes = image.getPlanes();
      final ByteBuffer buffer = planes[0].getBuffer();
      int pixelStride = planes[0].getPixelStride();
      int rowStride = planes[0].getRowStride();
      // Rows may carry padding past the visible pixels. For example, width 1080, pixelStride 4 and
      // rowStride 4352 give 4352 - 4320 = 32 padding bytes, or 8 extra pixels. So the buffer is
      // copied into a 1088-wide bitmap, which is then cropped to 1080.
      int rowPadding = rowStride - pixelStride * width;
      bitmap =
          Bitmap.createBitmap(
              width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(buffer);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
      // Closing the image frees its reader slot for later frames.
      image.close();
    }
    return bitmap;
  }
}
