/*
 * Drives the core/liveness route through the Capacitor bridge on Robolectric. Before each test, a
 * UMS stub is started, the face token URL is pointed at it, a small fixed byte array is written as
 * the camera frame file named by LFLivenessManager.FRAME_PROPERTY, and MainActivity is built with
 * a Page that posts calls and reads answers. The tests cover success, refused permissions, a UMS
 * refusal, a lost face with its fail dialog's Retry and Cancel, and LivenessListener's failure
 * codes.
 */
package com.weldetra.plugins.customsion.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.linkface.sdk.detect.LivenessResult;
import com.linkface.ui.LFLivenessManager;
import com.sun.net.httpserver.HttpServer;
import com.weldetra.plugins.customsion.CommonConstants;

import net.weldetra.aihuinan.MainActivity;
import net.weldetra.aihuinan.launcher.Page;
import net.weldetra.aihuinan.stubs.UmsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private static final byte[] FRAME = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    private HttpServer ums;
    private MainActivity activity;
    private Page page;

    @Before
    public void start() throws Exception {
        ums = UmsServer.start(0);
        // The URL is built from the port the stub actually listens on, so it matches whatever port
        // start returned.
        CommonConstants.Ums_Face_Token_Url = "http://127.0.0.1:" + ums.getAddress().getPort() + "/ums/face/getToken";
        File frame = File.createTempFile("frame", ".jpg");
        Files.write(frame.toPath(), FRAME);
        // Liveness reads the file this property names, which is why the success test expects the
        // base64 of FRAME.
        System.setProperty(LFLivenessManager.FRAME_PROPERTY, frame.getPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(activity, script -> { });
    }

    @After
    public void stop() {
        ums.stop(0);
        // Clearing the property keeps a later test from reading this test's temp file.
        System.clearProperty(LFLivenessManager.FRAME_PROPERTY);
    }

    /**
     * Granting camera and storage before a call lets liveness go straight to detection; the test
     * that skips this sees a permission request instead.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void livenessAnswersEachCallWithTheCameraFrameAsBase64() throws Exception {
        grant();
        // Eleven calls, one more than ThreadUtils has threads: no token request may keep its worker.
        for (int i = 0; i < 11; i++) {
            // result gives fromNative's argument, whose data is the route's Response, and that
            // Response's own data holds the base64.
            JSONObject answer = page.result(page.echo("core/liveness", null), 10000).getJSONObject("data");
            assertTrue(answer.getBoolean("success"));
            assertEquals(Base64.encodeToString(FRAME, Base64.NO_WRAP), answer.getJSONObject("data").getString("base64"));
            // getString throws on a missing key, so a success must carry an empty message, not an
            // absent one.
            assertEquals("", answer.getString("message"));
        }
        // After all calls, the latest dialog must be the loading dialog, and it must already be
        // dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void refusedPermissionsResolveTheCallWithoutDetection() throws Exception {
        // No permissions are granted here, so the call has to ask for them.
        String callbackId = page.echo("core/liveness", null);
        ShadowActivity.PermissionsRequest request = null;
        // Runs the looper in steps of about 10 ms, up to 500 times (roughly 5 s), until the
        // activity has recorded the permission request.
        for (int i = 0; i < 500 && request == null; i++) {
            page.await("never", 10);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers Deny to every requested permission through the activity's own callback, as the
        // system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The whole JSON is compared, so key order and the extra permission flag are part of what
        // is checked.
        assertEquals("{\"success\":false,\"message\":\"请打开权限！\",\"permission\":true}",
                page.result(callbackId, 5000).getJSONObject("data").toString());
    }

    @Test
    public void umsRefusalResolvesItsMessageWithAToast() throws Exception {
        grant();
        // The fragment swallows the ?type=liveness that FaceUtil appends, and the UMS refuses.
        CommonConstants.Ums_Face_Token_Url += "#";
        JSONObject answer = page.result(page.echo("core/liveness", null), 10000).getJSONObject("data");
        assertFalse(answer.getBoolean("success"));
        assertEquals("缺少参数 type", answer.getString("message"));
        // The 200 ms run lets the toast posted on the main looper appear before it is checked.
        page.await("never", 200);
        assertEquals("缺少参数 type", ShadowToast.getTextOfLatestToast());
    }

    /** Starts liveness with the face lost; returns the fail dialog once it shows. */
    private AlertDialog lostFace(String callbackId) throws Exception {
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            page.await("never", 10);
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts, so the loading dialog or a closed dialog is
            // passed over.
            dialog = latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        }
        assertEquals("检测中断", shadowOf(dialog).getTitle().toString());
        assertEquals("未检测到人脸，请将人脸保持在框内",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The call stays open while the fail dialog waits, so result times out to null after 200
        // ms.
        assertNull(page.result(callbackId, 200));
        return dialog;
    }

    @Test
    public void lostFaceShowsTheFailDialogWhoseRetryDetectsAgain() throws Exception {
        grant();
        File frame = new File(System.getProperty(LFLivenessManager.FRAME_PROPERTY));
        // A frame file that does not exist makes detection lose the face.
        System.setProperty(LFLivenessManager.FRAME_PROPERTY, frame.getPath() + ".missing");
        String callbackId = page.echo("core/liveness", null);
        AlertDialog dialog = lostFace(callbackId);

        // Restoring the real frame before Retry lets the second detection succeed and resolve the
        // same callback id.
        System.setProperty(LFLivenessManager.FRAME_PROPERTY, frame.getPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(page.result(callbackId, 5000).getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void cancellingTheFailDialogResolvesItsTitle() throws Exception {
        grant();
        // With no frame property at all, detection also loses the face.
        System.clearProperty(LFLivenessManager.FRAME_PROPERTY);
        String callbackId = page.echo("core/liveness", null);
        lostFace(callbackId).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel resolves the call with the dialog's title as its message.
        assertEquals("{\"success\":false,\"message\":\"检测中断\"}", page.result(callbackId, 2000).getJSONObject("data").toString());
    }

    @Test
    public void retryWithoutTheCameraPermissionResolvesAFailure() throws Exception {
        grant();
        System.clearProperty(LFLivenessManager.FRAME_PROPERTY);
        String callbackId = page.echo("core/liveness", null);
        AlertDialog dialog = lostFace(callbackId);
        // Taking the camera away while the dialog shows makes Retry fail with the permission
        // message instead of detecting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"success\":false,\"message\":\"请打开APP相机和存储权限！\"}",
                page.result(callbackId, 2000).getJSONObject("data").toString());
    }

    @Test
    public void listenerResolvesEachFailureCode() throws Exception {
        // The bridge's handler lets a PluginCall be built by hand with callback id a, so
        // page.result can find the listener's answer.
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        LivenessResult result = new LivenessResult();
        result.setErrorCode(1001);
        result.setErrorMsg("cancelled");
        // onFailure resolves with success false and the result's error message.
        new LivenessListener(new PluginCall(handler, "Customsion", "a", "echo", new JSObject())).onFailure(result);
        assertEquals("{\"success\":false,\"message\":\"cancelled\"}", page.result("a", 2000).getJSONObject("data").toString());

        // Code 0 comes from the UMS refusal, tested above; any other code resolves the same way.
        result.setErrorCode(1009);
        result.setErrorMsg("timeout");
        new LivenessListener(new PluginCall(handler, "Customsion", "b", "echo", new JSObject())).onFailure(result);
        assertEquals("{\"success\":false,\"message\":\"timeout\"}", page.result("b", 2000).getJSONObject("data").toString());
    }
}
