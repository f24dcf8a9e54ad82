/*
 * Process-wide entry point kept as a lazily created singleton. init keeps the application context
 * and loads the manifest configuration. A holder keeps the latest version-check result for screens
 * that read it, and showQuitDialog asks before ending the game. Call init before getContext or any
 * Config getter, since both stay unset until then.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.game.sdk.reconstract.base.Config;
import com.game.sdk.reconstract.model.NewVersionCheckResultEntity;

public class Platform {
    private static Platform instance;
    private Context context;
    private NewVersionCheckResultEntity versionEntity;

    private Platform() {

    }

    /**
     * Synchronized so two threads calling this first at the same time can't each build an
     * instance; every later call returns the same one.
     */
    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    // 游戏启动时调用
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held after it closes.
        this.context = context.getApplicationContext();
        Config.load(this.context);
    }

    public Context getContext() {
        return context;
    }

    public NewVersionCheckResultEntity getVersionEntity() {
        return versionEntity;
    }

    public void setVersionEntity(NewVersionCheckResultEntity versionEntity) {
        this.versionEntity = versionEntity;
    }

    /**
     * The context is cast to Activity when the user confirms, so it must be one. Cancel only
     * dismisses the dialog; confirm finishes the Activity and then kills this process.
     */
    public void showQuitDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                        Process.killProcess(Process.myPid());
                    }
                })
                .show();
    }
}
