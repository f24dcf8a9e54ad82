// Stand-in for the maker's utility library (com.gm88.gmutils), which no registry serves.
package com.gm88.gmutils;

import android.text.TextUtils;

import java.util.Map;

public class UCommUtil {

    // Logs the request's parameter names, flagging empty ones; values (the token) stay out of the log.
    public static void testMapInfo(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            SDKLog.d("UCommUtil", param.getKey() + (TextUtils.isEmpty(param.getValue()) ? ": empty" : ": set"));
        }
    }
}
