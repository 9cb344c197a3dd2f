/*
 * String helpers: a lazily built per-process tag of the form RESOURCE_deviceId, a split that reads
 * the second part back, a null-or-empty check, and random UUIDs.
 */
package com.weldetra.plugins.customsion.util;

import java.util.UUID;

public class StringUtils {
    public static String RESOURCE="Android";

    private static String RESOURCE_STAMP=null;
    public synchronized static String getResource() {
        // Built once under the class lock; later changes to RESOURCE don't alter the cached tag.
        if(RESOURCE_STAMP==null){
            RESOURCE_STAMP= RESOURCE+"_"+getStamp();
        }
        return RESOURCE_STAMP;
    }

    private static String getStamp(){

        return DeviceIdUtil.getDeviceId();
    }
    public static String getStampByResource(String resource){
        String[] array = resource.split("_");
        // Only exactly one underscore yields a part: "Android_abc" gives "abc", but a device id
        // that itself contains an underscore splits into three parts and returns "".
        if(array.length==2){
            return array[1];
        }
        return "";
    }

    public static  boolean isEmpty(String str){
        if(str==null ||"".equals(str)){
            return true;
        }
        return  false;
    }

    //     返回的格式如：2b53e81b-9ae0-4162-ac6b-6f302a0ebf46
    public static String getUUID(){
        return UUID.randomUUID().toString();
    }
}
