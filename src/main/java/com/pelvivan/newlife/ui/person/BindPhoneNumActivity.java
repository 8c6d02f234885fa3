/*
 * Binds a phone number to the current session. Typing an 11-character number enables the code
 * request, and a successful getVerificationCode reply starts a 60-second resend countdown. The
 * countdown runs on a Timer whose task only posts messages to a Handler; the Handler makes every
 * view change and stops the Timer at zero. A non-empty code field enables submit, which sends the
 * number, the code and the session's union id, open id, nickname and icon URL to loginByPhone. On
 * success it stores the aid, marks the session logged in, saves the number, posts a LoginEvent and
 * closes the screen; the back button asks for confirmation first.
 */
package com.pelvivan.newlife.ui.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.LoginInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.tools.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 类 功能：
 * 绑定手机号码
 */

public class BindPhoneNumActivity extends ToolBarActivity implements ToolBarActivity.BackClickListener {
    private EditText phoneEditText, pwdEditText;
    private Button submitButton;
    private ImageView clearButton;
    /**
     * Serves as both the send-code button and the countdown label, so its text, colour and enabled
     * state change in both roles.
     */
    private TextView getCodeView;
    /**
     * Seconds left in the resend countdown. It is reset to 60 when a countdown ends or a new one
     * starts.
     */
    private int countdownSeconds = 60;
    /**
     * Timer, task and handler are rebuilt together by initCountdown; a cancelled Timer cannot be
     * scheduled again, so each set serves a single countdown.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myphonenum_layout);
        setTitleText("绑定手机号");
        setBackListener(this);
        initViews();
        // Builds an unscheduled Timer here so onDestroy always has one to cancel, even if no code
        // was ever requested.
        initCountdown();
    }

    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.myphonenum_account);
        pwdEditText = (EditText) findViewById(R.id.myphonenum_pwd);
        submitButton = (Button) findViewById(R.id.myphonenum_submit);
        clearButton = (ImageView) findViewById(R.id.myphonenum_clear);
        getCodeView = (TextView) findViewById(R.id.get_code);
        // Both actions start disabled and gray; the text watchers below are what enable them.
        getCodeView.setEnabled(false);
        getCodeView.setBackgroundResource(R.color.gray);
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.color.gray);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: clearing the phone fires its watcher, which re-enables the code
                // field, so the setEnabled(false) two lines down must come after it to leave that
                // field disabled.
                phoneEditText.setText("");
                pwdEditText.setText("");
                pwdEditText.setEnabled(false);
                getCodeView.setText("发送验证码");
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the phone field has text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Only a length of exactly 11 enables the code request; 10 or 12 characters leave
                // it gray and disabled.
                if (s.length() == 11) {
                    getCodeView.setEnabled(true);
                    pwdEditText.setEnabled(true);
                    getCodeView.setBackgroundResource(R.color.font_color_red);
                } else {
                    getCodeView.setBackgroundResource(R.color.gray);
                    getCodeView.setEnabled(false);
                    pwdEditText.setEnabled(true);
                }
            }
        });
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code enables submit; its length is not checked here.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(android.R.color.black);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.color.gray);
                }
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

//验证码
                ApiService.getVerificationCode(BindPhoneNumActivity.this, phoneEditText.getText().toString(), "2", new Converter() {
                    @Override
                    public <T> T convert(T t) {
                        Response response = (Response) t;
                        if (response != null && response.getCode() == 1) {
                            // Recreate first. This stops a countdown still running, and a cancelled
                            // Timer or task would throw IllegalStateException if scheduled again.
                            initCountdown();
                            // A delay of 0 makes the first tick fire at once and show "60秒";
                            // further ticks follow every 1000 ms.
                            countdownTimer.schedule(countdownTask, 0, 1000);
                        }
                        // A failed request has no message; its error was already shown.
                        if (response != null) {
                            ToastUtils.showShortToast(response.getMsg());
                        }

                        return null;
                    }
                }, Response.class);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
//绑定手机号
            public void onClick(View view) {
                // The number and code are read when submit is clicked, so the values sent are
                // whatever the fields hold at that moment.
                ApiService.loginByPhone(BindPhoneNumActivity.this, phoneEditText.getText().toString()
                        , "", UserSession.getUnionId(), UserSession.getOpenId(),
                        UserSession.getWxNickname(), UserSession.getIconUrl(), pwdEditText.getText().toString(), "2"
                        , new Converter() {
                            @Override
                            public <T> T convert(T t) {
                                LoginInfo loginInfo = (LoginInfo) t;
                                if (loginInfo != null) {
                                    // Only code 1 counts as success; the server message is toasted
                                    // in both cases, after finish() on success.
                                    if (loginInfo.getCode() == 1) {
                                        UserSession.setAid(loginInfo.getAid());
                                        UserSession.setLoggedIn(true);
                                        // Saved under the key "phone" through SpUtils.
                                        SpUtils.putString("phone", phoneEditText.getText().toString());
                                        EventBus.getDefault().post(new LoginEvent("login_success"));
                                        finish();
                                    }

                                    ToastUtils.showShortToast(loginInfo.getMsg());
                                }

                                return null;
                            }
                        }, LoginInfo.class);
            }
        });
        AppUtils.setupEditText(phoneEditText);
    }

    @Override
    public void onBackClick() {
        // Only a callback result of 0 closes the screen; any other value leaves the user on it.
        DialogUtils.showMessageDialog(this, "提示", "绑定手机号，提升你的账号安全，手机号可以用来登录。", "继续绑定",
                "取消登陆", false, true, new ResultCallback() {
                    @Override
                    public void onResult(Object t) {
                        if ((int) t == 0) {
                            finish();
                        }
                    }
                });
    }

    private void initCountdown() {
        // A new countdown stops the timer it replaces and starts again from 60.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownSeconds = 60;
        // The no-argument Handler binds to the Looper of the thread that calls initCountdown, and
        // handleMessage runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Trace: ticks 1 to 60 show 60秒 down to 1秒, while countdownSeconds falls to 0;
                // tick 61, about 60 s after the start, restores the resend label and stops the
                // timer.
                if (countdownSeconds >= 1) {
                    getCodeView.setText(countdownSeconds + "秒");
                    getCodeView.setBackgroundResource(R.color.gray);
                    getCodeView.setEnabled(false);
                    --countdownSeconds;
                } else {
                    countdownSeconds = 60;
                    getCodeView.setText("重发短信");
                    getCodeView.setEnabled(true);
                    getCodeView.setBackgroundResource(R.color.font_color_red);
                    // Cancelling stops further ticks and ends the Timer thread; this Timer cannot
                    // be reused afterwards, which is why each new countdown calls initCountdown.
                    countdownTask.cancel();
                    countdownTimer.cancel();
                }
            }
        };

        countdownTask = new TimerTask() {

            @Override
            public void run() {
                // run() executes on the Timer's background thread, so it only posts a message and
                // leaves the views to the Handler.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        countdownTimer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it no longer posts ticks to this screen's handler after the
        // activity is gone.
        countdownTimer.cancel();
    }
}
