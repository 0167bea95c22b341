/*
 * Loads the app's saved screenshots from the media store for the picker screen, and uploads a
 * chosen screenshot and then links it to its page and string codes on the server. getAllImages
 * queries on a background executor, groups the rows by formatted date and hands the sorted groups
 * back to the view on the UI thread. Uploading runs in two steps: uploadScreenshotToCDN sends the
 * file, and on success syncPageCodesToServer posts the returned URL and size with the page record
 * that the local database keeps under the file's path. Every failure path that ends the upload
 * dismisses the view's uploading dialog.
 */
package net.garrimex.go2global.logic.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.garrimex.go2global.base.mvp.AbsPresenter;
import net.garrimex.go2global.base.mvp.IRepository;
import net.garrimex.go2global.base.net.GarriMexRequest;
import net.garrimex.go2global.base.net.callback.ReqCallback;
import net.garrimex.go2global.base.net.callback.UploadCallback;
import net.garrimex.go2global.base.util.concurrent.ApiExecutorFactory;
import net.garrimex.go2global.common.API;
import net.garrimex.go2global.data.model.ScreenshotDBEntity;
import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.data.model.ScreenshotGroupEntity;
import net.garrimex.go2global.data.model.UploadEntity;
import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.ui.activity.SelectScreenshotActivity;
import net.garrimex.go2global.utils.DateFormatUtil;
import net.garrimex.go2global.utils.TLog;

public class ScreenshotPresenter extends AbsPresenter<SelectScreenshotActivity, IRepository> {

    /**
     * Failed upload attempts counted so far; it is a field, so every upload started through this
     * presenter instance shares it.
     */
    private int retryUploadTimes;

    public ScreenshotPresenter(Context context) {
        super(context);
    }

