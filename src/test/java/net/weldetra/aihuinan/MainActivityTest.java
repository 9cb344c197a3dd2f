package net.weldetra.aihuinan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.weldetra.aihuinan.launcher.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void echoReachesCoreControllerThroughTheBridge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity, script -> { });

        JSONObject init = page.result(page.echo("core/init", null), 5000);
        assertTrue(init.getBoolean("success"));
        assertTrue(init.getJSONObject("data").getBoolean("success"));

        JSONObject unknown = page.result(page.echo("core/nothing", null), 5000);
        assertFalse(unknown.getBoolean("success"));
        assertEquals("Method Not Found", unknown.getJSONObject("error").getString("message"));
    }
}
