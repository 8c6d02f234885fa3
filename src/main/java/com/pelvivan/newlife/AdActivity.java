/*
 * Shows a stored splash image with a countdown, then opens MainActivity. The image path comes from
 * SpUtils key "openAdName" and the duration in seconds from "openAdTime". The timer updates the
 * skip label each second, and its onFinish starts MainActivity. A tap on the skip area or on the
 * image also starts MainActivity and cancels the timer. Each route passes on the launching
 * intent's action, and the image tap also adds an "OpenAd" extra.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvivan.newlife.tools.SpUtils;

public class AdActivity extends Activity {

	CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lading_layout);

		final RelativeLayout rl_ad = (RelativeLayout) findViewById(R.id.loading_rl_ad);
		ImageView iv_ad = (ImageView) findViewById(R.id.loading_iv_ad);
		final TextView tv_ad = (TextView) findViewById(R.id.loading_tv_ad);
		LinearLayout rl_close = (LinearLayout) findViewById(R.id.loading_tv_ll);

		rl_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AdActivity.this, MainActivity.class).setAction(getIntent().getAction()));
				finish();
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
			}
		});

		rl_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AdActivity.this, MainActivity.class);
				// Only a non-null, non-empty action is copied here, while the skip and timer paths
				// copy it unconditionally.
				if (getIntent().getAction()!=null && !getIntent().getAction().equals("")){
					intent.setAction(getIntent().getAction());
				}
				intent.putExtra("OpenAd","OpenAd");
				startActivity(intent);
				// Cancelling keeps onFinish from starting a second MainActivity after this tap.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				finish();
			}
		});

		String localUrl = SpUtils.getString2("openAdName", ""); //本地名称
		String openAdTime = SpUtils.getString2("openAdTime", "2");

		Bitmap adBitmap = BitmapFactory.decodeFile(localUrl);
		rl_ad.setVisibility(View.VISIBLE);
		iv_ad.setImageBitmap(adBitmap);

		// The duration is the stored seconds times 1000, so the default "2" gives 2000 ms with
		// 1000 ms ticks. A stored value that is not an integer makes parseInt throw here.
		countDownTimer = new CountDownTimer(Integer.parseInt(openAdTime) * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division gives whole seconds, so 1500 ms left shows as "1s".
				tv_ad.setText((millisUntilFinished / 1000) + "s" + "跳过");
			}

			@Override
			public void onFinish() {
				tv_ad.setText("1s跳过");
				startActivity(new Intent(AdActivity.this, MainActivity.class).setAction(getIntent().getAction()));
				finish();
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving with Back ends the countdown, so onFinish opens no MainActivity later.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
