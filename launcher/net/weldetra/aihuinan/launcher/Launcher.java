package net.weldetra.aihuinan.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldetra.plugins.customsion.CommonConstants;

import net.weldetra.aihuinan.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the app on Robolectric and plays the phone and the web page around it.
 * The phone: MainActivity started as Android does (with the link that the setting link gives),
 * each permission dialog answered Allow (Deny with permissions=deny), the GPS given the fix of the
 * setting gps=latitude,longitude (location off without it), the main looper kept in step with
 * real time. The page: one call a line from standard input, e.g. {"action":"core/init"}, posted
 * into the bridge as Customsion.echo does; a line {"press":"text"} is the user pressing a dialog's
 * button. Printed: the JavaScript that the app hands the WebView,
 * each toast, dialog and started activity. Settings are system properties; ums.host and im.host
 * point the app at the servers on this machine, and linkface.frame names the camera's frame file.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String END = "";
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest requestSeen;

    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(Launcher.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        CommonConstants.Ums_Host = System.getProperty("ums.host", "http://127.0.0.1:10090/ums/");
        CommonConstants.Ums_Face_Token_Url = CommonConstants.Ums_Host + "face/getToken";
        CommonConstants.Im_Host = System.getProperty("im.host", "http://127.0.0.1:9326");
        setGps(System.getProperty("gps"));
        // Robolectric keeps the public folders apart from external storage; a phone has them in it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());

        String link = System.getProperty("link");
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Page page = new Page(activity, script -> System.out.println("js: " + script));
        System.out.println("started: " + intent);

        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.trim().isEmpty()) {
                        calls.put(line);
                    }
                }
                calls.put(END);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();

        long end = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            String line = calls.poll();
            if (line == END) {
                end = System.currentTimeMillis() + Long.getLong("linger", 5000);
            } else if (line != null) {
                JSONObject call = new JSONObject(line);
                if (call.has("press")) {
                    System.out.println("user presses: " + call.getString("press"));
                    press(call.getString("press"));
                } else {
                    System.out.println("page: Customsion.echo(" + line + ")");
                    page.echo(call.getString("action"), call.optJSONObject("params"));
                }
            }
            page.run();
            answerPermissions(activity, !"deny".equals(System.getProperty("permissions")));
            showScreen(activity);
            Thread.sleep(20);
        }
    }

    /** Turns location on with a fix at "latitude,longitude", or off where there is none. */
    static void setGps(String fix) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(fix != null);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
        if (fix != null) {
            String[] latLng = fix.split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latLng[0].trim()));
            location.setLongitude(Double.parseDouble(latLng[1].trim()));
            location.setTime(System.currentTimeMillis());
            gps.simulateLocation(location);
        }
    }

    /** Answers the newest permission dialog as the user would. */
    private void answerPermissions(MainActivity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == requestSeen) {
            return;
        }
        requestSeen = request;
        String[] permissions = request.requestedPermissions;
        System.out.println("permission dialog: " + Arrays.toString(permissions) + " -> " + (allow ? "Allow" : "Deny"));
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // As Android answers: through the activity result that ends the pending request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Prints the toasts, dialogs and activities that appeared, and the dialogs that closed, since the last look. */
    private void showScreen(MainActivity activity) {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : new ArrayList<>(dialogsSeen)) {
            if (!dialog.isShowing()) {
                dialogsSeen.remove(dialog);
                System.out.println("dialog closed");
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("dialog: " + texts);
            }
        }
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
             started = shadowOf(activity).getNextStartedActivity()) {
            // The permission dialog itself is printed where it is answered.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("activity started: " + started + " " + started.getData());
            }
        }
    }

    /** Presses the button with this text on the dialogs that are showing. */
    private static void press(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> buttons = new ArrayList<>();
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
            }
            for (View button : buttons) {
                if (button instanceof Button && button.isShown()) {
                    button.performClick();
                }
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
