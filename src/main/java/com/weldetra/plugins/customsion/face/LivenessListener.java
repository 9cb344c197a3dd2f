/*
 * Turns liveness results into responses on a Capacitor PluginCall, resolving the call on success
 * and on failure alike.
 */
package com.weldetra.plugins.customsion.face;

import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.linkface.sdk.bean.LivenessFrame;
import com.linkface.sdk.detect.LivenessResult;
import com.weldetra.plugins.customsion.util.PluginCallUtil;

public class LivenessListener implements LivenessCallback {

    PluginCall pluginCall;

    public LivenessListener(PluginCall pluginCall) {
        this.pluginCall = pluginCall;
    }

    public LivenessListener() {
    }

    @Override
    public void onSuccess(LivenessResult result) {
        // Needs at least one frame in the result, and uses only the first frame's face image,
        // Base64-encoded with no line breaks.
        String base64 = Base64.encodeToString(((LivenessFrame) result.getFrameArrayList().get(0)).getFaceImage(), Base64.NO_WRAP);
        JSObject obj = new JSObject();
        obj.put("base64", base64);
        // Resolves with a JSObject whose only key is base64, wrapped by PluginCallUtil.getSuccess
        // with an empty message.
        pluginCall.resolve(PluginCallUtil.getSuccess(obj, ""));
    }

    @Override
    public void onFailure(LivenessResult result) {
        // Prints the error code and message to standard output before resolving.
        String error = "errorCode=" + result.getErrorCode() + "\nerrorMsg=" + result.getErrorMsg();
        System.out.println(error);
        // Every code, including 0 and 1001, resolves with errorMsg.
        if (result.getErrorCode()== 0){
            pluginCall.resolve(PluginCallUtil.getFailure(null,result.getErrorMsg()));
        }else {
            switch (result.getErrorCode()){
                case 1001:
                    pluginCall.resolve(PluginCallUtil.getFailure(null,result.getErrorMsg()));
                    break;
                default:
                    pluginCall.resolve(PluginCallUtil.getFailure(null,result.getErrorMsg()));

            }
        }
    }
}
