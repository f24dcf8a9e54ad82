/*
 * Opens the sign-in screen; the new-task flag lets a non-Activity context, such as the
 * application, start it.
 */
package com.game.sdk.reconstract.presenter;

import android.content.Context;
import android.content.Intent;

import com.game.sdk.reconstract.ui.LoginActivity;

public class UserPresenter {

    public static void showLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
