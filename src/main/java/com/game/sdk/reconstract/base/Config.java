/*
 * Reads the app's manifest meta-data once in load and hands single entries out as strings by key.
 * load must run first (Platform.init does this); until then metaData is null and every getter
 * throws NullPointerException.
 */
package com.game.sdk.reconstract.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

// 游戏的配置, 来自 AndroidManifest.xml 的 meta-data
public class Config {
    private static Bundle metaData;

    public static void load(Context context) {
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // aapt 把数字写成整数, 所以用 get 再转成字符串
    private static String get(String name) {
        // A key that is missing gives the string "null", not null, because String.valueOf(Object)
        // maps a null object that way.
        return String.valueOf(metaData.get(name));
    }

    public static String getGameId() {
        return get("GM_GAME_ID");
    }

    public static String getPromote() {
        return get("GM_PROMOTE");
    }

    public static String getServiceUrl() {
        return get("GM_SERVICE_URL");
    }
}
