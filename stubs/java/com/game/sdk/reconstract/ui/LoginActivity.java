// Stand-in for the SDK's sign-in screen (a sign-in service, not rebuilt here): a plain screen that says what it is.
package com.game.sdk.reconstract.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("登录 (stand-in)");
        setContentView(text);
    }
}
