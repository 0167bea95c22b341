/*
 * Shows a screenshot and the string codes linked to it, and lets the user unlink a code by swiping
 * its row left. The image path comes from the intent. The codes come from the stored screenshot
 * record as JSON array text, and each is paired with its internal string in a CodeAdapter row.
 * relatedCodes holds that JSON text; each swipe rewrites it and saves it back through
 * Go2GlobalDBHelper, so the list and the stored record change together.
 */
package net.garrimex.go2global.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.BaseActivity;
import net.garrimex.go2global.data.model.CodeEntity;
import net.garrimex.go2global.data.model.ScreenshotDBEntity;
import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.ui.adapter.CodeAdapter;

public class ImageInfoActivity extends BaseActivity {

    /**
     * Intent extra key for the image path; it has the same value as PreviewActivity's key.
     */
    public static final String PREVIEW_IMAGE_PATH = "preview_image_path";

    private CodeAdapter mAdapter;

    /**
     * JSON array text of the codes tied to imagePath. It stays null when no record exists and is
     * replaced after each swipe.
     */
    private String relatedCodes;
    private String imagePath;

    @Override
    public int getLayoutId() {
        return R.layout.act_image_info;
    }

    @Override
    public void initView() {
        setupTitleLayout();
        imagePath = getIntent().getStringExtra(PREVIEW_IMAGE_PATH);
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.iv_preview));
        }
        RecyclerView rvCode = findViewById(R.id.rv_code);
        mAdapter = new CodeAdapter(mContext);
        rvCode.setLayoutManager(new LinearLayoutManager(mContext));
        rvCode.setAdapter(mAdapter);
        // mItemTouchHelper has a field initializer, so it already exists when initView runs.
        mItemTouchHelper.attachToRecyclerView(rvCode);
        ArrayList<CodeEntity> codeList = new ArrayList<>();
        // The record is looked up by image path; with no record, relatedCodes stays null and the
        // list stays empty.
        ScreenshotDBEntity screenshotInfo = Go2GlobalDBHelper.getInstance().getTargetScreenshotInfo(imagePath);
        if (screenshotInfo != null) {
            relatedCodes = screenshotInfo.getRelatedCodes();
        }
        if (!TextUtils.isEmpty(relatedCodes)) {
            // Each element is read with getAsString, so the array must hold plain values; for
            // example ["a","b"] gives two rows, each showing getStringInternal of its code.
            JsonArray jsonArray = JsonParser.parseString(relatedCodes).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                String code = jsonArray.get(i).getAsString();
                codeList.add(new CodeEntity(code, Go2GlobalCore.getInstance().getStringInternal(code)));
            }
            mAdapter.update(codeList, true);
        }
    }

    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // No drag flags and only the LEFT swipe flag, so rows can only be swiped left.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Rows never move, since dragging is not enabled.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position at swipe time indexes both the adapter list and the row removal below.
            int position = viewHolder.getAdapterPosition();
            CodeEntity codeEntity = mAdapter.getDataList().get(position);
            // The current relatedCodes is parsed again, so the saved JSON keeps the effect of
            // earlier swipes.
            JsonArray jsonArray = JsonParser.parseString(relatedCodes).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                String code = jsonArray.get(i).getAsString();
                if (code.equals(codeEntity.getCode())) {
                    jsonArray.remove(new JsonPrimitive(code));
                }
            }
            mAdapter.getDataList().remove(position);
            mAdapter.notifyItemRemoved(position);
            // The shortened array is written back as text and stored for the same image path, so
            // reopening this screen shows the list without the swiped code.
            relatedCodes = jsonArray.toString();
            Go2GlobalDBHelper.getInstance().updateRelatedCodes(imagePath, relatedCodes);
        }
    });

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("图片信息");
    }

    /**
     * Opens this screen for the given image path, stored under PREVIEW_IMAGE_PATH.
     */
    public static void startAct(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageInfoActivity.class);
        intent.putExtra(PREVIEW_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }
}
