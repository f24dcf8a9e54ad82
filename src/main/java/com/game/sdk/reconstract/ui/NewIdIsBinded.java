/*
 * Displays the bound identity of the current user. After the view is built, it reads the user from
 * the UserModel singleton and fills in the name and id labels. The back button calls
 * onBackPressed.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.model.User;
import com.game.sdk.reconstract.presenter.UserModel;

public class NewIdIsBinded extends UserBaseFragment implements View.OnClickListener {
    private static final String TAG = NewIdIsBinded.class.getName();
    private RelativeLayout close;
    private TextView nameTv, idTv;

    public NewIdIsBinded() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("fragment_new_id_info"), null, false);
        close = (RelativeLayout) view.findViewById(getIdByName("rl_back_gm"));
        nameTv = (TextView) view.findViewById(getIdByName("tv_name_gm"));
        idTv = (TextView) view.findViewById(getIdByName("tv_id_gm"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data is filled in here rather than in onCreateView, once the label fields have been
        // assigned.
        setData(UserModel.getInstance().getUser());
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            onBackPressed();
        }
    }

    /**
     * Requires onCreateView to have run, since both labels are assigned there. The name gets a
     * label prefix, while the id is shown as is.
     */
    public void setData(User user) {
        nameTv.setText("姓名：" + user.getName());
        idTv.setText(user.getId());
    }
}
