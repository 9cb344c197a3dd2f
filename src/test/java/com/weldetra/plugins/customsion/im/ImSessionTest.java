/*
 * Runs an IM session against a local WebSocket stub that records each handshake's resource path.
 * Login opens a socket carrying the token. Messages the page sends, and messages the server
 * broadcasts, reach the page as imOnMessage scripts. A server restart brings a reconnect flagged
 * in its query, and logout closes the session with no further reconnect. A second test uses an
 * ImClient that never connected.
 */
package com.weldetra.plugins.customsion.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weldetra.plugins.customsion.CommonConstants;

import net.weldetra.aihuinan.MainActivity;
import net.weldetra.aihuinan.launcher.Page;
import net.weldetra.aihuinan.stubs.ImServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {
    private static final String CONNECTED = "{\"im_change_status\":\"CONNECTED\"}";
    private static final String DISCONNECTED = "{\"im_change_status\":\"DISCONNECTED\"}";
    /**
     * onOpen adds to this list on the server's thread while the test thread reads it, so the list
     * is a thread-safe one.
     */
    private final List<String> opened = new CopyOnWriteArrayList<>();

    private ImServer serve(int port) throws InterruptedException {
        ImServer server = new ImServer(port) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened.add(handshake.getResourceDescriptor());
            }
        };
        server.start();
        // Gives the server time to bind before any client connects.
        Thread.sleep(300);
        return server;
    }

    @Test
    public void loginMessagesReconnectAndLogout() throws Exception {
        int port;
        // Borrows a free port and releases it at once, so the stub can bind that port and bind it
        // again after the restart the client reconnects to.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CommonConstants.Im_Host = "http://127.0.0.1:" + port;
        ImServer server = serve(port);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity, script -> { });

        assertTrue(page.result(page.echo("core/login", new JSONObject().put("token", "t1")), 5000)
                .getJSONObject("data").getBoolean("success"));
        assertNotNull(page.await("imLoginSuccess('{}')", 5000));
        assertNotNull(page.await(CONNECTED, 5000));
        assertEquals("/?token=t1&resource=Android", opened.get(0));

        page.echo("core/sendMsg", new JSONObject().put("msg", "{\"text\":\"hi\"}"));
        assertNotNull(page.await("imOnMessage('{\"text\":\"hi\"}')", 5000));
        server.broadcast("{\"from\":\"server\"}");
        assertNotNull(page.await("imOnMessage('{\"from\":\"server\"}')", 5000));
        server.broadcast("{\"text\":\"it's \\\"hi\\\"\"}");
        // The page gets the apostrophe escaped and each backslash doubled, so the message fits a
        // single-quoted JavaScript string.
        assertNotNull(page.await("imOnMessage('{\"text\":\"it\\'s \\\\\"hi\\\\\"\"}')", 5000));

        server.stop(1000);
        assertNotNull(page.await(DISCONNECTED, 5000));
        server = serve(port);
        // The longer wait leaves room for the client's reconnect after the server comes back on
        // the same port.
        assertNotNull(page.await(CONNECTED, 10000));
        assertEquals("/?token=t1&resource=Android&tiows_reconnect=true", opened.get(1));

        page.echo("core/logout", null);
        assertNotNull(page.await(DISCONNECTED, 5000));
        // Watching 4 s more and then counting exactly two openings shows that logout stopped any
        // further reconnect.
        page.await("never", 4000);
        assertEquals(2, opened.size());
        server.stop(1000);
    }

    @Test
    public void aClientThatNeverConnectedIsNotLoggedInAndDropsMessages() {
        // Passes as long as nothing throws: the client reports no login, and the message sent
        // before any connection is dropped.
        ImClient client = new ImClient();
        assertFalse(client.isLogin());
        client.sendMsg("{\"text\":\"hi\"}");
        client.close();
    }
}
