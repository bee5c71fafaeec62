/*
 * Asks the system media scanner to scan one file. The constructor stores the file and connects,
 * the connected callback requests a scan of the file's absolute path, and the completion callback
 * disconnects, so callers only need to construct the object.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mediaScannerConnection;
    private File file;

    public MediaScanNotifier(Context context, File file) {
        this.file = file;
        mediaScannerConnection = new MediaScannerConnection(context, this);
        mediaScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mediaScannerConnection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.mediaScannerConnection.disconnect();
    }
}
