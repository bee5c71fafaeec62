// Stand-in for PRDownloader's Error, handed to OnDownloadListener.onError when a download fails.
package com.downloader;

public class Error {
}
