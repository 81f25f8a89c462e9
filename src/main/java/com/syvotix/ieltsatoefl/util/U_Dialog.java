/*
 * Static helpers for the app's dialogs. At most one progress dialog is tracked, and each
 * showProgress replaces it. The most recent alert built here is kept for dismissAlert. Alerts take
 * their title, message and button texts either as strings or as string resource ids. showAlert
 * only creates the dialog, while showAlertDirect also shows it.
 */
package com.syvotix.ieltsatoefl.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * 一个静态的加载框和最近一个提示框
 */
public class U_Dialog {
    private static ProgressDialog progressDialog;
    private static AlertDialog alertDialog;

    public static void showProgress(Context context, boolean cancelable) {
        // Closing the previous progress dialog first keeps the static field pointing at the one
        // now visible.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("努力加载中......");
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                // dismiss can throw once the owning window is gone; the reference is cleared
                // either way.
                progressDialog.dismiss();
            } catch (Exception e) {
                U_Log.e(e);
            }
            progressDialog = null;
        }
    }

    /**
     * labels = {标题, 内容, 确认, 取消}
     */
    public static AlertDialog showAlert(Context context, Drawable icon, String[] labels,
                                        DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // The array needs at least four entries; each call overwrites alertDialog, so dismissAlert
        // closes only the latest one.
        return alertDialog = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(labels[0])
                .setMessage(labels[1])
                .setPositiveButton(labels[2], ok)
                .setNegativeButton(labels[3], cancel)
                .create();
    }

    public static AlertDialog showAlert(Context context, Drawable icon, int[] labels,
                                        DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Resource ids are resolved through the given context before the dialog is built.
        return showAlert(context, icon, new String[]{context.getString(labels[0]), context.getString(labels[1]),
                context.getString(labels[2]), context.getString(labels[3])}, ok, cancel);
    }

    public static void showAlertDirect(Context context, Drawable icon, String[] labels,
                                       DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showAlert(context, icon, labels, ok, cancel).show();
    }

    public static void showAlertDirect(Context context, Drawable icon, int[] labels,
                                       DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showAlert(context, icon, labels, ok, cancel).show();
    }

    public static void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
