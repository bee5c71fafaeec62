/*
 * Copies a file into the fixed "All Status Downloader/Status Saver" folder on external storage,
 * then makes the copy known to media apps in two ways: with MediaScannerConnection and with a scan
 * broadcast. The context passed to the constructor is kept in a static field that the static
 * copyAndScan reads. A FileCopier must therefore be constructed first; otherwise the copy still
 * happens, but the scan steps fail and the exception is only printed.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopier {
    /**
     * Static, so every caller uses the context from the most recently constructed instance.
     */
    private static Context context;

    public FileCopier(Context context2) {
        context = context2;
    }

    /**
     * Copies file into the save folder under its own name, then has the media scanner index the
     * copy; any exception is printed, not thrown, and a failed copy is not scanned.
     */
    public static void copyAndScan(File file) {
        try {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            sb.append(absolutePath);
            sb.append("/All Status Downloader/Status Saver/");
            // sb2 is the folder path ending in a slash. For example, /x/a.jpg is copied to
            // <storage>/All Status Downloader/Status Saver/a.jpg, replacing any file already there
            // with that name.
            String sb2 = sb.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2);
            sb3.append(file.getName());
            copyFile(file, new File(sb3.toString()));
            StringBuilder sb4 = new StringBuilder();
            sb4.append(sb2);
            sb4.append(file.getName());
            // scanFile runs asynchronously. The callback only logs the scanned path and the
            // content uri, which is null if the scan failed.
            MediaScannerConnection.scanFile(context, new String[]{sb4.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Scanned ");
                    sb.append(path);
                    sb.append(":");
                    Log.e("ExternalStorage", sb.toString());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("-> uri=");
                    sb2.append(uri);
                    Log.e("ExternalStorage", sb2.toString());
                }
            });
            // Sends a second scan request for the same target path as a broadcast.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb2);
            sb5.append(file.getName());
            intent.setData(Uri.fromFile(new File(sb5.toString())));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A failed copy deletes the empty or partly written target and is thrown to the caller
    public static void copyFile(File source, File target) throws IOException {
        // The result of mkdirs is not checked; if the folder is still missing, createNewFile below
        // throws IOException.
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        if (!target.exists()) {
            target.createNewFile();
        }
        FileChannel fileChannel = null;
        try {
            FileChannel channel = new FileInputStream(source).getChannel();
            try {
                fileChannel = new FileOutputStream(target).getChannel();
                // Copies channel.size() bytes into the target starting at position 0. Opening the
                // FileOutputStream has already truncated the target, so no bytes from an older,
                // longer file remain.
                fileChannel.transferFrom(channel, 0, channel.size());
                if (channel != null) {
                    channel.close();
                }
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (Throwable th) {
                if (channel != null) {
                    channel.close();
                }
                if (fileChannel != null) {
                    fileChannel.close();
                }
                throw th;
            }
        } catch (Throwable th2) {
            if (fileChannel != null) {
                fileChannel.close();
            }
            if (fileChannel != null || target.length() == 0) {
                target.delete();
            }
            throw th2;
        }
    }
}
