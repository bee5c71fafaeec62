/*
 * On API 23 and later, checks whether external storage read access is granted. If it is not,
 * starts a runtime request for a set of permissions, first showing an explanatory dialog when the
 * system asks for a rationale. The user's answer arrives later in the activity's
 * onRequestPermissionsResult with request code 123, so false means "not granted yet" rather than
 * "denied".
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mobiapps.statusdavetogallery.R;

@SuppressLint({"NewApi"})
public class PermissionChecker {
    // All seven are requested together whenever storage read access is missing, so a single
    // request covers camera, audio and network as well.
    public static final String[] requiredPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.CAMERA"};


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cast needs an Activity context; an application or service context throws
            // ClassCastException here.
            final Activity activity = (Activity) context;
            if (activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // True after the user has denied once without choosing "don't ask again". In that
                // case nothing is requested until the positive button is tapped, and cancelling
                // the dialog requests nothing.
                if (activity.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.permission_necessary);
                    builder.setMessage(R.string.external_storage_and_camera_permission_are_necessary );
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.requestPermissions(PermissionChecker.requiredPermissions, 123);
                        }
                    });
                    builder.create().show();
                } else {
                    activity.requestPermissions(requiredPermissions, 123);
                }
                // False is returned at once in both branches, before the user has answered.
                return false;
            }
        }
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        return true;
    }
}
