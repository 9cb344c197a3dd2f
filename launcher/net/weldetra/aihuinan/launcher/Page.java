package net.weldetra.aihuinan.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.getcapacitor.MessageHandler;

import net.weldetra.aihuinan.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The web page's part: posts calls into the Capacitor bridge as the page's Customsion.echo does,
 * runs the main looper with its clock in step with real time, and keeps each piece of JavaScript
 * that the app hands the WebView.
 */
public class Page {
    private final ShadowWebView webView;
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final List<String> scripts = new ArrayList<>();
    private final long realStart = System.currentTimeMillis();
    private final long clockStart = SystemClock.uptimeMillis();
    private final Consumer<String> onScript;
    private String last;
    private int callbacks;

    public Page(MainActivity activity, Consumer<String> onScript) {
        this.webView = shadowOf(activity.getBridge().getWebView());
        this.onScript = onScript;
    }

    /** Posts Customsion.echo({action, params}) into the bridge; returns the call's callback id. */
    public synchronized String echo(String action, JSONObject params) throws JSONException {
        JSONObject options = new JSONObject().put("action", action);
        if (params != null) {
            options.put("params", params);
        }
        String callbackId = String.valueOf(++callbacks);
        JSONObject message = new JSONObject()
                .put("callbackId", callbackId)
                .put("pluginId", "Customsion")
                .put("methodName", "echo")
                .put("options", options);
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return callbackId;
    }

    /** Runs the main thread's work that is due by now, keeping each script the WebView gets. */
    public synchronized void run() {
        long behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - clockStart);
        if (behind > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        }
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = webView.getLastEvaluatedJavascript();
            if (script != null && script != last) {
                last = script;
                scripts.add(script);
                onScript.accept(script);
            }
        }
    }

    /** Runs until a script holding text comes, at most millis; takes and returns it, or null. */
    public synchronized String await(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            run();
            for (String script : scripts) {
                if (script.contains(text)) {
                    scripts.remove(script);
                    return script;
                }
            }
            wait(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The answer to the call with this callback id: window.Capacitor.fromNative's argument. */
    public JSONObject result(String callbackId, long millis) throws InterruptedException, JSONException {
        String script = await("\"callbackId\":\"" + callbackId + "\"", millis);
        if (script == null) {
            return null;
        }
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }
}
