/*
 * Wraps the system DownloadManager to fetch an APK into the app's external Downloads directory and
 * track it afterwards. download enqueues the request and returns the id the manager assigns.
 * clearCurrentTask, getDownloadStatus, getDownloadUri and getProgress each take that id back, look
 * up the service again, and query or remove the matching row. One shared instance holds the
 * Context used for every lookup.
 */
package com.weldetra.plugins.customsion.util.http;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadUtil {

    private Context mContext;
    private static DownloadUtil instance;

    private DownloadUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates the shared instance on first use. The Context passed on that first call is the one
     * kept; contexts given in later calls are ignored.
     */
    public static DownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtil(context);
        }
        return instance;
    }

    /**
     * Returns the id DownloadManager gives the queued request, which callers must keep to poll
     * status, progress or the file URI later. The destination name is fixed, so every download
     * targets the same path.
     */
    public long download(String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allowing both mobile data and Wi-Fi means the download is not held back waiting for one
        // network type.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 下载中及下载完成后，通知栏都显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //指定下载路径和下载文件名
        request.setDestinationUri(Uri.fromFile(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "aihuinan.apk")));
        // 通知栏显示的标题和描述
        request.setTitle(title);
        request.setDescription(description);
        // Marking the file as a package archive lets the finished download be recognised as an
        // installable APK.
        request.setMimeType("application/vnd.android.package-archive");
        // 获取DownloadManager
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        return downloadId;
    }

    /**
     * 清除当前任务
     */
    public void clearCurrentTask(long downloadId) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // An IllegalArgumentException from remove is caught and only logged, so a bad id does
            // not reach the caller.
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据返回的downloadId查询下载的状态
     */
    public int getDownloadStatus(long downloadId) {
        DownloadManager downloadMgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadMgr.query(query);
        int result;
        // A missing cursor or no row for the id is reported as STATUS_FAILED, the same value as a
        // real failed download.
        if (c != null && c.moveToFirst()) {
            result = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            c.close();
        } else {
            if (c != null) c.close();
            result = DownloadManager.STATUS_FAILED;
        }
        return result;
    }

    public Uri getDownloadUri(long downloadId) {
        DownloadManager downloadMgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadMgr.query(query);
        // Stays null when the query yields no cursor or no row for the id.
        Uri uri = null;
        if (c != null) {
            if (c.moveToFirst()) {
                uri = Uri.parse(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
            }
            c.close();
        }
        return uri;
    }

    /**
     * 计算下载进度
     */
    public float getProgress(long downloadId) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            long bytes_downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long bytes_total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            cursor.close();
            // Yields a fraction, not a percentage: 512 of 2048 bytes gives 0.25.
            return (float) bytes_downloaded / bytes_total;
        }
        if (cursor != null) cursor.close();
        // Returns 0 when there is no row for the id.
        return 0;
    }

}
