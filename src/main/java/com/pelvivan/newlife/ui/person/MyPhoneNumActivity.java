/*
 * Verifies a phone number with an SMS code for the logged-in account. The number field is
 * prefilled from the stored "phone" value when it has 11 characters, and the code request is
 * enabled only at exactly 11 characters. A successful code request calls startCountdown and
 * schedules its task, which makes the request button unclickable for 60 seconds; submit sends the
 * number, the code and the session's aid through loginByPhone, then stores the number and closes
 * on success. The countdown's Timer, TimerTask and Handler are created anew by startCountdown for
 * each successful request and cancelled when the count ends or the screen is destroyed.
 */
package com.pelvivan.newlife.ui.person;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.tools.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 本机验证
 */

public class MyPhoneNumActivity extends ToolBarActivity {
    public static final String CARD_TIP_KEY = "card_tip";
    public static final String LOGIN_PHONE_NUMBER_KEY = "login_phone_number";
    public static final String LOGIN_PHONE_AID_KEY = "login_phone_aid";
    public static final int PHONE_TIMEOUT_MS = 6000;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView accountIcon;
    private ImageView codeIcon;
    private Button submitButton;
    private ImageView clearButton;
    private TextView getCodeButton;

    /**
     * Null until the first successful code request, which is why onDestroy checks timer before
     * cancelling.
     */
    private Handler closeHandler;
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left on the countdown; reset to 60 when it ends so the next request counts from the
     * start.
     */
    private int count = 60;
    /**
     * Number last read from the field by either button; submit stores it on success.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myphonenum_layout);
        setTitleText("手机验证");
        phoneEdit = (EditText) findViewById(R.id.myphonenum_account);
        codeEdit = (EditText) findViewById(R.id.myphonenum_pwd);
        submitButton = (Button) findViewById(R.id.myphonenum_submit);
        clearButton = (ImageView) findViewById(R.id.myphonenum_clear);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        accountIcon = (ImageView) findViewById(R.id.myphonenum_account_iv);
        codeIcon = (ImageView) findViewById(R.id.myphonenum_pwd_iv);
        String lastLoginPhoneNumber = SpUtils.getString2("phone", "");

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                codeEdit.setText("");
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is hidden with INVISIBLE, so it keeps its layout space.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Exactly 11 characters enables the code request; any other length disables it.
                if (s.length() == 11) {
                    getCodeButton.setTextColor(getResources().getColor(R.color.activity_main_color));
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }
        });
        // The watchers are attached before this, so setting the prefilled text fires
        // afterTextChanged and enables the get-code button straight away.
        if (!lastLoginPhoneNumber.equals("") && lastLoginPhoneNumber.length() == 11) {
            clearButton.setVisibility(View.VISIBLE);
            phoneEdit.setText(lastLoginPhoneNumber);
            phoneEdit.setSelection(lastLoginPhoneNumber.length());

        }
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled for any non-empty code; the six-character minimum is checked
                // only on click.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.requestFocus();
                // Read without trimming, unlike in the submit handler, so spaces count toward the
                // 11 characters.
                phoneNumber = phoneEdit.getText().toString();
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (phoneNumber.length() < 11) {
                        ToastUtils.showShortToast("您输入的手机号位数有误，请仔细检查");
                    } else {
                        ApiService.getVerificationCode(MyPhoneNumActivity.this, phoneNumber,"3", new Converter() {
                            @Override
                            public <T> T convert(final T result) {

                                Response response = (Response) result;
                                if (response != null && response.getCode() == 1) {
                                    // Must run before scheduling, because it creates timer and
                                    // task; delay 0 shows the first tick at once and the period of
                                    // 1000 gives one tick per second.
                                    startCountdown();
                                    timer.schedule(task, 0, 1000);
                                    // 300 ms after success, opens the keyboard on the code field,
                                    // which took focus when the button was clicked. It runs on the
                                    // countdown's timer, so it leaves no thread of its own.
                                    timer.schedule(new java.util.TimerTask() {
                                        @Override
                                        public void run() {
                                            InputMethodManager inputManager =
                                                    (InputMethodManager) codeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.showSoftInput(codeEdit, 0);
                                        }
                                    }, 300);
                                } else if (response != null) {
                                    ToastUtils.showShortToast(response.getMsg());
                                }
                                return null;
                            }
                        }, Response.class);
                    }
                } else {
                    ToastUtils.showShortToast("请输入手机号");
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks for an empty number first, then for a code shorter than six characters,
                // then has the server check the code (type 3) for the logged-in account.
                phoneNumber = phoneEdit.getText().toString().trim();
                if (phoneNumber.equals("")) {
                    ToastUtils.showShortToast("请输入手机号码");
                } else if (codeEdit.getText().toString().length() < 6) {
                    ToastUtils.showShortToast("请输六位验证码");
                } else {
                    ApiService.loginByPhone(MyPhoneNumActivity.this, phoneNumber, UserSession.getAid(), "", "", "", "", codeEdit.getText().toString(), "3", new Converter() {
                        @Override
                        public <T> T convert(T t) {
                            Response response = (Response) t;
                            if (response != null && response.getCode() == 1) {
                                // Stored under "phone", the key name onCreate reads for the
                                // prefill.
                                SpUtils.putString("phone", phoneNumber);
                                finish();
                            }
                            // A failed request has no message; its error was already shown.
                            if (response != null) {
                                // The server's message is shown on success as well as on
                                // rejection.
                                ToastUtils.showShortToast(response.getMsg());
                            }
                            return null;
                        }
                    }, Response.class);
                }
            }
        });
        // Opens the keyboard on the number field when the screen first appears.
        AppUtils.showSoftInput(phoneEdit);
    }

    private void startCountdown() {
        // A no-argument Handler binds to the looper of the thread that calls startCountdown, and
        // the view updates below run on that thread.
        closeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Trace: the ticks show 60秒 down to 1秒 while count falls to 0; the 61st tick,
                // about 60 s after the first, resets the count and offers a resend.
                if (count >= 1) {
                    getCodeButton.setText(count + "秒");
                    getCodeButton.setTextColor(Color.parseColor("#ffffff"));
                    // While the countdown runs the button ignores taps, which blocks repeat code
                    // requests until the count ends.
                    getCodeButton.setClickable(false);
                    count--;
                } else {
                    count = 60;
                    getCodeButton.setText("重发短信");
                    getCodeButton.setTextColor(Color.parseColor("#ffffff"));
                    getCodeButton.setClickable(true);
                    // A cancelled Timer cannot schedule again, which is why startCountdown builds
                    // a new Timer and task for every request.
                    task.cancel();
                    timer.cancel();
                }

            }
        };

        task = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on its own background thread, so the task only posts a
                // message and leaves the view updates to closeHandler.
                Message message = new Message();
                message.what = 1;
                closeHandler.sendMessage(message);
            }
        };

        timer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running, so it no longer updates this screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
