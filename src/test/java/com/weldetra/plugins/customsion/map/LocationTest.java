/*
 * Checks the core/getGeolocation route and GDMapUtil against Robolectric's location manager.
 * Storage and location permissions are granted before the activity is built. The tests cover a
 * simulated GPS fix coming back through the bridge, one util being started twice, GPS switched off
 * giving a toast and a failure, and the listener resolving only on its thirty-first failed fix.
 */
package com.weldetra.plugins.customsion.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;

import net.weldetra.aihuinan.MainActivity;
import net.weldetra.aihuinan.launcher.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private MainActivity activity;
    private Page page;
    private ShadowLocationManager gps;

    @Before
    public void start() {
        // Granting these before the activity is built keeps the route from stopping to ask for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        // The shadow lets each test switch the GPS provider and feed it fixes.
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(activity, script -> { });
    }

    @Test
    public void geolocationAnswersTheGpsFix() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.63);
        fix.setLongitude(116.98);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);

        // The outer data is the route's Response, and its own data holds the location fields.
        JSONObject answer = page.result(page.echo("core/getGeolocation", null), 10000).getJSONObject("data");
        assertEquals("调用成功", answer.getString("message"));
        assertEquals(161, answer.getJSONObject("data").getInt("errorCode"));
        // The simulated coordinates must come back unchanged, to within 1e-9.
        assertEquals(32.63, answer.getJSONObject("data").getDouble("latitude"), 1e-9);
        assertEquals(116.98, answer.getJSONObject("data").getDouble("longitude"), 1e-9);
    }

    @Test
    public void aSecondRequestOnTheSameUtilBuildsANewClient() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix with only a time set is enough, since this test checks errorCode, not coordinates.
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        GDMapUtil map = new GDMapUtil();
        // One GDMapUtil serves two calls with separate callback ids, and each must resolve, so
        // starting after a finished request has to work again.
        for (String id : new String[] {"first", "second"}) {
            map.setPluginCall(new PluginCall(handler, "Customsion", id, "echo", new JSObject()));
            map.initLocationOption(activity);
            map.start();
            assertEquals(161, page.result(id, 5000).getJSONObject("data").getJSONObject("data").getInt("errorCode"));
        }
    }

    @Test
    public void gpsOffAsksToTurnItOn() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String callbackId = page.echo("core/getGeolocation", null);
        // Running the looper for a second lets both the toast and the answer be posted, so result
        // then needs only 100 ms.
        page.await("never", 1000);
        assertEquals("请打开定位或位置信息开关！", ShadowToast.getTextOfLatestToast());
        JSONObject answer = page.result(callbackId, 100).getJSONObject("data");
        assertFalse(answer.getBoolean("success"));
        assertEquals("请打开定位或位置信息开关！", answer.getString("message"));
    }

    @Test
    public void theThirtyFirstFailureResolvesWithTheError() throws Exception {
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        GDMapUtil map = new GDMapUtil();
        map.setPluginCall(new PluginCall(handler, "Customsion", "gps", "echo", new JSObject()));
        // map.new binds the inner listener to this util, so it resolves the util's plugin call.
        GDMapUtil.MyAMapLocationListener listener = map.new MyAMapLocationListener(map);
        // Thirty failed fixes leave the call open, so result times out to null after 100 ms; the
        // next failure resolves it with the error's code.
        for (int i = 0; i < 30; i++) {
            listener.onLocationChanged(new AMapLocation(13, "no fix"));
        }
        assertNull(page.result("gps", 100));
        listener.onLocationChanged(new AMapLocation(13, "no fix"));
        assertEquals(13, page.result("gps", 2000).getJSONObject("data").getJSONObject("data").getInt("errorCode"));
    }
}