    /**
     * selectedList holds entries already chosen, and new entries whose display name matches one of
     * them come back marked selected. The view is updated only if the query returns a cursor.
     */
    public void getAllImages(List<ScreenshotEntity> selectedList) {
        // The media-store query runs off the UI thread; only the final view update is posted back.
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                //扫描图片
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = mView.getContentResolver();
                String[] projImage = {
                        MediaStore.Images.Media._ID
                        , MediaStore.Images.Media.DATA
                        , MediaStore.Images.Media.DATE_ADDED
                        , MediaStore.Images.Media.DISPLAY_NAME,
                };

                // The LIKE pattern ends in %, so any file whose stored path starts with the public
                // Pictures/go2global/ folder matches, subfolders included, e.g.
                // .../Pictures/go2global/home.png.
                String selection = MediaStore.Images.Media.DATA + " LIKE ? ";
                String[] selectionArgs = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/go2global/%"};
                // Rows arrive newest first by DATE_ADDED, so each group's list keeps newest-first
                // order; the order of the groups comes from the sort below, not from this query.
                Cursor cursor = resolver.query(imageUri, projImage, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc");
                if (cursor != null) {

                    HashMap<String, List<ScreenshotEntity>> map = new HashMap<>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(projImage[1]));
                        String displayName = cursor.getString(cursor.getColumnIndex(projImage[3]));
                        long dateTime = cursor.getLong(cursor.getColumnIndex(projImage[2]));
                        // Rows with the same formatted date string land in one group; the key is
                        // whatever DateFormatUtil returns for the DATE_ADDED value.
                        String key = DateFormatUtil.dateFormat(dateTime);
                        List<ScreenshotEntity> entities = map.get(key);
                        if (entities == null) {
                            entities = new ArrayList<>();
                            map.put(key, entities);
                        }
                        ScreenshotEntity screenshotEntity = new ScreenshotEntity();
                        screenshotEntity.setPath(path);
                        screenshotEntity.setName(displayName);
                        // Matching is by display name only, so same-named files in different
                        // folders are all marked selected; a file without a name never is.
                        for (ScreenshotEntity item : selectedList) {
                            if (displayName != null && displayName.equalsIgnoreCase(item.getName())) {
                                screenshotEntity.setSelect(true);
                            }
                        }
                        entities.add(screenshotEntity);
                    }
                    final ArrayList<ScreenshotGroupEntity> screenshotGroupList = new ArrayList<>();

                    // HashMap iteration order is unspecified, so the groups are put in order by
                    // the sort that follows, using ScreenshotGroupEntity's own natural ordering.
                    for (String key : map.keySet()) {
                        ScreenshotGroupEntity groupEntity = new ScreenshotGroupEntity(key, map.get(key));
                        screenshotGroupList.add(groupEntity);
                    }

                    Collections.sort(screenshotGroupList);

                    // mView is a UI object, so the list is delivered on the UI thread; nothing
                    // touches the list after this point.
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateScreenshotGroupList(screenshotGroupList);
                        }
                    });

                    // Closing after the post is fine because the posted runnable uses only the
                    // built list, not the cursor.
                    cursor.close();
                }

            }
        });
    }

    /**
     * 上传截图至CDN
     */
    public void uploadScreenshotToCDN(final File file) {
        // The upload result drives the next step: success goes on to syncPageCodesToServer,
        // failure to the retry logic below.
        GarriMexRequest.getInstance().requestUpLoadFile(API.UPLOAD_URL, file, new UploadCallback<UploadEntity>() {
            @Override
            public void onReqSuccess(UploadEntity data) {
                syncPageCodesToServer(data, file);
            }

            @Override
            public boolean onFailure(int errorCode, String errorMessage) {
                // The counter starts at 0, so the first and second failures each send a new
                // attempt (the counter becomes 1, then 2). The third failure shows the message and
                // closes the dialog, which makes at most three attempts.
                if (retryUploadTimes <= 1) {
                    uploadScreenshotToCDN(file);
                    retryUploadTimes++;
                } else {
                    Toast.makeText(mContext, "上传失败，请稍后再次尝试", Toast.LENGTH_LONG).show();
                    mView.dismissUploadingDialog();
                }
                return super.onFailure(errorCode, errorMessage);
            }
        });
    }


    /**
     * 将截图与页面关联词条进行信息同步
     */
    private void syncPageCodesToServer(UploadEntity entity, File file) {
        // The DB row is found by the exact path string of the uploaded file, so this path must
        // match the one the row was stored under.
        ScreenshotDBEntity screenshotInfo = Go2GlobalDBHelper.getInstance().getTargetScreenshotInfo(file.getPath());
        if (screenshotInfo != null) {
            JsonObject params = new JsonObject();
            params.addProperty("uiId", screenshotInfo.getPageId());
            // getRelatedCodes must hold JSON array text such as ["home_title","home_ok"]. Any
            // other JSON value makes getAsJsonArray throw, and malformed text makes the parse
            // throw.
            params.add("stringIds", JsonParser.parseString(screenshotInfo.getRelatedCodes()).getAsJsonArray());
            params.addProperty("imageName", file.getName());
            params.addProperty("imageUrl", entity.getFileUrl());
            params.addProperty("imageSize", entity.getFileSize());
            params.addProperty("generateDate", screenshotInfo.getCreateTime());

            GarriMexRequest.getInstance().requestPostByJson(API.PAGE_CODE_MAPPING_URL, params, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    // On success, closing the uploading UI is left to the view.
                    mView.onCodeSyncSuccessful(file);
                }

                @Override
                public boolean onFailure(int errorCode, String errorMessage) {
                    mView.dismissUploadingDialog();
                    // The server's error message is shown as it came back.
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    return super.onFailure(errorCode, errorMessage);
                }
            });
        } else {
            // Without a DB record there is nothing to link, so the flow stops here even though the
            // file upload itself already succeeded.
            TLog.e("G2G", "syncPageCodesToServer failed, screenshotInfo from database is null.");
            Toast.makeText(mContext, "同步词条失败, 数据库读取内容为空", Toast.LENGTH_SHORT).show();
            mView.dismissUploadingDialog();
        }
    }
}
