/*
 * Base for the screens inside UserActivity: it looks up layout and view ids by resource name at
 * runtime and supplies the shared back handling.
 */
package com.game.sdk.reconstract.ui;

import android.app.Fragment;
import android.app.FragmentManager;

public class UserBaseFragment extends Fragment {

    /**
     * Returns 0 when no resource has that name, as getIdentifier does; the fragment must be
     * attached, since getActivity is null otherwise.
     */
    public int getLayoutByName(String name) {
        return getResources().getIdentifier(name, "layout", getActivity().getPackageName());
    }

    public int getIdByName(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    public void finishActivity() {
        getActivity().finish();
    }

    // 返回上一个界面, 没有上一个界面时关闭
    protected void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }

    // 回到第一个界面(个人中心)
    public void onBacktoCenterPressed() {
        // A null name with the inclusive flag pops the whole back stack, leaving only the fragment
        // UserActivity added first.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
