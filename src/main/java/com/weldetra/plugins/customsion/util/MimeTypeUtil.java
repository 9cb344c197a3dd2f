/*
 * Looks up a file name's MIME type from its extension through URLConnection's table.
 */
package com.weldetra.plugins.customsion.util;

import java.net.URLConnection;

public class MimeTypeUtil {

    // 根据文件名取 MIME 类型，未知时返回 "*"
    public static String getMIMEType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "*" : type;
    }
}
