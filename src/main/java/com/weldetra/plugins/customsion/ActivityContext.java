/*
 * Holds process-wide state shared by the plugin and its controllers: the bridge activity used to
 * run JavaScript, the current activity, an initialized flag, and a list of tasks queued before
 * initialization. CoreController.init sets the flag, takes a copy of the list, clears it and runs
 * each entry as a Runnable.
 */
package com.weldetra.plugins.customsion;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.getcapacitor.BridgeActivity;
import com.weldetra.plugins.customsion.util.Api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityContext {
    private List list;
    private boolean init;
    private BridgeActivity activity;
    private Context context;

    /**
     * Synchronized so that concurrent first calls still create only one shared instance.
     */
    public static synchronized ActivityContext getInstance() {
        if (instance == null) {
            instance = new ActivityContext();
        }
        return instance;
    }

    private static ActivityContext instance;


    public ActivityContext() {
        list = new ArrayList();

    }

    public BridgeActivity getActivity() {
        return activity;
    }

    public void setActivity(BridgeActivity activity) {
        this.activity = activity;
    }

    private Activity currentActivity;

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private void eval(String js, final ValueCallback<String> callback) {
        getActivity().getBridge().eval(js, callback);
    }

    public void evalClient(Api api, JSONObject paramJson, final ValueCallback<String> callback) {
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again; for example {"a":"it's"} becomes '{"a":"it\'s"}' inside the single-quoted
        // argument.
        String js = "ClientApi." + api.getType() + "." + api.getFunctionName() + "('" + paramJson.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
        eval(js, callback);
    }

    public void init() {
        this.init = true;
    }

    public boolean isInit() {
        return init;
    }

    public boolean addList(Object o) {
        return list.add(o);
    }

    public List getList() {
        return list;
    }

    /**
     * Returns a shallow copy, so a caller can clear the shared list and still iterate over the
     * entries it took.
     */
    public List getNewList() {
        List list1 = new ArrayList();
        for (Object o : list) {
            list1.add(o);
        }
        return list1;
    }
}
