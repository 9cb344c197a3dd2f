// Stand-in for the IM server, on loopback: a WebSocket server that takes ImClient's connections
// (query token, resource, and tiows_reconnect=true on a reconnect) and relays each text message to
// every open connection.
// Start: java … net.weldetra.aihuinan.stubs.ImServer [port, 9326 by default]
package net.weldetra.aihuinan.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ImServer extends WebSocketServer {

    public ImServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("IM open " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("IM close " + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("IM relay " + message);
        broadcast(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        System.out.println("IM server on http://127.0.0.1:" + getPort());
    }

    public static void main(String[] args) {
        new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 9326).start();
    }
}
