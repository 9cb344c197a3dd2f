/*
 * Runs CustomHttpClient.upload against a JDK HttpServer on loopback. The request must arrive as
 * multipart/form-data with exactly one file part, and upload must return the whole response body,
 * newline included. The handler records the Content-Type header and the raw request body, and the
 * assertions run after the server stops.
 */
package com.weldetra.plugins.customsion.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {

    @Test
    public void uploadSendsOneMultipartFilePartAndReadsTheWholeAnswer() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // A one-element array, because the handler lambda can only capture effectively final
        // locals but must still hand the header back.
        String[] contentType = new String[1];
        // Port 0 lets the system choose a free port, which the URL reads back from
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            contentType[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            exchange.getRequestBody().transferTo(received);
            // 7 is the byte length of "ok\nsent", so the answer is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, 7);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok\nsent".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        File file = File.createTempFile("face", ".png");
        Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));

        String answer = new CustomHttpClient().upload(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "image", file, "照片.png");
        server.stop(0);

        assertEquals("ok\nsent", answer);
        // Takes everything after "boundary=" (9 characters) to the end of the header, so boundary
        // must be its last parameter.
        String boundary = contentType[0].substring(contentType[0].indexOf("boundary=") + 9);
        assertTrue(contentType[0].startsWith("multipart/form-data"));
        // The whole body is compared as UTF-8: one part with its headers, the file bytes, then the
        // closing boundary followed by two dashes.
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"image\"; filename=\"照片.png\"\r\n"
                + "Content-Type: image/png; charset=UTF-8\r\n"
                + "Content-Transfer-Encoding: 8bit\r\n\r\n"
                + "PNGDATA\r\n"
                + "--" + boundary + "--\r\n", received.toString(StandardCharsets.UTF_8));
    }
}
