// Stand-in for the UMS server, on loopback: GET /ums/face/getToken?type=… answers
// {"success":true,"data":"<a fresh token>"}; without a type, {"success":false,"message":…}.
// Start: java … net.weldetra.aihuinan.stubs.UmsServer [port, 10090 by default]
package net.weldetra.aihuinan.stubs;

import com.sun.net.httpserver.HttpServer;
import com.weldetra.plugins.customsion.mvc.Response;
import com.weldetra.plugins.customsion.util.CustomJackson;


import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UmsServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CustomJackson jackson = new CustomJackson();
        server.createContext("/ums/face/getToken", exchange -> {
            String type = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("type=")) {
                    type = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            Response response;
            if (type == null || type.isEmpty()) {
                response = new Response("缺少参数 type", false);
            } else {
                response = new Response(true);
                response.setData(UUID.randomUUID().toString());
            }
            byte[] body = jackson.writeValueAsBytes(response);
            System.out.println("UMS " + exchange.getRequestURI() + " -> " + new String(body, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10090;
        start(port);
        System.out.println("UMS server on http://127.0.0.1:" + port + "/ums/");
    }
}
