/*
 * Content observer that, on each change notification, reads the progress for its download id from
 * DownloadUtil and posts it to the given handler. The message carries a map with "percent" and
 * this observer itself, so the receiving side can tell which observer reported.
 */
package com.weldetra.plugins.customsion.observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.weldetra.plugins.customsion.util.http.DownloadUtil;

import java.util.HashMap;
import java.util.Map;

public class ApkDownloadProgressObserver extends ContentObserver {
    DownloadUtil mDownloadUtil;
    Handler mHandler;
    private long downloadId=-1;
    public ApkDownloadProgressObserver(Handler handler, DownloadUtil downloadUtil, long downloadId) {
        super(handler);
        mHandler=handler;
        this.downloadId = downloadId;
        mDownloadUtil=downloadUtil;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float progress = mDownloadUtil.getProgress(downloadId);
        System.out.println("更新进度: "+progress);
        // The message what stays at its default of 0, so the handler has to tell these messages
        // apart by their map payload.
        Message msg=new Message();
        Map map=new HashMap();
        map.put("percent",progress);
        map.put("observer",this);
        msg.obj=map;
        mHandler.sendMessage(msg);
    }
}
