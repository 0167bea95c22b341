/*
 * Lists device screenshots in groups so the user can select, delete or upload them. Images are
 * requested from the presenter only after storage permission is granted, and
 * updateScreenshotGroupList replaces the adapter's groups. The adapter holds both the groups and
 * the selected list that the select-all toggle, delete and upload act on. Delete and upload first
 * confirm in a shared dialog, which invokes a private handler by reflection. Upload starts one
 * presenter call per selected file. onCodeSyncSuccessful removes each finished file and closes the
 * batch once nothing is left selected.
 */
package net.garrimex.go2global.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.BaseActivity;
import net.garrimex.go2global.base.util.concurrent.ApiExecutorFactory;
import net.garrimex.go2global.base.util.permission.GarriMexPermissions;
import net.garrimex.go2global.base.util.permission.IPermissionCallback;
import net.garrimex.go2global.base.util.permission.Permission;
import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.data.model.ScreenshotGroupEntity;
import net.garrimex.go2global.logic.presenter.ScreenshotPresenter;
import net.garrimex.go2global.ui.adapter.ScreenshotGroupAdapter;
import net.garrimex.go2global.ui.callback.G2GLoaderCallback;
import net.garrimex.go2global.utils.ListUtil;

public class SelectScreenshotActivity extends BaseActivity<ScreenshotPresenter> {

    private ScreenshotGroupAdapter mAdapter;
    private G2GLoaderCallback mLoaderCallback;
    private TextView tvRight;
    /**
     * Created anew for each upload batch, and null until the first upload.
     */
    private AlertDialog mUploadingDialog;
    private int uploadedCount = 1;
    /**
     * True from the moment the uploading dialog is shown until onCodeSyncSuccessful or
     * dismissUploadingDialog clears it; while set, a new upload is refused.
     */
    private boolean isUploadingInProcess;

    @Override
    public int getLayoutId() {
        return R.layout.act_select_screenshot;
    }

    @Override
    public void initView() {
        setupTitleLayout();
        RecyclerView rvImage = findViewById(R.id.rv_pictures);
        rvImage.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScreenshotGroupAdapter(this);
        rvImage.setAdapter(mAdapter);
        mAdapter.setOnCheckStatusChangedListener(new ScreenshotGroupAdapter.OnCheckStatusChangedListener() {
            @Override
            public void onCheckChanged() {
                // Keeps the title-bar label in step with the checks: "取消" when every item is
                // checked, "全选" otherwise.
                tvRight.setText(mAdapter.isAllItemChecked() ? "取消" : "全选");
            }
        });
        // On Jelly Bean and later the write-storage permission is requested; older versions pass
        // an empty name.
        String externalStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Manifest.permission.WRITE_EXTERNAL_STORAGE : "";
        // Request code 1001 matches the @Permission annotation on onPermissionCallback and the
        // retry in showPermissionDeniedDialog.
        GarriMexPermissions.getInstance()
                .setHost(this)
                .setRequestCode(1001)
                .setRequestPermission(externalStoragePermission)
                .request();
    }

