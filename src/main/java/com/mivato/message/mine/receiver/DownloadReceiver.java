/*
 * Broadcast receiver for DownloadManager events. When a download completes successfully, it looks
 * the download up by the id carried in the broadcast, finds the file's local path and hands the
 * file to MivatoUtil.installApk. When a download notification is tapped, it opens the system
 * downloads list instead.
 */
package com.mivato.message.mine.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mivato.message.util.MivatoUtil;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // If the extra is missing, the id is -1 and the query below is filtered by that value.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                // Only successful downloads are installed; any other status falls through to
                // closing the cursor.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    String filePath = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String downloadFileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadFileUri != null) {
                            filePath = Uri.parse(downloadFileUri).getPath();
                        }
                    } else {
                        filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }

                    // A null or empty path skips the install.
                    if (!TextUtils.isEmpty(filePath)) {
                        MivatoUtil.installApk(context, new File(filePath));
                    }

                }
            }
            // The cursor is closed whether or not a row was found or a file installed.
            if (cursor != null) {
                cursor.close();
            }
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent viewIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        }
    }
}
