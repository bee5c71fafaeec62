/*
 * Static helpers for the runtime write-storage permission (request, rationale and grant check),
 * for sending several files at once through a FileProvider, and for colouring the status bar.
 * Unlike PermissionChecker, the permission helpers here deal only with WRITE_EXTERNAL_STORAGE. The
 * answer to a request made here comes back to the activity under the caller's request code.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PermissionUtils {
    @SuppressLint({"NewApi"})
    public static void requestStoragePermission(Activity activity, int i) {
        // Activity.requestPermissions exists only from API 23, so this call depends on running on
        // such a device.
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, i);
    }

    public static void shareFiles(AppCompatActivity appCompatActivity, ArrayList<String> paths) {
        // Null or empty paths return without starting any activity.
        if (paths != null && paths.size() != 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.setType("*/*");
            Iterator<String> it = paths.iterator();
            while (it.hasNext()) {
                // The FileProvider authority is the package name, so getUriForFile throws
                // IllegalArgumentException unless a provider with exactly that authority covers
                // each file's path.
                uris.add(FileProvider.getUriForFile(appCompatActivity, appCompatActivity.getPackageName(), new File(it.next())));
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            appCompatActivity.startActivity(intent);
        }
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean hasStoragePermission(Context context) {
        // For example, API 22 returns true without a check, while API 23 asks ActivityCompat
        // whether write access is granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"NewApi"})
    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // draw system bar backgrounds, drop translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor exists only from API 21, which the version check guarantees.
            window.setStatusBarColor(activity.getResources().getColor(R.color.wa_colorPrimaryDark));
        }
    }


}
