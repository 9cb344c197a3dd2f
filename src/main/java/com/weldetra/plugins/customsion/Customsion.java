/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.weldetra.plugins.customsion;

import android.util.Log;

public class Customsion {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
