/*
 * Lists screenshot groups, each with a date header and a nested grid of its screenshots. Every
 * group row builds a fresh ScreenshotAdapter that shares this adapter's single selection list and
 * check listener, so selection spans all groups and can be read here as a whole. The listener must
 * be set before rows are bound, since each child adapter takes it at creation.
 */
package net.garrimex.go2global.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.adapter.CommonAdapter;
import net.garrimex.go2global.base.ui.adapter.ViewHolder;
import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.data.model.ScreenshotGroupEntity;
import net.garrimex.go2global.ui.widgets.ScreenshotLayoutManager;
import net.garrimex.go2global.utils.DateFormatUtil;
import net.garrimex.go2global.utils.ListUtil;

public class ScreenshotGroupAdapter extends CommonAdapter<ScreenshotGroupEntity> {

    /**
     * Shared by reference with each child adapter and with the loader callback, which clears and
     * refills it on every reload.
     */
    private List<ScreenshotEntity> mSelectedImages = new ArrayList<>();
    private OnCheckStatusChangedListener onCheckStatusChangedListener;

    public ScreenshotGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_screenshot_group;
    }

    @Override
    protected void convert(ViewHolder holder, ScreenshotGroupEntity screenshotGroupEntity, int position) {
        // When ListUtil reports the list empty, no child adapter is made, and the date and grid
        // views are hidden by the two lines below.
        if (!ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots())) {
            holder.setText(R.id.tv_date, DateFormatUtil.getProperDate(screenshotGroupEntity.getDate()));
            RecyclerView rvScreenshot = (RecyclerView) holder.getView(R.id.rv_screenshot);
            rvScreenshot.setLayoutManager(new ScreenshotLayoutManager(mContext, 4));
            ScreenshotAdapter adapter = new ScreenshotAdapter(mContext, screenshotGroupEntity.getScreenshots(), mSelectedImages, onCheckStatusChangedListener);
            rvScreenshot.setAdapter(adapter);
        }
        holder.setVisible(R.id.tv_date, !ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots()));
        holder.setVisible(R.id.rv_screenshot, !ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots()));
    }

    public List<ScreenshotEntity> getSelectedImages() {
        return mSelectedImages;
    }

    public OnCheckStatusChangedListener getOnCheckStatusChangedListener() {
        return onCheckStatusChangedListener;
    }

    public void setOnCheckStatusChangedListener(OnCheckStatusChangedListener onCheckStatusChangedListener) {
        this.onCheckStatusChangedListener = onCheckStatusChangedListener;
    }

    public int getTotalItemCount() {
        int total = 0;
        List<ScreenshotGroupEntity> data = getDataList();
        for (ScreenshotGroupEntity groupData : data) {
            total += groupData.getScreenshots().size();
        }
        return total;
    }

    /**
     * Compares counts only: with groups of 3 and 2 screenshots and 5 selected, this returns true;
     * with no groups and nothing selected, 0 equals 0 and it also returns true.
     */
    public boolean isAllItemChecked() {
        return getTotalItemCount() == mSelectedImages.size();
    }

    public interface OnCheckStatusChangedListener {
        void onCheckChanged();
    }
}
