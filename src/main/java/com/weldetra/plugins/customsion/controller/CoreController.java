/*
 * Controller for the "core/" actions: each @RequestMapping method handles one action path,
 * receives its arguments by @Param name, and returns a Response that the plugin serializes. Async
 * methods are the exception: they get the PluginCall and resolve it themselves. init runs queued
 * startup tasks and SDK setup, and login, sendMsg and logout share one instant-messaging client.
 * The remaining methods start liveness checks, location lookup, app update downloads and WeChat
 * mini program launches.
 */
package com.weldetra.plugins.customsion.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.getcapacitor.PluginCall;
import com.linkface.ui.enums.LFLivenessMotion;
import com.weldetra.plugins.customsion.ActivityContext;
import com.weldetra.plugins.customsion.CommonConstants;
import com.weldetra.plugins.customsion.face.FaceUtil;
import com.weldetra.plugins.customsion.face.LivenessListener;
import com.weldetra.plugins.customsion.im.ImClient;
import com.weldetra.plugins.customsion.im.ImHandler;
import com.weldetra.plugins.customsion.map.GDMapUtil;
import com.weldetra.plugins.customsion.mvc.Response;
import com.weldetra.plugins.customsion.util.PluginCallUtil;
import com.weldetra.plugins.customsion.util.ThreadUtils;
import com.weldetra.plugins.customsion.util.annotation.Controller;
import com.weldetra.plugins.customsion.util.annotation.Param;
import com.weldetra.plugins.customsion.util.annotation.RequestMapping;
import com.weldetra.plugins.customsion.util.http.DownloadApkUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Controller("core/")
public class CoreController implements Serializable {

    @RequestMapping("init")
    public Response init() {
        ActivityContext ac = ActivityContext.getInstance();
        ac.init();
        List list = ac.getNewList();
        // The shared list is cleared before the copied tasks run, so a later init does not run
        // them again.
        if (!list.isEmpty()) {
            ac.getList().clear();
            // run the tasks queued before initialization
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = (Runnable) iterator.next();
                // Each queued entry must be a Runnable, or the cast fails.
                ThreadUtils.exec(runnable);
            }
        }
        // Requires setActivity to have been called, since crash reporting and the AMap privacy
        // flags use the bridge activity's application context.
        CrashReport.initCrashReport(ac.getActivity().getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // 定位权限提示
        AMapLocationClient.updatePrivacyShow(ac.getActivity().getApplicationContext(),true,true);
        AMapLocationClient.updatePrivacyAgree(ac.getActivity().getApplicationContext(), true);
        return new Response();
    }

    ImClient client;

    @RequestMapping("login")
    public Response login(@Param("token") String token) {
        // Only one client is kept: any previous connection is closed before a new one replaces it.
        if (this.client != null) {
            this.client.close();
        }
        this.client = new ImClient();
        String urlStr = CommonConstants.Im_Host;
        // For token abc this builds "token=abc&resource=Android".
        String param = "token=" + token + "&resource=Android";
        this.client.setConfig(urlStr, param, 3, new ImHandler());
        this.client.connect();
        return new Response();
    }

    @RequestMapping("sendMsg")
    public Response sendMsg(@Param("msg") String msg) {
        // Depends on login having set the client field.
        this.client.sendMsg(msg);
        return new Response();
    }

    @RequestMapping("logout")
    public Response logout() {
        // Like sendMsg, this requires a prior login.
        this.client.close();
        return new Response();
    }

    @RequestMapping(value = "liveness", async = true)
    public Response liveness(@Param("PluginCall") PluginCall call) {
        ArrayList<LFLivenessMotion> motions = new ArrayList<>();
        motions.add(LFLivenessMotion.BLINK);
        motions.add(LFLivenessMotion.SHAKE_HEAD);
        FaceUtil face = new FaceUtil(motions, ActivityContext.getInstance().getActivity(), new LivenessListener(call));
        face.requestToken("liveness");
        return new Response();
    }

    @RequestMapping(value = "getGeolocation", async = true)
    public Response getGeolocation(@Param("PluginCall") PluginCall call) {
        // On API 23 and later, a missing coarse or fine location permission triggers a request
        // with request code 4; the lookup below does not wait for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean coarseGranted = ActivityContext.getInstance().getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean fineGranted = ActivityContext.getInstance().getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!coarseGranted || !fineGranted) {
                ActivityContext.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 4);   //自定义的code
            }
        }
        LocationManager manager = (LocationManager) ActivityContext.getInstance().getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the call is resolved with a failure payload instead of
        // starting a location request.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(ActivityContext.getInstance().getActivity(), "请打开定位或位置信息开关！", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityContext.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 4);   //自定义的code
            }
            call.resolve(PluginCallUtil.getFailure(null, "请打开定位或位置信息开关！"));
        } else {
            // The call is handed to GDMapUtil; the Response this async method returns is not sent.
            GDMapUtil gd = new GDMapUtil();
            gd.setPluginCall(call);
            gd.initLocationOption(ActivityContext.getInstance().getActivity());
            gd.start();
        }
        return new Response();
    }

    @RequestMapping("doUpdate")
    public Response doUpdate(@Param("url") String url) {
        // Runs init again first, which runs any newly queued tasks and repeats the crash-report
        // and AMap setup before the download dialog is shown.
        this.init();
        try {
            DownloadApkUtil download = new DownloadApkUtil();
            download.init(ActivityContext.getInstance().getActivity(), url);
            download.showDownloadDialog();
        } catch (Exception e) {
            e.printStackTrace();
            return new Response(e.toString(), false);
        }
        return new Response(true);
    }

    @RequestMapping("openApplets")
    public Response openApplets(@Param("userName") String userName, @Param("path") String path) {
        // The WeChat API is created with CommonConstants.APPID; if the WeChat app is not
        // installed, a false Response with a message is returned instead.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ActivityContext.getInstance().getActivity(), CommonConstants.APPID); //替换成自己的
        // 判断是否安装微信APP
        if (iwxapi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
            return new Response(true);
        } else {
            return new Response("您尚未安装微信程序，快去下载一个吧！", false);
        }
    }

}
