/*
 * Drives MainActivity through the Page bridge to check how echo calls reach the core controller. A
 * known route wraps its data in a success envelope; an unknown route fails with "Method Not
 * Found"; a route whose JSON argument cannot be read fails with that error's message. It also
 * checks that a deep link's report is held back until core/init, is sent once, and is not sent
 * again after a restart. A last test checks that openApplets answers with a failure message when
 * WeChat is missing. Each test first clears ActivityContext's static instance through reflection.
 */
package net.weldetra.aihuinan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.weldetra.plugins.customsion.ActivityContext;

import net.weldetra.aihuinan.launcher.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void forgetInit() throws Exception {
        // ActivityContext lives as long as the process; each test starts the app anew.
        Field instance = ActivityContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        instance.set(null, null);
    }

    @Test
    public void echoReachesCoreControllerThroughTheBridge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity, script -> { });

        // The bridge's own envelope and the data of init each carry a success flag, and both must
        // be true.
        JSONObject init = page.result(page.echo("core/init", null), 5000);
        assertTrue(init.getBoolean("success"));
        assertTrue(init.getJSONObject("data").getBoolean("success"));

        JSONObject unknown = page.result(page.echo("core/nothing", null), 5000);
        assertFalse(unknown.getBoolean("success"));
        assertEquals("Method Not Found", unknown.getJSONObject("error").getString("message"));

        // A route that fails rejects the call with the failure's message.
        JSONObject failed = page.result(page.echo("core/openApplets",
                new JSONObject().put("userName", new JSONObject().put("id", 1))), 5000);
        // userName is given an object {"id":1} rather than text, and that read failure is what the
        // call reports.
        assertFalse(failed.getBoolean("success"));
        assertTrue(failed.getJSONObject("error").getString("message").startsWith("Cannot deserialize"));
    }

    @Test
    public void linkReportWaitsForInitAndIsSentOnce() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("net.weldetra.aihuinan://action?type=report&deptId=7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        Page page = new Page(controller.get(), script -> { });
        // Before core/init, no report script may appear within 300 ms.
        assertNull(page.await("report(", 300));

        page.echo("core/init", null);
        // deptId arrives as the string "7", as the link's query gave it, alongside type.
        assertEquals("ClientApi.SionBridgeApi.report('{\"type\":\"report\",\"deptId\":\"7\"}')",
                page.await("report(", 5000));

        // A full pause-to-resume cycle must not deliver the report a second time within 300 ms.
        controller.pause().stop().restart().start().resume();
        assertNull(page.await("report(", 300));
    }

    @Test
    public void openAppletsWithoutWeChatAsksToInstallIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity, script -> { });

        JSONObject answer = page.result(page.echo("core/openApplets",
                new JSONObject().put("userName", "gh_1").put("path", "pages/index")), 5000);
        // The outer envelope is not checked; the route's own data carries success false and the
        // message asking the user to install WeChat.
        assertEquals("{\"success\":false,\"message\":\"您尚未安装微信程序，快去下载一个吧！\"}",
                answer.getJSONObject("data").toString());
    }
}
