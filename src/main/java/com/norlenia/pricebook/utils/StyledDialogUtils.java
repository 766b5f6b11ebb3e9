package com.norlenia.pricebook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * The app's loading dialog: one at a time, shared by every screen.
 */
public class StyledDialogUtils {
    private static StyledDialogUtils instance;
    private Dialog mLoading;
    private Activity mLoadingActivity;

    public static StyledDialogUtils getInstance() {
        if (instance == null) {
            instance = new StyledDialogUtils();
        }
        return instance;
    }

    /**
     * Shows a modal loading dialog over activity. Nothing happens for a null or finishing
     * activity, or when the dialog is already showing there.
     */
    public void loading(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mLoading != null && mLoading.isShowing() && mLoadingActivity == activity) {
            return;
        }
        dismissLoading();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mLoading = dialog;
        mLoadingActivity = activity;
    }

    /**
     * Closes the loading dialog, if one is showing.
     */
    public void dismissLoading() {
        // A dialog whose activity is already destroyed has no window left to close.
        if (mLoading != null && mLoading.isShowing() && !mLoadingActivity.isDestroyed()) {
            mLoading.dismiss();
        }
        mLoading = null;
        mLoadingActivity = null;
    }

    /**
     * Closes the loading dialog and shows msg as a toast, so a later dismissLoading() leaves the
     * message alone.
     */
    public void loadingError(Activity activity, String msg) {
        dismissLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
