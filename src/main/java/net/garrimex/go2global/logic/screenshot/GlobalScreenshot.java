/*
 * Writes a bitmap as a full-quality PNG into the public Pictures/go2global folder, registers it
 * with the MediaStore, then hands the saved path to the caller's callback. All of this runs on the
 * calling thread.
 */
package net.garrimex.go2global.logic.screenshot;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.garrimex.go2global.utils.TLog;

/**
 * Saves a captured bitmap as a PNG under Pictures/go2global/ and adds it to the MediaStore.
 */
public class GlobalScreenshot {

    public interface OnSaveScreenshotCallback {
        void onScreenshotSaved(String savedPath);
    }

    private final Context mContext;

    public GlobalScreenshot(Context context) {
        mContext = context;
    }

    public void takeScreenshot(Bitmap bitmap, String fileName, OnSaveScreenshotCallback callback) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "go2global");
        // The mkdirs result is ignored; a folder that cannot be made shows up as a failure of the
        // stream below.
        dir.mkdirs();
        // ".png" is appended, so a name such as main_123 becomes main_123.png; an existing file
        // with that name is overwritten.
        File file = new File(dir, fileName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            TLog.e("saving screenshot " + file + " failed: " + e);
            // On a failed write the method returns before the MediaStore insert and the callback,
            // so a caller waiting on the callback hears nothing.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // DATE_ADDED is in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The callback receives the same path that went into the DATA column.
        if (callback != null) {
            callback.onScreenshotSaved(file.getPath());
        }
    }
}
