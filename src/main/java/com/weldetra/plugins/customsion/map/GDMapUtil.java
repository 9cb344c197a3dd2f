/*
 * Wraps an AMap location client so that one Capacitor PluginCall gets answered with a single
 * position fix. initLocationOption creates the client if there is none, sets continuous,
 * high-accuracy, GPS-first requests every 2000 ms with caching off, and attaches a listener;
 * start() then begins the requests. The listener resolves pluginCall on the first report with
 * error code 0, or once count has reached 30 failed reports, and stops and destroys the client
 * either way. setPluginCall must come before initLocationOption, and count is shared between this
 * object and its listener and is only ever incremented inside this class.
 */
package com.weldetra.plugins.customsion.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.weldetra.plugins.customsion.util.PluginCallUtil;

/**
 * 高德地图的工具类
 */
public class GDMapUtil {
    /**
     * Created by initLocationOption when there is none. stop() destroys it and clears the field, so
     * the next request builds a new one.
     */
    public AMapLocationClient locationClient;
    /**
     * The single call that both the client-creation failure and the listener answer; the inner
     * listener reads it from the enclosing object.
     */
    PluginCall pluginCall;

    /**
     * Number of failed reports so far; each null report or nonzero-error report adds one while it
     * is below 30.
     */
    int count;

    public PluginCall getPluginCall() {
        return pluginCall;
    }

    public void setPluginCall(PluginCall pluginCall) {
        this.pluginCall = pluginCall;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 初始化定位客户端
     * A client that can't be made answers pluginCall with the failure, so setPluginCall comes first.
     */
    public void initLocationOption(Context context) {
        // An existing client is reused, and only its options and listener are set again.
        if (locationClient == null) {
            try {
                //声明AMapLocationClient类对象
                locationClient = new AMapLocationClient(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                // The failure goes out through resolve with a failure payload, and the method
                // returns before options are set, so the field stays null and start() does
                // nothing.
                pluginCall.resolve(PluginCallUtil.getFailure(null, e.getMessage()));
                return;
            }
        }
        //声明AMapLocationClientOption对象
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //设置定位模式,此处选择高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        //设置是否单次定位,false为连续定位
        locationOption.setOnceLocation(false);
        //设置发起定位请求的时间间隔,连续定位有用,单位毫秒
        locationOption.setInterval(2000);
        //设置是否优先使用GPS定位
        locationOption.setGpsFirst(true);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // The listener is bound to this object, so its count and stop() calls act on this
        // instance's shared state.
        locationClient.setLocationListener(new MyAMapLocationListener(this));
    }

    /**
     * Reads pluginCall straight from the enclosing GDMapUtil, but uses the mapUtil field for count
     * and stop().
     */
    public class MyAMapLocationListener implements AMapLocationListener {
        GDMapUtil mapUtil;

        public MyAMapLocationListener(GDMapUtil mapUtil) {
            this.mapUtil = mapUtil;
        }

        public MyAMapLocationListener() {

        }

        /**
         * Every reply, including a timeout after repeated failures, is wrapped as a success
         * payload; callers tell the cases apart by errorCode inside data.
         */
        public void resolve(Object data) {
            pluginCall.resolve(PluginCallUtil.getSuccess(data, "调用成功"));
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // When the report is null, data stays an empty object, so the timeout reply after 30
            // null reports carries no error fields.
            JSObject data = new JSObject();
            if (amapLocation != null) {
                data.put("errorCode", amapLocation.getErrorCode());
                data.put("errorInfo", amapLocation.getErrorInfo());
                data.put("errorDetail", amapLocation.getLocationDetail());
            }
            StringBuffer sb = new StringBuffer();

            sb.append("持续定位完成 "+count+"\n");
            if (amapLocation == null) {
                sb.append("定位失败：location is null!!!!!!!");
                // Example: with count starting at 0, the first 30 failing reports raise it to 30,
                // and the 31st failing report stops the client and resolves.
                if(mapUtil.getCount() < 30){
                    mapUtil.setCount(mapUtil.getCount()+1);
                }else{
                    mapUtil.stop();
                    resolve(data);
                }
            } else {
                // Code 0 means the SDK produced a fix; the reply then overwrites errorCode with
                // 161, so a successful fix reaches the caller as 161, not 0.
                if (amapLocation.getErrorCode() == 0) {
                    data.put("errorCode",161);
                    data.put("latitude",amapLocation.getLatitude());
                    data.put("longitude",amapLocation.getLongitude());
                    data.put("address",amapLocation.getAddress());
                    data.put("describe",amapLocation.getAoiName());
                    // Stopping before resolving ends the continuous requests, and clearing the
                    // field lets a later initLocationOption build a new client.
                    mapUtil.stop();
                    resolve(data);
                } else {
                    sb.append("定位失败\n");
                    sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                    sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                    sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
                    if(mapUtil.getCount() < 30){
                        mapUtil.setCount(mapUtil.getCount()+1);
                    }else{
                        mapUtil.stop();
                        // Here data still holds the SDK's own errorCode, errorInfo and errorDetail
                        // from the last failing report.
                        resolve(data);
                    }
                }

                System.out.println(sb);
                System.out.println(amapLocation.toString());
            }
        }
    }


    /**
     * 开始定位
     */
    public void start() {
        // Does nothing until initLocationOption has created a client, or after stop() has cleared
        // it.
        if (null != locationClient) {
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (null != locationClient) {
            locationClient.stopLocation();
            // Requests are stopped before the client is destroyed; setting the field to null
            // afterwards makes later start() calls no-ops.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
