/*
 * Blocking HTTP helper built on HttpURLConnection. The public methods build a request through
 * doConnect, doUpload or doDownload, then either read the whole response as UTF-8 text through
 * getReturn or copy it to a file. doConnect writes the body only when it is non-empty and has no
 * status check, so an error status surfaces as an IOException from getInputStream. doUpload and
 * doDownload return null for any status other than 200, which getReturn turns into "" and download
 * turns into false. Each call opens its own connection, and the JSON mapper belongs to the
 * instance.
 */
package com.weldetra.plugins.customsion.util.http;

import android.util.Log;

import com.weldetra.plugins.customsion.util.CustomJackson;
import com.weldetra.plugins.customsion.util.MimeTypeUtil;
import com.weldetra.plugins.customsion.util.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class CustomHttpClient {
    CustomJackson jackson = new CustomJackson();
    private final String TAG = getClass().getName();

    /**
     * The two-argument connect uses method GET and writes content as the body only when it is
     * non-empty.
     */
    public String connect(String url, String content) throws IOException {
        InputStream in = doConnect(url, "GET", content);
        return getReturn(in);
    }

    /**
     * The three-argument connect uses POST, sets no content type, and adds each given header.
     */
    public String connect(String url, String content, Map<String, String> headers) throws IOException {
        InputStream in = doConnect(url, "POST", content, "", headers);
        return getReturn(in);
    }

    /**
     * Serializes obj with the lenient mapper, so null fields are omitted, and posts it as a JSON
     * body.
     */
    public String sendJsonData(String url, Object obj) throws IOException {
        InputStream in = doConnect(url, "POST", jackson.writeValueAsString(obj), "application/json;charset=UTF-8", null);
        return getReturn(in);
    }

    /**
     * Sends the JSON text under a form-urlencoded content type; the body stays JSON, not key=value
     * pairs.
     */
    public String sendJsonDataWith(String url, Object obj) throws IOException {
        InputStream in = doConnect(url, "POST", jackson.writeValueAsString(obj), "application/x-www-form-urlencoded", null);
        return getReturn(in);
    }

    public String connect(String url) throws IOException {
        InputStream in = doConnect(url, "GET", "");
        return getReturn(in);
    }

    /**
     * With no file name given, doUpload takes it from the file path.
     */
    public String upload(String url, String formId, File file) throws IOException {
        InputStream in = this.doUpload(url, formId, file, null);
        return getReturn(in);
    }

    public String upload(String url, String formId, File file, String fileName) throws IOException {
        InputStream in = this.doUpload(url, formId, file, fileName);
        return getReturn(in);
    }

    /**
     * On status 200 the response replaces the file's contents and true is returned; otherwise the
     * file is not opened and false is returned.
     */
    public boolean download(String url, String file, String content) throws IOException {
        byte[] bt = content.getBytes("UTF-8");
        InputStream in = doDownload(url, bt);
        if (in == null) {
            return false;
        } else {
            OutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            out.close();
            in.close();
            return true;
        }
    }

    public boolean download(String url, String file) throws IOException {
        InputStream in = doDownload(url);
        if (in == null) {
            return false;
        } else {
            OutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            out.close();
            in.close();
            return true;
        }
    }

    private InputStream doUpload(String url, String formId, File file, String fileName) throws IOException {
        String filePath = file.getPath();
        if (fileName == null) {
            // Keeps the text after the last slash: /sdcard/a/b.jpg gives b.jpg; with no slash,
            // lastIndexOf gives -1 and the whole path is kept.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        // A random UUID serves as the multipart boundary and must not appear inside the part data.
        String uuid = UUID.randomUUID().toString();
        URL realUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(30000);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + uuid);
        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
        ds.writeBytes("--" + uuid + "\r\n");
        // Written as UTF-8 bytes instead of writeBytes, because writeBytes keeps only the low byte
        // of each char and would garble non-ASCII field or file names.
        ds.write(("Content-Disposition: form-data; name=\"" + formId + "\"; filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
        String contentType = MimeTypeUtil.getMIMEType(fileName);
        // A "*" result from the lookup is replaced by text/plain, so the part header carries a
        // concrete type.
        if ("*".equals(contentType)) contentType = "text/plain";
        ds.writeBytes("Content-Type: " + contentType + "; charset=UTF-8" + "\r\n");
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + "\r\n");
        ds.writeBytes("\r\n");
        FileInputStream fStream = new FileInputStream(filePath);

        // Copies the file in 8 KB chunks; read returns -1 at end of file, which ends the loop.
        byte[] buffer = new byte[8192];
        int length = -1;

        while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
        }

        fStream.close();
        // The CRLF closes the file part, and the boundary followed by two dashes marks the end of
        // the multipart body.
        ds.writeBytes("\r\n");
        ds.writeBytes("--" + uuid + "--" + "\r\n");
        ds.flush();
        // Reading the response code completes the request; any status but 200 yields null, which
        // upload callers see as "".
        int res = conn.getResponseCode();
        return res == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
    }

    /**
     * Same as the one-argument doDownload, but writes parameters as the body after connecting when
     * the array is non-empty; an empty array sends no body.
     */
    public InputStream doDownload(String url, byte[] parameters) throws IOException {
        URL realUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod("GET");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();
        if (parameters.length > 0) {
            OutputStream sb = conn.getOutputStream();
            sb.write(parameters);
            sb.flush();
            sb.close();
        }

        int res = conn.getResponseCode();
        return res == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
    }

    /**
     * Plain GET with no body; for any status but 200 it returns null rather than throwing.
     */
    public InputStream doDownload(String url) throws IOException {
        URL realUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod("GET");
        conn.connect();
        int res = conn.getResponseCode();
        return res == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
    }

    /**
     * Shortcut with no content type and no extra headers.
     */
    private InputStream doConnect(String path, String method, String content) throws IOException {
        return doConnect(path, method, content, "", null);
    }

    private InputStream doConnect(String path, String method, String content, String contentType, Map<String, String> headerMap) throws IOException {
        URL realUrl = new URL(path);

        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setRequestProperty("Connection", "Keep-Alive");
        // A null or empty type leaves Content-Type unset.
        if (!StringUtils.isEmpty(contentType)) {
            conn.setRequestProperty("Content-Type", contentType);
        }

        // Headers are applied after Connection and Content-Type, so a header with the same key
        // replaces the value set above.
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                conn.setRequestProperty(key, headerMap.get(key));
            }
        }

        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod(method);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Encoded before connecting; the body is sent only when it has at least one byte, so ""
        // means no body.
        byte[] bt = content.getBytes("UTF-8");
        conn.connect();
        if (bt.length > 0) {
            OutputStream sb = conn.getOutputStream();
            sb.write(bt);
            sb.flush();
            sb.close();
        }

        // Unlike doUpload and doDownload, this does not check the status: for a 4xx or 5xx
        // response, getInputStream throws an IOException to the caller instead of returning null.
        return conn.getInputStream();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream, from a status other than
     * 200, is logged and gives "".
     */
    private String getReturn(InputStream in) throws IOException {
        if (in == null) {
            Log.e("getDownloadStr", "inputstream  is  null !!!!");
            Log.e("[Sion Log]", "inputstream  is  null !!!! ");
            return "";
        }else {

            InputStreamReader inp = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(inp);
            String result = IOUtils.toString(br);
            br.close();
            inp.close();
            in.close();
            return result;
        }
    }
}
