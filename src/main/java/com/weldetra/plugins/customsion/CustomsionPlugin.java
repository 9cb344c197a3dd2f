/*
 * Capacitor plugin entry point: JavaScript calls echo with an action and optional params, the
 * action is checked against permission groups, and permitted calls are routed by URI path to a
 * controller method from the application's Register. Synchronous controller results are serialized
 * to JSON and resolved here, while async controllers receive the PluginCall and resolve it
 * themselves. When permissions are missing, the request goes to Android, and permissionCallback
 * either resumes the call or answers it.
 */
package com.weldetra.plugins.customsion;

import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.weldetra.plugins.customsion.mvc.ControllerHelper;
import com.weldetra.plugins.customsion.util.CustomJackson;

@CapacitorPlugin(
        name = "Customsion",
        permissions = {
                @Permission(alias = "Storage", strings = {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}),
                @Permission(alias = "CAMERA", strings = {
                        android.Manifest.permission.CAMERA
                }),
                @Permission(alias = "Location", strings = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                }),
                @Permission(alias = "Phone_State", strings = {
                        android.Manifest.permission.READ_PHONE_STATE
                })
        }
)
public class CustomsionPlugin extends Plugin {

    @PluginMethod
    public void echo(PluginCall call) {
        String action = call.getString("action");
        String[] aliases = getAlias(action);
        // A null alias list means the action needs no runtime permission and runs at once.
        if (aliases != null) {
            if (isPermissionGranted(aliases)) {
                doCall(call);
            } else {
                // The callback name must match the @PermissionCallback method, which Capacitor
                // invokes with the same call after the user answers.
                requestPermissionForAliases(aliases, call, "permissionCallback");
            }
        } else {
            doCall(call);
        }
    }

    public void doCall(PluginCall call) {
        MyApplication application = (MyApplication) getActivity().getApplication();
        JSObject jsObject = null;
        String result = null;
        boolean isParams = call.hasOption("params");
        String url = call.getString("action");
        try {
            String params = "";
            if (isParams) {
                params += call.getObject("params").toString();
            }
            // The action is parsed as a URI so that only its path selects the controller, while
            // the full string, query included, goes to invoke; for example "core/doUpdate?x=1"
            // looks up "core/doUpdate".
            Uri uri = Uri.parse(url);
            String action = uri.getPath();
            ControllerHelper controllerHelper = application.getRegister().getMapping(action);
            if (controllerHelper != null) {
                Object object;
                // Async handlers get the PluginCall and are left unresolved here, since they
                // resolve it later.
                if (controllerHelper.isAsync()) {
                    object = controllerHelper.invoke(url, params, call);
                } else {
                    object = controllerHelper.invoke(url, params);
                }
                if (!controllerHelper.isAsync()) {
                    result = jackson.writeValueAsString(object);
                    jsObject = new JSObject(result);
                    call.resolve(jsObject);
                }
            } else {
                call.reject("Method Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log(e.getMessage());
            call.reject(e.getMessage());
        }
    }

    public void log(String e) {
        System.out.print(e);
    }

    @PermissionCallback
    private void permissionCallback(PluginCall call) {
        String action = call.getString("action");
        String[] aliases = getAlias(action);
        if (aliases != null) {
            // A denial resolves rather than rejects, with success false and permission true, so
            // JavaScript can tell a refused permission from a failed action.
            if (!isPermissionGranted(aliases)) {
                Logger.debug(getLogTag(), "User denied permission");
                JSObject jsObject = new JSObject();
                jsObject.put("success", false);
                jsObject.put("message", "请打开权限！");
                jsObject.put("permission", true);
                call.resolve(jsObject);
                return;
            }
            doCall(call);
        } else {
            doCall(call);
        }
    }

    private boolean isPermissionGranted(String alias){
        PermissionState state = getPermissionState(alias);
        return state == PermissionState.GRANTED;
    }

    // Matches the whole action string exactly; only these three actions need permissions, and
    // every group includes Storage.
    public String[] getAlias(String action) {
        if (action.equals("core/liveness")) {
            return liveness;
        } else if (action.equals("core/getGeolocation")) {
            return location;
        }else if (action.equals("core/doUpdate")) {
            return storage;
        }
        return null;
    }

    // Every alias must be granted; an empty array counts as granted.
    public boolean isPermissionGranted(String[] aliases){
        for (String alias: aliases) {
            if (!isPermissionGranted(alias)) return false;
        }
        return true;
    }

    CustomJackson jackson = new CustomJackson();

    String[] liveness = new String[]{"Storage", "CAMERA"};
    String[] location = new String[]{"Storage", "Location"};
    String[] storage = new String[]{"Storage"};
}
