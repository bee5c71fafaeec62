/*
 * Checks whether storage read permission is granted and starts a request when it is not. From API
 * 23 on it checks READ_EXTERNAL_STORAGE and requests the permissions in storagePermissions with
 * request code 123. When the system says a rationale is due, it first shows a non-cancelable
 * dialog. It returns true when the permission is granted or on older API levels, and false while a
 * request is pending, so the caller learns the outcome through the activity's permission result
 * callback.
 */
package com.example.whtsainsatafacebbokdownloder.util;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mobiapps.statusdavetogallery.R;

@SuppressLint("NewApi")
public class PermissionUtil {

    public static final String[] storagePermissions = new String[]{WRITE_EXTERNAL_STORAGE};

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(Context context) {
        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1 (22). Below
        // that, permissions are granted at install time and the method returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The context must be an Activity, or the cast throws ClassCastException.
            Activity activity = (Activity) context;
            if (activity.checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(false);
                    alert.setTitle(R.string.permission_necessary);
                    alert.setMessage(R.string.external_storage_and_camera_permission_are_necessary);
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // Code 123 identifies this request in the activity's
                            // onRequestPermissionsResult.
                            activity.requestPermissions(storagePermissions, 123);
                        }
                    });
                    alert.create().show();
                } else {
                    activity.requestPermissions(storagePermissions, 123);
                }
                return false;
            }
        }
        return true;
    }
}
