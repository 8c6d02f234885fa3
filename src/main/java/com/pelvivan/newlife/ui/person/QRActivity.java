/*
 * Shows the signed-in user's name above a QR code generated from the string passed in the "code"
 * intent extra. The code sits in a square ImageView that is created and added to qr_layout here,
 * centred and drawn with rounded corners.
 */
package com.pelvivan.newlife.ui.person;

import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.QrCodeUtils;

public class QRActivity extends ToolBarActivity {

    public static final String EXTRA_CODE = "code";

    private TextView nameView;
    private ImageView qrImageView;
    private LinearLayout qrLayout;

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_layout);
        setTitleText("我的二维码");

        nameView = (TextView)findViewById(R.id.qr_name);
        qrLayout = (LinearLayout)findViewById(R.id.qr_layout);

        // The extra is read once in onCreate, and the QR content is whatever string the caller put
        // under EXTRA_CODE.
        code = getIntent().getStringExtra(EXTRA_CODE);
        nameView.setText(UserSession.getUserName());
        // This is the side of the square: screen width minus AppUtils.dpToPx(190f). For example,
        // 1080 minus 570 gives a 510 by 510 image.
        int size = AppUtils.getScreenWidth() - AppUtils.dpToPx(190f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        qrImageView = new ImageView(this);
        qrLayout.addView(qrImageView, params);
        // The generated bitmap is wrapped in a RoundedBitmapDrawable with a 10-pixel corner radius
        // rather than set on the view directly.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), QrCodeUtils.createQrCode(code));
        roundedBitmapDrawable.setCornerRadius(10f);
        qrImageView.setImageDrawable(roundedBitmapDrawable);
    }
}
