/*
 * Capacitor activity that registers controllers, publishes itself to ActivityContext, receives
 * WeChat SDK callbacks, and turns a matching view link into an Api.report call. onCreate wires up
 * the application and the context. onNewIntent hands each new intent to the WeChat API, which
 * calls back onReq or onResp. onStart reads the current intent and forwards a matching link's
 * parameters through ActivityContext, queuing the call when it is not yet initialised.
 */
package net.weldetra.aihuinan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.weldetra.plugins.customsion.ActivityContext;
import com.weldetra.plugins.customsion.CommonConstants;
import com.weldetra.plugins.customsion.MyApplication;
import com.weldetra.plugins.customsion.mvc.Register;
import com.weldetra.plugins.customsion.util.Api;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BridgeActivity implements IWXAPIEventHandler {

    MyApplication application;
    Register register = new Register();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be MyApplication. Controllers are
        // registered before the Register is handed over.
        application = (MyApplication) getApplication();
        register.registController();
        application.setRegister(register);
        // ActivityContext records this activity in both its activity slot and its current-activity
        // slot.
        ActivityContext activityContext = ActivityContext.getInstance();
        activityContext.setActivity(this);
        activityContext.setCurrentActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onStart, return the new intent
        // rather than the launch one.
        setIntent(intent);
        // WeChat's answers reach onReq and onResp through here (BridgeActivity hands the launch
        // intent in too).
        WXAPIFactory.createWXAPI(this, CommonConstants.APPID).handleIntent(intent, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent currIntent = getIntent();
        String action = currIntent.getAction();
        // Only a view link whose host is "action" and whose type query is "report" is handled. Any
        // other intent passes through untouched.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = currIntent.getData();
            if (uri != null) {
                String host = uri.getHost();
                String type = uri.getQueryParameter("type");
                if ("action".equals(host) && "report".equals(type)) {
                    // 获取参数 deptId 值
                    String deptId = uri.getQueryParameter("deptId");
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type",type);
                        obj.put("deptId",deptId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 使用参数值处理相应的逻辑
                    final ActivityContext activityContext = ActivityContext.getInstance();
                    // When ActivityContext is not initialised yet, the same call is queued as a
                    // Runnable to run later instead of being dropped.
                    if (activityContext.isInit()) {
                        activityContext.evalClient(Api.report, obj, null);
                    } else {
                        // 还没准备好
                        activityContext.addList(new Runnable() {
                            public void run() {
                                activityContext.evalClient(Api.report, obj,null);
                            }
                        });
                    }
                    // Replacing the intent with a bare ACTION_MAIN one stops a later onStart, such
                    // as after returning from the background, from sending the same report again.
                    Intent mainIntent = new Intent();
                    mainIntent.setAction(Intent.ACTION_MAIN);
                    setIntent(mainIntent);
                }
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged.
        Log.e(".............onReq ", baseReq.getType() + "");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(".............onResp ", baseResp.getType() + "");
        Log.e("..........onResp errStr", baseResp.errStr);
        Log.e(".......onResp errCode", baseResp.errCode + "");
        Log.e(".......onResp errCode", baseResp.transaction + "");

        // Only a mini-program launch response is cast to read extMsg, so the type check guards the
        // cast. Other responses are only logged above.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            Log.e(".......onResp extraData", ((WXLaunchMiniProgram.Resp) baseResp).extMsg + "");
        }
    }
}
