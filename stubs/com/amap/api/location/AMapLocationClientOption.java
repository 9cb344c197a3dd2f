// Stand-in for the AMap location SDK (whose key check calls AMap's cloud): only the members that the app
// calls, handing on to Android's LocationManager GPS provider.
// Address, mode, cache and GPS-first have no effect here: the GPS provider is the only source.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;
    boolean onceLocation;

    public void setNeedAddress(boolean needAddress) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setGpsFirst(boolean gpsFirst) {
    }
}
