/*
 * Hosts one fragment, given by class name in the intent extra, and passes Back to it.
 */
package com.game.sdk.reconstract.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

// 显示 Intent 里 FRAGMENT 指定的界面
public class UserActivity extends Activity {
    public static final String FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The fragment in the content view must be a UserBaseFragment or the cast throws; that
     * fragment decides whether to pop or to finish.
     */
    @Override
    public void onBackPressed() {
        ((UserBaseFragment) getFragmentManager().findFragmentById(android.R.id.content)).onBackPressed();
    }
}
