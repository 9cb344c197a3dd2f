/*
 * Passes socket events to the client side through ActivityContext.evalClient. An open reports
 * login success and then the CONNECTED status, each text message is parsed as JSON and forwarded,
 * and a close reports DISCONNECTED. Errors are ignored, and ping sends a WebSocket ping frame.
 */
package com.weldetra.plugins.customsion.im;

import com.weldetra.plugins.customsion.ActivityContext;
import com.weldetra.plugins.customsion.util.Api;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ImHandler implements ImHandlerIfc{

    @Override
    public void onOpen(String code, String msg) {
        // 设置状态为已连接
        JSONObject data = new JSONObject();
        // Login success is sent while data is still empty, and the same object then gets the
        // status key for imChangeStatus.
        ActivityContext.getInstance().evalClient(Api.imLoginSuccess,data,null);
        try {
            data.put("im_change_status", "CONNECTED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityContext.getInstance().evalClient(Api.imChangeStatus,data,null);
    }

    @Override
    public void onMessage(String message) {
        // 处理消息,传给客户端处理业务
        try {
            // Text that isn't a JSON object throws here, and the message is dropped after the
            // stack trace is printed.
            JSONObject body = new JSONObject(message);
            ActivityContext.getInstance().evalClient(Api.imOnMessage,body,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // 设置状态为已断开
        JSONObject data = new JSONObject();
        try {
            data.put("im_change_status", "DISCONNECTED");
            ActivityContext.getInstance().evalClient(Api.imChangeStatus,data,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception ex){

    }

    @Override
    public void ping(Object conn) {
        // conn must be a WebSocketClient, which ImClient always passes.
        WebSocketClient client = (WebSocketClient) conn;
        client.sendPing();
    }
}
