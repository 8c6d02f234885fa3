/*
 * Shows a warning screen the user cannot leave with Back. It displays a two-coloured message and a
 * button that calls finishAllActivities.
 */
package com.pelvivan.newlife.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.base.BaseActivity;

public class WarnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.warn_layout);

        initWarnView();
    }

    private void initWarnView() {
        TextView warn = (TextView) findViewById(R.id.warn_tv);
        SpannableStringBuilder builder = new SpannableStringBuilder("请联系系统管理员");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        // The first three characters are black and the remaining five are red. The red span's end
        // index comes from the string length, so it still reaches the end if the string changes.
        builder.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(Color.argb(255, 216, 30, 6));
        builder.setSpan(textColorSpan, 3, "请联系系统管理员".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warn.setText(builder);

        TextView goHome = (TextView) findViewById(R.id.warn_go_home);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAllActivities();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the screen can only be left through the button.
        // Other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
