/*
 * Derives a device id by hashing the concatenated Build hardware fields into a name-based UUID and
 * dropping its dashes.
 */
package com.weldetra.plugins.customsion.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdUtil {

    // 由设备的硬件信息生成，同一台设备每次相同，不含 "_"
    public static String getDeviceId() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes gives an MD5-based version 3 UUID, so removing the dashes leaves 32
        // hex characters.
        return UUID.nameUUIDFromBytes(hardware.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
