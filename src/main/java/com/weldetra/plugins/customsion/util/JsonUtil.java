/*
 * Holds one shared lenient CustomJackson mapper for use across the plugin.
 */
package com.weldetra.plugins.customsion.util;

public class JsonUtil {
    public static CustomJackson jackson = new CustomJackson();

    public static CustomJackson getJackson(){
        return jackson;
    }
}
