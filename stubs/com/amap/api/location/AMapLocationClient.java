// Stand-in for the AMap location SDK (whose key check calls AMap's cloud): only the members that the app
// calls, handing on to Android's LocationManager GPS provider.
// At the start and then each interval it reports the newest GPS fix, or, where none came, an
// error (code 12 without the location permission, 13 without a fix). A destroyed client reports nothing.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Location newest;
    private boolean permitted;
    private boolean destroyed;
    private final LocationListener gps = location -> newest = location;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (newest != null) {
                listener.onLocationChanged(new AMapLocation(newest));
            } else if (!permitted) {
                listener.onLocationChanged(new AMapLocation(12, "缺少定位权限"));
            } else {
                listener.onLocationChanged(new AMapLocation(13, "定位失败，GPS 尚无定位结果"));
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        try {
            newest = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gps, Looper.getMainLooper());
            permitted = true;
        } catch (SecurityException e) {
            permitted = false;
        }
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
        manager.removeUpdates(gps);
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
    }
}
