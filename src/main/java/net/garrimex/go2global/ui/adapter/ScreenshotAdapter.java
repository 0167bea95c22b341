/*
 * Shows one group's screenshots as thumbnails with a check toggle and a selection mask, and opens
 * a full preview when a thumbnail is tapped. The selection list is passed in and shared with the
 * parent group adapter and its other child adapters, so toggling here adds or removes the entity
 * there and then notifies the parent's listener. Binding also brings that shared list in line with
 * each entity's own select flag.
 */
package net.garrimex.go2global.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.garrimex.go2global.R;
import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.ui.activity.PreviewActivity;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ViewHolder> {
    private Context mContext;
    private List<ScreenshotEntity> mImages;
    private List<ScreenshotEntity> mSelectedImages; // 选中的图片列表
    /**
     * May be null; the click handler checks for null before calling it.
     */
    private ScreenshotGroupAdapter.OnCheckStatusChangedListener mListener;

    public ScreenshotAdapter(Context context, List<ScreenshotEntity> images, List<ScreenshotEntity> selectedImages, ScreenshotGroupAdapter.OnCheckStatusChangedListener listener) {
        this.mContext = context;
        this.mImages = images;
        this.mSelectedImages = selectedImages;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshot, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ScreenshotEntity screenshotEntity = mImages.get(position);

        Glide.with(mContext)
                .load(screenshotEntity.getPath())
                .centerCrop()
                .into(holder.imageView);

        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new flag is the inverse of what the check icon currently shows, so the icon
                // state set at bind time is what the toggle works from.
                screenshotEntity.setSelect(!holder.ivCheck.isSelected());
                if (screenshotEntity.isSelect()) {
                    mSelectedImages.add(screenshotEntity);
                }
                else {
                    mSelectedImages.remove(screenshotEntity);
                }
                // Rebinding the row redraws the icon and the mask from the updated flag.
                notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onCheckChanged();
                }
            }
        });
        // Keeps the shared list matching the flag on every bind; the contains check stops a
        // duplicate add when a selected row is rebound, for example after the notifyItemChanged in
        // the click handler.
        if (screenshotEntity.isSelect()) {
            if (!mSelectedImages.contains(screenshotEntity)) {
                mSelectedImages.add(screenshotEntity);
            }
        }
        else {
            mSelectedImages.remove(screenshotEntity);
        }

        holder.ivCheck.setSelected(screenshotEntity.isSelect());
        holder.maskView.setVisibility(screenshotEntity.isSelect() ? View.VISIBLE : View.GONE);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is opened with the file path alone.
                PreviewActivity.startAct(mContext, screenshotEntity.getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mImages == null ? 0 : mImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView ivCheck;
        View maskView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            ivCheck = itemView.findViewById(R.id.iv_selected);
            maskView = itemView.findViewById(R.id.mask);
        }
    }
}