    private void setupTitleLayout() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("选择图片");
        tvRight = findViewById(R.id.tv_right);
        tvRight.setText("全选");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no screenshots at all, the toggle only shows a toast.
                if (mAdapter.getTotalItemCount() == 0) {
                    Toast.makeText(SelectScreenshotActivity.this, "没有检测到截图！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read once before the loop: if all items were checked, every item is cleared,
                // otherwise every item is set. For example, with 3 of 5 checked, all 5 become
                // selected.
                boolean isAllChecked = mAdapter.isAllItemChecked();
                for (ScreenshotGroupEntity groupData : mAdapter.getDataList()) {
                    for (ScreenshotEntity data : groupData.getScreenshots()) {
                        data.setSelect(!isAllChecked);
                    }
                }
                tvRight.setText(isAllChecked ? "全选" : "取消");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reports granted only when exactly one result came back and it is PERMISSION_GRANTED; an
        // empty result, as from a cancelled request, counts as denied.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Permission(requestCode = 1001)
    public void onPermissionCallback(Permission.Result result, IPermissionCallback callback) {
        switch (result) {
            case GRANTED:
                // Images are loaded only once storage permission is granted.
                mPresenter.getAllImages(mAdapter.getSelectedImages());
                break;
            case DENIED:
            // A denial, with or without a rationale, offers to ask again; GO_SETTING sends the
            // user to settings instead.
            case RATIONAL:
                showPermissionDeniedDialog();
                break;
            case GO_SETTING:
                showGoSettingDialog();
                break;
            case NONE:
                Toast.makeText(this, "未检测到权限声明", Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void updateScreenshotGroupList(ArrayList<ScreenshotGroupEntity> screenshotGroupList) {
        mAdapter.update(screenshotGroupList, true);
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }

    public void deleteSelected(View view) {
        // The private handler is found by name so the confirm dialog can call it. If the name does
        // not match, method stays null and pressing OK only prints a stack trace.
        Method deleteImagesMethod = null;
        try {
            deleteImagesMethod = getClass().getDeclaredMethod("onConfirmDeleteSelectedImages");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The count in the message is taken before confirming; with nothing selected,
        // showAlertDialog shows a toast instead.
        showAlertDialog(String.format("确定要删除选中的 %s 项内容吗？", mAdapter.getSelectedImages().size()), deleteImagesMethod);
    }

    private void onConfirmDeleteSelectedImages() {
        List<ScreenshotEntity> selectedImages = mAdapter.getSelectedImages();
        // Only entries whose file existed and was deleted leave the selection, so entries whose
        // deletion failed stay selected.
        for (Iterator<ScreenshotEntity> iterator = selectedImages.iterator(); iterator.hasNext(); ) {
            ScreenshotEntity selectedImage = iterator.next();
            File file = new File(selectedImage.getPath());
            if (file.exists() && file.delete()) {
                iterator.remove();
                // Also drops the entry from its group and removes its media-store row.
                deleteSpecificFile(file);
            }
        }
        // The select-all label is reset only when every selected file was deleted.
        if (ListUtil.isListEmpty(mAdapter.getSelectedImages())) {
            tvRight.setText("全选");
        }
        mAdapter.notifyDataSetChanged();
    }

    private void deleteSpecificFile(File file) {
        // Once the activity is finishing, only the media-store row is removed and the list is left
        // as is.
        if (!isFinishing()) {
            // The labelled break stops at the first entry with this path across all groups.
            outer:
            for (ScreenshotGroupEntity groupData : mAdapter.getDataList()) {
                for (Iterator<ScreenshotEntity> iterator = groupData.getScreenshots().iterator(); iterator.hasNext(); ) {
                    ScreenshotEntity data = iterator.next();
                    if (data.getPath().equals(file.getPath())) {
                        iterator.remove();
                        // Removing the entry from the selected list too is what lets
                        // onCodeSyncSuccessful find the selection empty after the last upload.
                        mAdapter.getSelectedImages().remove(data);
                        break outer;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        // Deletes media-store rows whose DATA column matches the path with LIKE. The path is a
        // bound argument, but any '_' or '%' in it still acts as a wildcard.
        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{file.getPath()});
    }

    public void uploadSelected(View view) {
        Method uploadImageMethod = null;
        try {
            uploadImageMethod = getClass().getDeclaredMethod("onConfirmUploadSelectedImages");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        showAlertDialog(String.format("确定要上传选中的 %s 项内容吗？", mAdapter.getSelectedImages().size()), uploadImageMethod);
    }

    private void onConfirmUploadSelectedImages() {
        // Only one batch runs at a time. The flag stays set after the dialog is sent to the
        // background, so a new upload must wait until the batch ends.
        if (isUploadingInProcess) {
            Toast.makeText(mContext, "后台有上传任务正在执行，请稍候再试", Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is set inside showUploadingDialog before the task is handed to the executor.
        showUploadingDialog();
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                List<ScreenshotEntity> selectedImages = mAdapter.getSelectedImages();
                for (ScreenshotEntity selectedImage : selectedImages) {
                    File file = new File(selectedImage.getPath());
                    // Files missing from disk are skipped. They are never uploaded and stay
                    // selected, so the batch cannot end through onCodeSyncSuccessful while they
                    // remain.
                    if (file.exists()) {
                        mPresenter.uploadScreenshotToCDN(file);
                    }
                }
            }
        });
    }

    private void showUploadingDialog() {
        mUploadingDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.name)
                .setPositiveButton("后台运行", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage("截图正在上传，请稍候...")
                .show();
        isUploadingInProcess = true;
    }

    /**
     * Drops the uploaded file's entry from the list and its media-store row. The file on disk is
     * not deleted here. The batch ends, and the success dialog appears, only once the selection is
     * empty.
     */
    public void onCodeSyncSuccessful(File uploadFile) {
        deleteSpecificFile(uploadFile);
        // The batch ends only if the screen is still open and nothing is left selected. For
        // example, with 3 files selected, the first two calls only shrink the list and the third
        // shows the success dialog.
        if (!isFinishing() && ListUtil.isListEmpty(mAdapter.getSelectedImages())) {
            isUploadingInProcess = false;
            if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
                mUploadingDialog.dismiss();
            }
            tvRight.setText("全选");
            new AlertDialog.Builder(mContext)
                    .setCancelable(false)
                    .setTitle(R.string.name)
                    .setMessage("上传成功，您可前往Go2Global后台查看")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Shared confirm dialog. With an empty selection it shows a toast and skips the dialog; OK
     * runs the given method on this activity.
     */
    private void showAlertDialog(String message, Method method) {
        if (ListUtil.isListEmpty(mAdapter.getSelectedImages())) {
            Toast.makeText(this, "请先选择截图！", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.name)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // setAccessible is needed because the handlers are private. Any
                            // failure, including a null method, is caught and printed, and the
                            // dialog still closes.
                            method.setAccessible(true);
                            method.invoke(SelectScreenshotActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).setMessage(message).show();
    }

    private void showGoSettingDialog() {
        // The dialog has no negative button, so its only way out leads to the settings page.
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSettingsPage();
                        dialog.dismiss();
                    }
                }).setMessage("要使用截图功能，请依次启用“设置”>“权限”>“存储”。").show();
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks the system again directly with the same code 1001, so the answer
                        // comes back through onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SelectScreenshotActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                        dialog.dismiss();
                    }
                }).setMessage("此应用需要获取访问设备存储权限，才能提供截图功能。").show();
    }

    /**
     * Called when an upload fails, which ends the batch. Hides nothing when no upload dialog was
     * created or it is already hidden.
     */
    public void dismissUploadingDialog() {
        // The flag is cleared first, so a new upload is allowed even when no dialog is showing.
        isUploadingInProcess = false;
        if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
            mUploadingDialog.dismiss();
        }
    }
}
