package com.eltelix.edu.teacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts, a progress dialog and a result alert for one activity.
 */
public class DialogHelper {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    public DialogHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void toast(String message, int duration) {
        Toast.makeText(mActivity, message, duration).show();
    }

    public void showProgressDialog(String message) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setOnDismissListener(null);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Like showProgressDialog; the result is told by dismissProgressDialog(boolean, listener).
     */
    public void showProgressDialogWithResult(String message) {
        showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the dialog; on success a toast tells so. The listener runs once the dialog is gone
     * (at once when none is showing).
     */
    public void dismissProgressDialog(boolean isSuccess, DialogInterface.OnDismissListener onDismissListener) {
        if (isSuccess) {
            toast("提交成功", Toast.LENGTH_SHORT);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setOnDismissListener(onDismissListener);
            mProgressDialog.dismiss();
        } else if (onDismissListener != null) {
            onDismissListener.onDismiss(mProgressDialog);
        }
    }

    public void alertSubimitSuccessDialog(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
