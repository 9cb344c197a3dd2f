/*
 * Downloads an APK into the public Downloads folder, shows a progress dialog, and starts the
 * installer when the download completes. Calls go init, then showDownloadDialog.
 * showDownloadDialog deletes any old file with the same name, shows the dialog, builds the handler
 * and runs downloadFile on the shared pool. downloadFile stores the percent in mProgress and sends
 * DOWNLOADING messages, which the handler copies into the dialog on its own thread.
 * DOWNLOAD_FINISH closes the dialog and launches the install through a FileProvider URI.
 */
package com.weldetra.plugins.customsion.util.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.weldetra.plugins.customsion.util.AppUtil;
import com.weldetra.plugins.customsion.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadApkUtil {
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Placeholder until init calls setMfileName.
     */
    private String mfileName="aihuinan.apk";
    private Handler mUpdateProgressHandler;
    private UpdateAppDialog mDownloadDialog;
    /**
     * Written by the download thread and read on the handler's thread when a DOWNLOADING message
     * arrives, so the dialog shows whatever value is current at that moment.
     */
    private int mProgress;
    /**
     * The read loop runs while this is false; it is set true after a complete download.
     */
    private boolean mIsCancel = false;
    String  url;
    Context context;
    public void init(Context context,String url) {
      this.context=context;
      this.url=url;

      setMfileName();
  }
    /**
     * Example: version 1.2.0 at 5 March 14:07:09 gives aihuinan_1.2.0_0305140709.apk. The version
     * comes from context, so context must be set first.
     */
    public void setMfileName() {
        Date    date   =   new Date();
        SimpleDateFormat format   =   new SimpleDateFormat("MMddHHmmss");
        String    fileName =format.format(date);
        mfileName = "aihuinan_"+AppUtil.getVersionName(context)+"_"+fileName+".apk";
    }
    public void  initHandler(){
        // Handler() with no Looper binds to the calling thread's looper, so initHandler must run
        // on a thread that has one, and the dialog is then touched only from that thread.
        mUpdateProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOADING:
                        mDownloadDialog.setProgress(mProgress);
                        break;
                    case DOWNLOAD_FINISH:
                        mDownloadDialog.dismiss();// 取消下载对话框显示
                        //安装
                        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        // Rebuilds the path showDownloadDialog wrote to, so mfileName must not
                        // change between the two.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mfileName);
                        // Below Android 7 a file URI is used; from 7 on, a content URI under the
                        // authority packageName + ".customsion.provider", which must match a
                        // declared provider.
                        Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) :
                                FileProvider.getUriForFile(
                                        context,
                                      context.getPackageName()+".customsion.provider",
                                        file
                                );
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Read permission lets the installer open the content URI; NEW_TASK is
                        // needed because context may not be an activity.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(installIntent);
                        break;
                }
            }
        };
    }





    public void downloadFile(File apkFile) {
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setReadTimeout(1000 * 60 * 1);
            conn.setConnectTimeout(1000 * 30);
            conn.connect();
            is = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length, which the end test
            // below accepts.
            int total = conn.getContentLength();
            fos = new FileOutputStream(apkFile);
            int count = 0;
            byte[] buffer = new byte[1024];
            while (!mIsCancel) {
                int numread = is.read(buffer);
                if (numread != -1) {
                    count += numread;
                }
                //计算进度条的当前位置
                mProgress = (int) (((float) count / total) * 100);
                System.out.println("mProgress" + mProgress);
                //更新进度条
                mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);

                // 下载完了
                // 长度未知（分块传输）时，流结束即下载完
                if (numread < 0 && (total == count || total == -1)) {
                    mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    if (numread != -1) {
                        fos.write(buffer, 0, numread);
                    }
                    // Also stops the while condition for this instance.
                    mIsCancel=true;
                    break;
                }
                // 流已结束但长度不符，停止读取，关闭对话框
                if (numread < 0) {
                    mUpdateProgressHandler.post(() -> mDownloadDialog.dismiss());
                    break;
                }
                // Each chunk is written after the end checks and before the next read.
                if (numread != -1)
                    fos.write(buffer, 0, numread);
            }

        } catch (Exception e) {
            // Any failure closes the dialog and leaves the partial file in place.
            e.printStackTrace();
            mUpdateProgressHandler.post(() -> mDownloadDialog.dismiss());
        } finally {
            // Close errors are ignored, so they can't mask the outcome already reported.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }
    public void showDownloadDialog(){
        // Uses the name set by init; an existing file with that name is deleted so the download
        // starts from an empty file.
        final File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mfileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        mDownloadDialog = new UpdateAppDialog(context);
        mDownloadDialog.show();
        // The handler is built here, on the caller's thread and before the task is queued, because
        // downloadFile sends to it from the first chunk.
        initHandler();
        // Runs on ThreadUtils' shared pool; if that pool's queue is full, the oldest queued task
        // is dropped.
        ThreadUtils.exec(()->downloadFile(apkFile));
    }
}
