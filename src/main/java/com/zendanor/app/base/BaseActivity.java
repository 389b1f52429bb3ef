/*
 * Gives every subclass the same start: layout, then loading dialog, then initData with the saved
 * state, which is null on a fresh start.
 */
package com.zendanor.app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.dialog.LoadingDialog;

/**
 * Base screen: inflates {@link #getLayoutId()}, then hands over to {@link #initData(Bundle)} in
 * place of onCreate, and keeps a loading dialog for its subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private LoadingDialog mLoadingDialog;

    public abstract int getLayoutId();

    public abstract void initData(Bundle bundle);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData, so subclasses can look up their views there.
        setContentView(getLayoutId());
        // Made before initData, so showLoadingDialog already works from inside it.
        mLoadingDialog = WidgetUtils.getLoadingDialog(this);
        initData(savedInstanceState);
    }

    public void showLoadingDialog() {
        // runOnUiThread lets callbacks on other threads show or hide the dialog.
        runOnUiThread(() -> mLoadingDialog.show());
    }

    public void dismissLoadingDialog() {
        runOnUiThread(() -> mLoadingDialog.dismiss());
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes, so no dialog window outlives it.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }
}
