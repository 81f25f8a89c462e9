/**
 * Stand-in for AndPermission 1.x (com.yanzhenjie.permission): only the members this app calls, including
 * onRequestPermissionsResult(int, String[], int[], PermissionListener), which no served version has.
 * Requests go to the Activity or support Fragment through requestPermissions; the app routes the answer back here.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity, null);
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment.getActivity(), fragment);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Sends each answer to onSucceed when every permission was granted, else to onFailed with the refused ones. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    /** A dialog that explains the request and then resumes or cancels it. */
    public static AlertDialog.Builder rationaleDialog(Context context, final Rationale rationale) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("友好提醒")
                .setMessage("您已拒绝过授权，没有这些权限将无法继续，请把权限赐予我吧！")
                .setPositiveButton("好，给你", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    /** A dialog that offers the app's system settings page, opened for result with requestCode. */
    public static AlertDialog.Builder defaultSettingDialog(Activity activity, int requestCode) {
        return settingDialog(activity, null, requestCode);
    }

    public static AlertDialog.Builder defaultSettingDialog(Fragment fragment, int requestCode) {
        return settingDialog(fragment.getActivity(), fragment, requestCode);
    }

    private static AlertDialog.Builder settingDialog(final Activity activity, final Fragment fragment, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("好，去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .setNegativeButton("取消", null);
    }

    public static class Request {
        private final Activity activity;
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Request requestCode(int code) {
            requestCode = code;
            return this;
        }

        public Request permission(String... perms) {
            permissions = perms;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            rationaleListener = listener;
            return this;
        }

        /** Asks the system; when a permission was refused before and a rationale listener is set, explains first. */
        public void send() {
            // Unlike the library, which reports success at once when every permission is already
            // granted, this stub always asks the system for all of them, so each answer comes back
            // through onRequestPermissionsResult.
            boolean explain = false;
            for (String permission : permissions) {
                explain |= fragment != null ? fragment.shouldShowRequestPermissionRationale(permission)
                        : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            if (explain && rationaleListener != null) {
                rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                    @Override
                    public void cancel() {
                        Object target = fragment != null ? fragment : activity;
                        if (target instanceof PermissionListener) {
                            ((PermissionListener) target).onFailed(requestCode, Arrays.asList(permissions));
                        }
                    }

                    @Override
                    public void resume() {
                        request();
                    }
                });
            } else {
                request();
            }
        }

        private void request() {
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }
}
