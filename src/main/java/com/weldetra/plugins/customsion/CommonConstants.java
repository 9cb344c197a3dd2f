/*
 * Endpoint and key constants read by the controllers; Ums_Face_Token_Url is built from Ums_Host
 * when the class loads, so later changes to Ums_Host do not update it.
 */
package com.weldetra.plugins.customsion;

public class CommonConstants {
    public static String Ums_Host= "http://203.0.113.10:10090/ums/";

    public static String Ums_Face_Token_Url= Ums_Host+"face/getToken";

    public static String Face_VerifyToken_Url= "https://cloudapi.linkface.cn/v2/sdk/liveness_auth";

    public static final String LinkFace_HOST = "https://cloudapi.linkface.cn/";

    public static String Im_Host= "http://192.168.200.246:9326";

    //实例化WXAPI
    public static String APPID = "YOUR_WECHAT_APP_ID";
}
