/*
 * Static settings shared by all instances pick the dialog provider, whether the status bar gets
 * dark text (the light-bar flag is set on API 23 and up unless light text was asked for), and
 * whether a touch outside the focused EditText hides the keyboard. Each activity tracks at most
 * one loading dialog: showing a new one first dismisses the old one, and dismissLoadingDialog only
 * dismisses it while it is added.
 */
package com.legendmohe.rappid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.legendmohe.rappid.util.UIUtil;

/**
 * Replacement for the rappid activity base: dialogs through the static DialogProvider, toasts,
 * the toolbar home button, a light status bar and hiding the keyboard on a touch outside the
 * focused text field.
 */
public class BaseActivity extends AppCompatActivity {

    private static DialogProvider sDialogProvider = new DefaultDialogProvider();
    private static boolean sLightStatusBarText;
    private static boolean sHideKeyboardTouchOutsideEnabled;

    private BaseDialogFragment mLoadingDialog;

    public static void setDialogProvider(DialogProvider dialogProvider) {
        sDialogProvider = dialogProvider;
    }

    public static DialogProvider getDialogProvider() {
        return sDialogProvider;
    }

    public static void setLightStatusBarText(boolean lightStatusBarText) {
        sLightStatusBarText = lightStatusBarText;
    }

    public static void setHideKeyboardTouchOutsideEnabled(boolean enabled) {
        sHideKeyboardTouchOutsideEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // light status bar text is the platform default; dark text needs the light-bar flag
        if (!sLightStatusBarText && Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (sHideKeyboardTouchOutsideEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                Rect rect = new Rect();
                focused.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    UIUtil.hideSoftKeyboard(getWindow());
                    focused.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(activityClass, null);
    }

    public void startActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public BaseDialogFragment showLoadingDialog() {
        return showLoadingDialog(sDialogProvider.createLoadingDialogFragment());
    }

    public BaseDialogFragment showLoadingDialog(String message) {
        return showLoadingDialog(sDialogProvider.createLoadingDialogFragment(message));
    }

    private BaseDialogFragment showLoadingDialog(BaseDialogFragment dialog) {
        dismissLoadingDialog();
        mLoadingDialog = dialog;
        return dialog.show(getSupportFragmentManager());
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isAdded()) {
                mLoadingDialog.dismissAllowingStateLoss();
            }
            mLoadingDialog = null;
        }
    }

    public BaseDialogFragment showPromptDialog(String message) {
        return sDialogProvider.createPromptDialogFragment(message).show(getSupportFragmentManager());
    }

    public BaseDialogFragment showPromptDialog(String title, String message) {
        return sDialogProvider.createPromptDialogFragment(title, message).show(getSupportFragmentManager());
    }

    public BaseDialogFragment showConfirmDialog(String message) {
        return sDialogProvider.createConfirmDialogFragment(message).show(getSupportFragmentManager());
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
