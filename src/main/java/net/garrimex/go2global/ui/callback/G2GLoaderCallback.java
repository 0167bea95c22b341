/*
 * Loads all images from the device's external media store newest first, groups them by a formatted
 * date string and hands the sorted groups to the screenshot group adapter. Each load builds new
 * entities and carries the earlier selection over by display name. It then swaps the adapter's
 * shared selection list to the new entities before updating the data, so the child adapters bind
 * against a list that matches the entities' flags.
 */
package net.garrimex.go2global.ui.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.data.model.ScreenshotGroupEntity;
import net.garrimex.go2global.ui.adapter.ScreenshotGroupAdapter;
import net.garrimex.go2global.utils.DateFormatUtil;

public class G2GLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context mContext;
    private ScreenshotGroupAdapter mAdapter;

    public G2GLoaderCallback(Context context, ScreenshotGroupAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
    }

    /**
     * Column order matters: index 0 is read as the path, 1 as the display name and 2 as the date
     * added, which also sets the sort order.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // No selection or arguments are given, so every image row in the external store is
        // returned, sorted by date added in descending order.
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the adapter and the selection untouched; a cursor with no rows
        // still reaches the update below, with an empty group list and an empty selection.
        if (data != null) {
            HashMap<String, List<ScreenshotEntity>> groupMap = new HashMap<>();
            List<ScreenshotEntity> selected = new ArrayList<>();
            int count = data.getCount();
            if (count > 0) {
                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // Images whose dates format to the same string go into one group list in
                    // cursor order, so each group stays newest first.
                    String date = DateFormatUtil.dateFormat(dateTime);

                    List<ScreenshotEntity> groupData = groupMap.get(date);
                    if (groupData == null) {
                        groupData = new ArrayList<>();
                        groupMap.put(date, groupData);
                    }

                    ScreenshotEntity screenshotEntity = new ScreenshotEntity();
                    screenshotEntity.setPath(path);
                    screenshotEntity.setName(name);
                    // Entities are created fresh, so selection is carried over by a
                    // case-insensitive display-name match. Any image with a matching name becomes
                    // selected; an image without a name never does.
                    for (ScreenshotEntity selectedImage : mAdapter.getSelectedImages()) {
                        if (name != null && name.equalsIgnoreCase(selectedImage.getName())) {
                            screenshotEntity.setSelect(true);
                        }
                    }
                    if (screenshotEntity.isSelect()) {
                        selected.add(screenshotEntity);
                    }
                    groupData.add(screenshotEntity);
                } while (data.moveToNext());
            }

            ArrayList<ScreenshotGroupEntity> screenshotGroupList = new ArrayList<>();
            // HashMap iteration order is arbitrary, so the groups are ordered only by the sort
            // that follows, which uses ScreenshotGroupEntity's natural ordering.
            for (String date : groupMap.keySet()) {
                screenshotGroupList.add(new ScreenshotGroupEntity(date, groupMap.get(date)));
            }

            Collections.sort(screenshotGroupList);
            // The shared selection now holds the new entities in place of the old ones.
            mAdapter.getSelectedImages().clear();
            mAdapter.getSelectedImages().addAll(selected);
            mAdapter.update(screenshotGroupList, true);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) { }
}
