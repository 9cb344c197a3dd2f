/*
 * Fetches a URL with a new CustomHttpClient on each call and returns what connect gives.
 */
package com.weldetra.plugins.customsion.util.http;

import java.io.IOException;

public class HttpRequestUtil {

    public static String get(String url) throws IOException {
        return new CustomHttpClient().connect(url);
    }
}
