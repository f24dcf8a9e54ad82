/*
 * Requests a game's download URL from a remote API and reports the outcome through a
 * caller-supplied callback. doGetGameURL builds a form parameter map from the token and Config
 * values, posts it asynchronously through HttpInvoker, and the response listener parses the JSON
 * reply. Every outcome reaches the caller through HttpRequestCallback2 rather than a return value.
 */
package com.obtarix.shhc.utils;

import com.game.sdk.reconstract.base.Config;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GmHttpManager {

    private static final String TAG = "com.obtarix.shhc.utils.GmHttpManager";

    public static void doGetGameURL(String token, final HttpRequestCallback2 callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "game.info");
        params.put("id", Config.getGameId());
        params.put("sdkversion", "2.0.0");
        params.put("token",token);
        params.put("promote", Config.getPromote());
        UCommUtil.testMapInfo(params);
        String url = "http://m.sdk-host.example/api/index.php";
        // The token is left out of the logged URL
        SDKLog.d(TAG, "url:" + url);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String strResult) {
                try {
                    SDKLog.d(TAG, "doGetGameURL result："+ strResult);
                    // A reply equal to this fixed failure text counts as a failed request, and
                    // JSON parsing is skipped.
                    if(strResult.equals("网络请求数据失败")) {
                        callback.onFail("网络请求数据失败");
                    }else{
                        JSONObject json = new JSONObject(strResult);
                        // A true status means success; only down_url is read, and the second
                        // callback argument is always empty.
                        if(json.getBoolean("status")) {
                            String down_url = json.getString("down_url");
                            callback.onSucc(down_url,"");
                        }else{
                            callback.onFail("网络请求数据失败");
                        }
                    }
                }  catch (Exception e) {
                    // A null reply, invalid JSON, or a missing status or down_url key lands here
                    // and is reported with the same failure text as the other error paths.
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("网络请求数据失败");
                }
            }
        });
    }


    public interface HttpRequestCallback2 {
        public void onFail(String strReason);

        /**
         * Gets the download URL as its first argument; this class passes an empty string as the
         * second.
         */
        public void onSucc(String strResultLogin, String strResultPwd);
    }
}
