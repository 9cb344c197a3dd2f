/*
 * Starts the system installer for an APK, choosing the path by SDK level. On Android 8 and above
 * it first checks whether this app may request package installs; if not, it opens the
 * unknown-sources settings screen through the current activity instead of installing. On 7.x it
 * wraps the file path in a FileProvider content URI and grants read permission. Below 7 it passes
 * the URI as given.
 */
package com.weldetra.plugins.customsion.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.weldetra.plugins.customsion.ActivityContext;

import java.io.File;

public class InstallUtil {
    /**
     * Request code passed to startActivityForResult, so the activity that started the settings
     * screen can recognise the result when it returns.
     */
    public static int UNKNOWN_CODE = 2018;


    private InstallUtil(){

    }

    public static void install(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstallO(context, uri);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startInstallN(context, uri);
        } else {
            startInstall(context, uri);
        }
    }

    /**     * 安装应用     */
    private static  void  startInstall(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private static   void  startInstallN(Context context, Uri uri) {//参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,   参数3  共享的文件
        // uri.getPath() must lie under a path that the provider with this authority exposes;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(context, "net.weldetra.aihuinan.fileprovider",
                new File(uri.getPath()));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //provider授权
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    private static  void startInstallO(final Context context, Uri uri) {
        boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
        if (installAllowed) {
            //安装应用的逻辑
            startInstallN(context, uri);
        } else {
            //请求安装未知应用来源的权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // Only the settings screen opens here; this method does not resume the install
            // afterwards.
            ActivityContext.getInstance().getActivity().startActivityForResult(intent, UNKNOWN_CODE);
        }
    }


}
