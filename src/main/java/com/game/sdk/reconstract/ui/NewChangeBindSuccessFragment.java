/*
 * Shows a confirmation screen after a binding change succeeds: it inflates the success layout,
 * sets the hint text, and its close button finishes the host activity and then calls
 * onBacktoCenterPressed.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewChangeBindSuccessFragment extends UserBaseFragment implements View.OnClickListener {
    private static final String TAG = NewChangeBindSuccessFragment.class.getName();
    private RelativeLayout close;
    private TextView hintTv;

    public NewChangeBindSuccessFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name at runtime. The view is inflated
        // without a parent, so layout params from container are not applied.
        View view = inflater.inflate(getLayoutByName("fragment_bind_id_success"), null, false);
        close = (RelativeLayout) view.findViewById(getIdByName("rl_close_gm"));
        hintTv = (TextView) view.findViewById(getIdByName("tv_new_gm_success"));
        hintTv.setText("修改成功");
        close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            finishActivity();
            onBacktoCenterPressed();
        }
    }
}
