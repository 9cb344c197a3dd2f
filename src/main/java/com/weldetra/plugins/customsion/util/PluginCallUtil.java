/*
 * Builds the result objects returned to the JavaScript side: a success flag plus data and message.
 * The two methods differ only in the flag value.
 */
package com.weldetra.plugins.customsion.util;

import com.getcapacitor.JSObject;

public class PluginCallUtil {


    public static JSObject getSuccess(Object data,String message){//额外返回数据的类型 自行注意类型匹配
        JSObject jsObject=new JSObject();
        jsObject.put("success",true);

        jsObject.put("data",data);
        jsObject.put("message",message);

        return jsObject;
    }

    public static JSObject getFailure(Object data,String message){//额外返回数据的类型 自行注意类型匹配
        JSObject jsObject=new JSObject();

        jsObject.put("success",false);

        jsObject.put("data",data);
        jsObject.put("message",message);

        return jsObject;
    }
}
