/*
 * Checks that ControllerHelper, built from a reflected method, its target object and a
 * CustomJackson, binds each @Param argument from the route's query string and JSON body, and hands
 * the PluginCall to an async route. Probe stores in got the arguments of its latest call, so each
 * test reads back exactly what invoke passed.
 */
package com.weldetra.plugins.customsion.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.weldetra.plugins.customsion.util.CustomJackson;
import com.weldetra.plugins.customsion.util.annotation.Param;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerHelperTest {

    public static class Probe {
        Object[] got;

        public Response find(@Param("id") List<String> id, @Param("name") String name) {
            got = new Object[]{id, name};
            return new Response();
        }

        public Response watch(@Param("PluginCall") PluginCall call) {
            got = new Object[]{call};
            return new Response();
        }
    }

    /**
     * Picks the first public method of Probe with this name; getMethods also lists Object's
     * methods, but none of them is named find or watch. A name with no match fails the test,
     * naming the method.
     */
    private static ControllerHelper helper(Probe probe, String method, boolean async) {
        for (java.lang.reflect.Method m : Probe.class.getMethods()) {
            if (m.getName().equals(method)) {
                return new ControllerHelper(m, probe, async, new CustomJackson());
            }
        }
        throw new AssertionError(method);
    }

    @Test
    public void queryAndBodyMergeWithTheBodyWinningAndRepeatsListed() throws Exception {
        Probe probe = new Probe();
        // id repeats in the query, so both values arrive as the list [1, 2]; name appears in both
        // query and body, and the body's value is the one bound.
        helper(probe, "find", false).invoke("core/find?id=1&id=2&name=query", "{\"name\":\"body\"}");
        assertEquals(Arrays.asList("1", "2"), probe.got[0]);
        assertEquals("body", probe.got[1]);
    }

    @Test
    public void asyncRoutesGetThePluginCall() throws Exception {
        Probe probe = new Probe();
        PluginCall call = new PluginCall(null, "Customsion", "1", "echo", new JSObject());
        // With async set, invoke takes a third argument, and the parameter marked
        // @Param("PluginCall") receives that very object, checked by identity rather than
        // equality.
        helper(probe, "watch", true).invoke("core/watch", "{\"a\":1}", call);
        assertSame(call, probe.got[0]);
    }
}
