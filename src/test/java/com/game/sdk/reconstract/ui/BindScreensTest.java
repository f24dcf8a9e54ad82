/*
 * Robolectric tests that open bind-related screens inside UserActivity and check their text and
 * close buttons. show, find and text are shared helpers that the download-screen tests also
 * import. show builds UserActivity through its lifecycle with the screen class named in the extra,
 * and find looks views up by resource name.
 */
package com.game.sdk.reconstract.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.reconstract.model.User;
import com.game.sdk.reconstract.presenter.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindScreensTest {

    static Activity show(Class<? extends UserBaseFragment> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra(UserActivity.FRAGMENT, screen.getName());
        // setup drives the Activity to resumed and visible, so the fragment's views exist when
        // this returns.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    static View find(Activity activity, String name) {
        // An unknown name gives id 0 and so a null view; text then throws NullPointerException
        // instead of failing an assertion.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    static String text(Activity activity, String name) {
        return ((TextView) find(activity, name)).getText().toString();
    }

    @Test
    public void boundIdScreenShowsTheUserAndBackClosesIt() {
        // The signed-in user is set before the screen opens, because the screen is expected to
        // show it.
        UserModel.getInstance().setUser(new User("张三", "110101199003071234"));
        Activity activity = show(NewIdIsBinded.class);

        assertEquals("姓名：张三", text(activity, "tv_name_gm"));
        assertEquals("110101199003071234", text(activity, "tv_id_gm"));
        find(activity, "rl_back_gm").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeBindSuccessScreenClosesOnClose() {
        Activity activity = show(NewChangeBindSuccessFragment.class);

        assertEquals("修改成功", text(activity, "tv_new_gm_success"));
        find(activity, "rl_close_gm").performClick();
        assertTrue(activity.isFinishing());
    }
}
