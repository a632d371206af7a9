/*
 * Queues one download of the given URL with Android's DownloadManager, which fetches it in the
 * background and keeps its notification after completion.
 */
package com.example.sellerandroid

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil

/**
 * Hands one file's URL to Android's DownloadManager, saved under the public Downloads folder.
 */
class DownloadController(private val context: Context, private val url: String) {

    fun enqueueDownload() {
        // The saved file name comes from the URL alone, because no content disposition or MIME
        // type is passed.
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null))
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }
}
