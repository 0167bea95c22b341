/*
 * Started by ScreenShotHelper to obtain the two grants a screenshot needs: write access to
 * external storage, then the system's screen-capture consent. initView asks for storage access
 * through GarriMexPermissions, which reports back through launchPicker. Once access is granted,
 * onPermissionGranted launches the capture intent, and onActivityResult hands the answer to
 * ScreenShotHelper and finishes. Denials lead to dialogs that either ask again with the same
 * request code 1000 or send the user to settings.
 */
package net.garrimex.go2global.logic.screenshot;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.BaseActivity;
import net.garrimex.go2global.base.util.permission.GarriMexPermissions;
import net.garrimex.go2global.base.util.permission.IPermissionCallback;
import net.garrimex.go2global.base.util.permission.Permission;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RequestPermissionActivity extends BaseActivity {

    /** Activity回调对应的请求码 */
    public static final int REQUEST_MEDIA_PROJECTION = 18;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        GarriMexPermissions.getInstance()
                .setHost(this)
                .setRequestCode(1000)
                .setRequestPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Manifest.permission.WRITE_EXTERNAL_STORAGE: "")
                .request();
    }

    @Override
    public void onPermissionGranted() {
        // Null when ScreenShotHelper has no MediaProjectionManager yet, which
        // requestCapturePermission sets before it starts this activity. In that case there is
        // nothing to ask and the screen closes.
        Intent intent = ScreenShotHelper.getInstance().getProjectionIntent();
        if (intent != null) {
            startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
        } else {
            finish();
        }
    }

    @Override
    public void launchPicker(Permission.Result pickerResult, IPermissionCallback callback) {
        // 根据权限校验结果做出响应
        switch (pickerResult) {
            case GRANTED:
                onPermissionGranted();
                break;
            // Denied and rationale results share one dialog that asks again; GO_SETTING gets the
            // settings guide instead.
            case DENIED:
            case RATIONAL:
                showPermissionDeniedDialog();
                break;
            case GO_SETTING:
                showGoSettingDialog();
                break;
            case NONE:
                // NONE shows a message but does not finish the activity.
                Toast.makeText(this, "未检测到权限声明", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED;
        // an empty result array counts as denied.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture-consent result is forwarded; ScreenShotHelper marks itself ready when
        // the result is RESULT_OK with data.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            ScreenShotHelper.getInstance().onActivityResult(this, resultCode, data);
        }
        // Finishes for every result, including a cancelled consent, so the caller must call
        // takeScreenshot again to retry.
        finish();
    }

    /**
     * 展示前往设置界面引导弹窗
     */
    private void showGoSettingDialog() {
        // The dialog is not cancelable, so the user has to pick a button, and both buttons finish
        // the activity.
        new AlertDialog.Builder(mContext).setCancelable(false).setTitle(R.string.name)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens settings and then closes this screen, so screen-capture consent is not
                // asked in this pass.
                showSettingsPage();
                dialog.dismiss();
                finish();
            }
        }).setMessage("要使用截图功能，请依次启用“设置”>“权限”>“存储”。").show();
    }

    /**
     * 权限校验未通过的拒绝弹窗
     */
    private void showPermissionDeniedDialog() {
        // Its only button asks for storage access again directly through ActivityCompat with code
        // 1000. The outcome comes back through onRequestPermissionsResult, and the activity stays
        // open meanwhile.
        new AlertDialog.Builder(mContext).setCancelable(false).setTitle(R.string.name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(RequestPermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                dialog.dismiss();
            }
        }).setMessage("此应用需要获取访问设备存储权限，才能提供截图功能。").show();
    }
}
