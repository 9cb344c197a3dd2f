/*
 * Tests the app's update path end to end, and the download progress observer. The first test
 * serves random apk bytes from a loopback HttpServer, asks the app through the Page bridge's
 * core/doUpdate route to fetch a URL, and polls started activities until an install intent
 * appears. It then checks the saved file byte for byte. It repeats this with a 404 and a chunked
 * reply on the same server and activity, so the three updates run in order. The second test sets
 * bytes so far and total size on the shadow DownloadManager row, and checks that
 * ApkDownloadProgressObserver posts their ratio as percent.
 */
package com.weldetra.plugins.customsion.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.weldetra.plugins.customsion.observer.ApkDownloadProgressObserver;

import net.weldetra.aihuinan.MainActivity;
import net.weldetra.aihuinan.launcher.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final byte[] apk = new byte[300_000];
    private HttpServer server;
    private MainActivity activity;
    private Page page;

    /** Serves the apk at /app.apk with its length, at /chunked.apk without; /missing.apk is 404. */
    private void start() throws Exception {
        // The fixed seed 7 gives the same bytes on every run, and they are filled before the
        // server can serve them.
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /missing.apk gets 404, sent with length -1, meaning no body; any other path is
            // served. For example, /chunked.apk gets 200 with length 0, and /app.apk gets 200 with
            // length 300000.
            boolean found = !path.equals("/missing.apk");
            // Length 0 sends the body in chunks, with no Content-Length.
            exchange.sendResponseHeaders(found ? 200 : 404, path.equals("/app.apk") ? apk.length : found ? 0 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(apk);
            }
        });
        server.start();
        // A phone keeps the public Downloads folder inside external storage, as the provider expects.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Granted on the application before the activity is built, so the activity already holds
        // both storage permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(activity, script -> { });
    }

    /** Calls doUpdate for this path; returns the install that it starts, or null after 10 s. */
    private Intent update(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The route's data must be exactly {"success":true}; the install intent only appears
        // later, which is why the loop below polls for it.
        assertEquals("{\"success\":true}", page.result(page.echo("core/doUpdate",
                new JSONObject().put("url", url)), 5000).getJSONObject("data").toString());
        Intent install = null;
        // Each round waits about 10 ms through await on a text that no script is expected to
        // contain, then checks for a started activity. 1000 rounds give the 10 s limit, and the
        // loop stops at the first intent.
        for (int i = 0; i < 1000 && install == null; i++) {
            page.await("never", 10);
            install = shadowOf(activity).getNextStartedActivity();
        }
        return install;
    }

    @Test
    public void doUpdateDownloadsTheApkAndStartsItsInstall() throws Exception {
        start();
        Intent install = update("/app.apk");
        assertNotNull(install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        String name = install.getData().getLastPathSegment();
        // The expected name is the app name, the version 1.9.57 and ten digits, ending in .apk.
        assertTrue(name, name.matches("aihuinan_1\\.9\\.57_\\d{10}\\.apk"));
        // The authority here is the customsion provider, not the fileprovider authority used by
        // InstallUtil.
        assertEquals("content://net.weldetra.aihuinan.customsion.provider/download/" + name, install.getData().toString());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, name).toPath()));

        // A failed download closes its dialog; one without a length installs when its stream ends.
        assertNull(update("/missing.apk"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        install = update("/chunked.apk");
        // The server is stopped only after the last of the three downloads has been fetched.
        server.stop(0);
        assertNotNull(install);
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, install.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void observerReportsTheProgressOfTheDownloadManagerRow() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadUtil downloads = DownloadUtil.getInstance(context);
        // The returned id is the DownloadManager row that the shadow requests below are looked up
        // by.
        long id = downloads.download("http://127.0.0.1/app.apk", "aihuinan", "update");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 512 of 2048 bytes gives 512 / 2048 = 0.25, the percent expected as the float 0.25f.
        shadowOf(shadowOf(manager).getRequest(id)).setBytesSoFar(512);
        shadowOf(shadowOf(manager).getRequest(id)).setTotalSize(2048);

        List<Object> reported = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(((Map<?, ?>) msg.obj).get("percent"));
            }
        };
        new ApkDownloadProgressObserver(handler, downloads, id).onChange(false);
        // The observer posts its report to the main looper, so the looper must run before the
        // assertion, or reported stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0.25f), reported);
    }
}
