/*
 * Enumerates the function names sent across the bridge, each paired with an ApiType. Every
 * constant shown uses SionBridgeApi and a function name equal to its own constant name.
 */
package com.weldetra.plugins.customsion.util;

public enum  Api {

    receiveLocation("receiveLocation",ApiType.SionBridgeApi),//接收定位
    livenessFace("livenessFace",ApiType.SionBridgeApi),//活体检测
    report("report",ApiType.SionBridgeApi),//举报
    imLoginSuccess("imLoginSuccess",ApiType.SionBridgeApi),//通知用户登录成功
    imOnMessage("imOnMessage",ApiType.SionBridgeApi),    //给前端传输非透传message
    imChangeStatus("imChangeStatus",ApiType.SionBridgeApi),    //通知网络连接的状态
    ;

    public enum ApiType{
        SionBridgeApi
    }


    private String functionName;


    private ApiType type;

    /**
     * The no-argument constructor leaves functionName and type null; no constant shown uses it.
     */
    Api() {

    }

    Api(String functionName, ApiType type) {
        this.functionName = functionName;
        this.type = type;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * The setters change the enum constant itself, so a change is seen by every user of that
     * constant for the rest of the process.
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public ApiType getType() {
        return type;
    }

    public void setType(ApiType type) {
        this.type = type;
    }

}
