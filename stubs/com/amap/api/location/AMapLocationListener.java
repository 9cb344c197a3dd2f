// Stand-in for the AMap location SDK (whose key check calls AMap's cloud): only the members that the app
// calls, handing on to Android's LocationManager GPS provider.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
