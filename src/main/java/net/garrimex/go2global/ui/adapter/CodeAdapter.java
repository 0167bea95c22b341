/*
 * Binds each CodeEntity to a list row, showing its code and its value after fixed label prefixes,
 * and keeps the most recently bound row holder for outside callers.
 */
package net.garrimex.go2global.ui.adapter;

import android.content.Context;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.adapter.CommonAdapter;
import net.garrimex.go2global.base.ui.adapter.ViewHolder;
import net.garrimex.go2global.data.model.CodeEntity;

public class CodeAdapter extends CommonAdapter<CodeEntity> {
    /**
     * Overwritten on every convert call, so it points at the last row bound, not at any particular
     * row.
     */
    private ViewHolder mViewHolder;
    public CodeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_realted_code;
    }

    @Override
    protected void convert(ViewHolder holder, CodeEntity codeEntity, int position) {
        this.mViewHolder = holder;
        holder.setText(R.id.tv_code, "词条ID: " + codeEntity.getCode());
        holder.setText(R.id.tv_value, "词条内容：" + codeEntity.getValue());
    }

    public ViewHolder getViewHolder() {
        return mViewHolder;
    }
}
