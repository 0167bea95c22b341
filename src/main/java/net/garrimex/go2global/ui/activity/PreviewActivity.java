/*
 * Shows an image loaded by Glide from the path passed in the intent. A title-bar action opens
 * ImageInfoActivity for the same path.
 */
package net.garrimex.go2global.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.BaseActivity;

public class PreviewActivity extends BaseActivity {

    public static final String PREVIEW_IMAGE_PATH = "preview_image_path";

    private String imagePath;

    @Override
    public int getLayoutId() {
        return R.layout.act_preview;
    }

    @Override
    public void initView() {
        setupTitleLayout();
        imagePath = getIntent().getStringExtra(PREVIEW_IMAGE_PATH);
        // With a null or empty path nothing is loaded, and the image view stays as laid out.
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.iv_preview));
        }
    }

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("预览");
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText("图片信息");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same path on, so the info screen can find the screenshot record for
                // it.
                ImageInfoActivity.startAct(PreviewActivity.this, imagePath);
            }
        });

    }

    /**
     * Packs the path under PREVIEW_IMAGE_PATH, the key initView reads back.
     */
    public static void startAct(Context context, String imagePath) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(PREVIEW_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }
}
