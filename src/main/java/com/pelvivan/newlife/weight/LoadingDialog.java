/*
 * Builds its whole view in code: a vertical LinearLayout with a rounded, dark, semi-transparent
 * background holds the spinner and the tip text. The dialog window itself is made transparent, so
 * only that rounded box shows. All sizes are given in dp and turned into pixels with the screen
 * density.
 */
package com.pelvivan.newlife.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small waiting dialog: a spinning progress bar above a tip line. No caller ever calls show(), so
 * the constructor shows the dialog itself when isShow is true; callers close it with dismiss().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String tip, boolean cancelable, boolean isShow) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws; it removes
        // the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the padding is 40 px, the spinner 80 px square, the corner radius 16 px
        // and the gap above the tip 20 px.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView tipView = new TextView(context);
        tipView.setText(tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = (int) (10 * density);
        layout.addView(tipView, tipParams);

        setContentView(layout);
        // Without a transparent window background, the default dialog frame would show around the
        // rounded box.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        // cancelable decides whether Back closes the dialog; a touch outside never does.
        setCanceledOnTouchOutside(false);
        if (isShow) {
            // show() comes last, once the content and the cancel rules are set.
            show();
        }
    }
}
