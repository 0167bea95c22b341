package net.garrimex.go2global.base.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import net.garrimex.go2global.base.mvp.AbsPresenter;
import net.garrimex.go2global.base.mvp.IView;
import net.garrimex.go2global.base.util.permission.IPermissionCallback;
import net.garrimex.go2global.base.util.permission.Permission;

/**
 * Base screen: sets the layout of getLayoutId() (none for 0), builds mPresenter from the type
 * argument and hands itself over as its view, then calls initView().
 */
public abstract class BaseActivity<P extends AbsPresenter> extends AppCompatActivity implements IView {

    protected Context mContext;
    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (isApplyPendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        mPresenter = (P) AbsPresenter.newTypeArgument(getClass(), 0, this);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        if (isApplyPendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public boolean isApplyPendingTransition() {
        return false;
    }

    /**
     * Opens the app's details page in the system settings.
     */
    public void showSettingsPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public void onPermissionGranted() {
    }

    /**
     * Receives a permission result when the screen has no @Permission method for its request code.
     */
    public void launchPicker(Permission.Result result, IPermissionCallback callback) {
    }
}
