package net.garrimex.go2global.logic.screenshot;

import android.graphics.Bitmap;

/** 截屏接口回调 */
public interface OnScreenShotListener {

  /**
   * 截图后回调
   *
   * @param bitmap 返回截屏的Bitmap
   */
  void screenShot(Bitmap bitmap);
}
