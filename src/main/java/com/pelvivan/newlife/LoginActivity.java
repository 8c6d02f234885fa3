/*
 * Handles login by phone number and SMS code, and login through WeChat. Typing an 11-digit number
 * enables the code field and the send link, and a successful code request starts a 60-second
 * resend countdown. The phone login checks isNewPer: a known account has its session stored, its
 * video progress synced and a LoginEvent posted, while a new account is asked to authorize WeChat
 * and bind it to the number. The WeChat button works the other way round: a new account is sent to
 * BindPhoneNumActivity. The activity is on EventBus from onCreate to onDestroy, so any
 * "login_success" event closes it.
 */
package com.pelvivan.newlife;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.base.BaseActivity;
import com.pelvivan.newlife.model.LoginInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.SyncVideoProgressInfo;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.ui.person.BindPhoneNumActivity;
import com.pelvivan.newlife.app.UserSession;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private ImageView phoneClearIcon;
    private EditText codeEdit;
    private TextView sendCodeText;
    private Button loginButton;
    private Button weixinButton;
    /**
     * The Timer runs its task on a background thread, so the task only posts a message, and this
     * Handler changes the views on the thread that created it.
     */
    private Handler countdownHandler;
    private TimerTask countdownTask;
    private Timer countdownTimer;
    /**
     * Counts down from 60 to 0 while the resend link is disabled. It goes back to 60 when the
     * countdown ends or a new one starts.
     */
    private int remainingSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Registering here is needed for the @Subscribe method EventMethod, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        // This share config is applied to the UMShareAPI instance before any getPlatformInfo call
        // made from this screen.
        UMShareAPI.get(this).setShareConfig(config);
        initListeners();
        // The countdown objects are built here, so countdownTimer is never null when onDestroy
        // cancels it, even if no code was ever sent.
        initCountdown();
    }

    // Countdown that blocks resending the SMS code, ticking once a second
    private void initCountdown() {
        // A new countdown stops the timer it replaces and starts again from 60.
        if (countdownTimer != null)
            countdownTimer.cancel();
        remainingSeconds = 60;
        // Every message counts as one tick; the what field is not checked.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Tracing a countdown: the first tick comes at once and shows 60 seconds. The
                // display then drops by one each second until it shows 1 at the 60th tick. The
                // next tick finds 0 and re-enables the link.
                if (remainingSeconds >= 1) {
                    sendCodeText.setText("重新获取(" + remainingSeconds + "秒)");
                    sendCodeText.setEnabled(false);
                    --remainingSeconds;
                } else {
                    remainingSeconds = 60;
                    sendCodeText.setText("重发短信");
                    sendCodeText.setEnabled(true);
                    // Cancelling both the task and the timer stops the ticks and ends the timer's
                    // thread.
                    countdownTask.cancel();
                    countdownTimer.cancel();
                }
            }
        };
        // A TimerTask can be scheduled only once, and a cancelled Timer takes no new tasks, so
        // each countdown needs the new task and timer made here. They are scheduled only in
        // sendVerifyCode.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                countdownHandler.sendMessage(message);
            }
        };
        countdownTimer = new Timer();
    }

    private void initListeners() {
        LinearLayout backLayout = findViewById(R.id.login_back);
        phoneEdit = findViewById(R.id.login_phone_et);
        phoneClearIcon = findViewById(R.id.login_phone_close_iv);
        codeEdit = findViewById(R.id.login_code_et);
        sendCodeText = findViewById(R.id.login_send_code);
        loginButton = findViewById(R.id.login_btn);
        weixinButton = findViewById(R.id.login_weixin_btn);

        backLayout.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);

        // The code field starts disabled and is enabled only by the phone watcher below.
        codeEdit.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible whenever the phone field has any text.
                if (editable.length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.GONE);
                }
                // A full 11-digit phone number enables requesting a code
                if (editable.length() == 11) {
                    codeEdit.setEnabled(true);
                    sendCodeText.setTextColor(getResources().getColor(android.R.color.white));
                    sendCodeText.setEnabled(true);
                } else {
                    // Any length other than exactly 11, such as 10 or 12 digits, disables code
                    // entry and sending, and empties the code field.
                    codeEdit.setEnabled(false);
                    sendCodeText.setTextColor(getResources().getColor(R.color.font_color_des));
                    sendCodeText.setEnabled(false);
                    // Setting an empty code also fires the code watcher, which applies the same
                    // disabled login state that the next three lines set.
                    codeEdit.setText("");
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.corner_solid_white_bg);
                    loginButton.setTextColor(getResources().getColor(R.color.font_color_des));
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty code enables login; its length is not checked.
                if (editable.length() > 0) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.corner_solid_red_bg);
                    loginButton.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.corner_solid_white_bg);
                    loginButton.setTextColor(getResources().getColor(R.color.font_color_des));
                }
            }
        });
    }

    private void sendVerifyCode() {
        // The Converter is handed the parsed Response, or null. Its return value is ignored, so
        // every converter in this file returns null.
        ApiService.getVerificationCode(this, phoneEdit.getText().toString(), "1", new Converter() {
            @Override
            public <T> T convert(T res) {
                Response response = (Response) res;
                // Throughout this file, a code of 1 marks a successful server reply.
                if (response != null && response.getCode() == 1) {
                    // initCountdown must come before schedule because the task and timer from an
                    // earlier countdown cannot be scheduled again. With a delay of 0 and a period
                    // of 1000 ms, the first tick shows 60 at once.
                    initCountdown();
                    countdownTimer.schedule(countdownTask, 0, 1000);
                }
                // The server's message is shown on both success and failure; a failed request has
                // none.
                if (response != null)
                    ToastUtils.showShortToast(response.getMsg());
                return null;
            }
        }, Response.class);
    }

    private void syncVideoProgress() {
        // The request is keyed by UserSession.getAid(), so callers must call setAid first, as both
        // login paths do.
        ApiService.syncProgress(this, UserSession.getAid(), new Converter() {
            @Override
            public <T> T convert(T res) {
                SyncVideoProgressInfo syncVideoProgressInfo = (SyncVideoProgressInfo) res;
                if (syncVideoProgressInfo != null && syncVideoProgressInfo.getCode() == 1) {
                    // The progress is saved as a float under a key that is the account id itself.
                    SpUtils.putFloat(UserSession.getAid(), syncVideoProgressInfo.getProgress());
                }
                return null;
            }
        }, SyncVideoProgressInfo.class);
    }

    private void login() {
        // The number is captured when login starts, and the nested callbacks below store and bind
        // that value even if the field is edited later.
        final String phone = phoneEdit.getText().toString();
        ApiService.loginByPhone(this, phone,
                "",
                "",
                "",
                "",
                "",
                codeEdit.getText().toString(), "1", new Converter() {
                    @Override
                    public <T> T convert(T res) {
                        LoginInfo loginInfo = (LoginInfo) res;
                        if (loginInfo != null && loginInfo.getCode() == 1) {
                            // Here only "0" counts as an existing account. Any other value goes to
                            // the WeChat binding dialog.
                            if (loginInfo.getIsNewPer().equals("0")) {
                                // setAid has to come before syncVideoProgress, which reads the id
                                // from UserSession.
                                UserSession.setAid(loginInfo.getAid());
                                UserSession.setLoggedIn(true);
                                SpUtils.putString("phone", phone);
                                syncVideoProgress();
                                // The event reaches every subscriber, this activity's EventMethod
                                // included.
                                EventBus.getDefault().post(new LoginEvent("login_success"));
                                finish();
                            } else {
                                // New account: ask for WeChat authorization and bind it to the phone number
                                DialogUtils.showMessageDialog(LoginActivity.this, "微信授权",
                                        "授权后可使用微信登录账号", "确认授权", "取消",
                                        false, true, new ResultCallback() {
                                            @Override
                                            public void onResult(Object data) {
                                                // The dialog result is unboxed to an int. Only 1,
                                                // the confirm choice, starts WeChat authorization;
                                                // any other value does nothing.
                                                if ((int) data == 1) {
                                                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(
                                                            LoginActivity.this,
                                                            SHARE_MEDIA.WEIXIN,
                                                            new UMAuthListener() {
                                                                @Override
                                                                public void onStart(SHARE_MEDIA share_media) {

                                                                }

                                                                @Override
                                                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                                                    // The Umeng "uid" value is used as the union id. The
                                                                    // four values are final so the bindWechat callback
                                                                    // can use them.
                                                                    final String unionId = map.get("uid");
                                                                    final String openId = map.get("openid");
                                                                    final String wxNickname = map.get("name");
                                                                    final String iconUrl = map.get("iconurl");
                                                                    // Links the authorized WeChat identity to the phone
                                                                    // number captured at login.
                                                                    ApiService.bindWechat(LoginActivity.this,
                                                                            unionId,
                                                                            openId,
                                                                            wxNickname,
                                                                            iconUrl,
                                                                            phone,
                                                                            new Converter() {
                                                                                @Override
                                                                                public <T> T convert(T res) {
                                                                                    LoginInfo loginInfo = (LoginInfo) res;
                                                                                    if (loginInfo != null && loginInfo.getCode() == 1) {
                                                                                        // On a successful bind, the session gets the account
                                                                                        // id, the phone number and the WeChat identity, and
                                                                                        // then the screen closes.
                                                                                        UserSession.setLoggedIn(true);
                                                                                        UserSession.setAid(loginInfo.getAid());
                                                                                        SpUtils.putString("phone", phone);
                                                                                        UserSession.setOpenId(openId);
                                                                                        UserSession.setUnionId(unionId);
                                                                                        UserSession.setWxNickname(wxNickname);
                                                                                        UserSession.setIconUrl(iconUrl);
                                                                                        EventBus.getDefault().post(new LoginEvent("login_success"));
                                                                                        finish();
                                                                                    } else if (loginInfo != null) {
                                                                                        // A failed request has no response, so no message is
                                                                                        // shown for it.
                                                                                        ToastUtils.showShortToast(loginInfo.getMsg());
                                                                                    }
                                                                                    return null;
                                                                                }
                                                                            }, LoginInfo.class);
                                                                }

                                                                @Override
                                                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                                                    ToastUtils.showShortToast("授权失败");
                                                                }

                                                                @Override
                                                                public void onCancel(SHARE_MEDIA share_media, int i) {
                                                                    ToastUtils.showShortToast("取消授权");
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        } else if (loginInfo != null) {
                            // Failure replies show the server's message, and a null response shows
                            // nothing.
                            ToastUtils.showShortToast(loginInfo.getMsg());
                        }
                        return null;
                    }
                }, LoginInfo.class);
    }

    private void loginWithWeixin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                String unionId = map.get("uid");
                String openId = map.get("openid");
                String wxNickname = map.get("name");
                String iconUrl = map.get("iconurl");
                // The WeChat identity is written to UserSession before the server lookup, so it
                // stays set whatever the server answers.
                UserSession.setUnionId(unionId);
                UserSession.setOpenId(openId);
                UserSession.setWxNickname(wxNickname);
                UserSession.setIconUrl(iconUrl);
                ApiService.getUserInfoByWechat(LoginActivity.this, unionId, new Converter() {
                    @Override
                    public <T> T convert(T res) {
                        LoginInfo loginInfo = (LoginInfo) res;
                        if (loginInfo != null && loginInfo.getCode() == 1) {
                            // Accounts new to WeChat login must first bind a phone number
                            if (loginInfo.getIsNewPer().equals("1")) {
                                // This screen stays open behind the bind screen, and a later
                                // "login_success" event would close it through EventMethod.
                                startActivity(new Intent(LoginActivity.this, BindPhoneNumActivity.class));
                            } else {
                                // Here any value other than "1" counts as an existing account,
                                // which gets the same session, sync, event and finish steps as the
                                // phone path.
                                UserSession.setAid(loginInfo.getAid());
                                UserSession.setLoggedIn(true);
                                syncVideoProgress();
                                EventBus.getDefault().post(new LoginEvent("login_success"));
                                finish();
                            }
                        } else if (loginInfo != null) {
                            ToastUtils.showShortToast(loginInfo.getMsg());
                        }
                        return null;
                    }
                }, LoginInfo.class);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.showShortToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.showShortToast("取消授权");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The ids match the views that initListeners registered with this listener.
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_weixin_btn:
                loginWithWeixin();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_send_code:
                sendVerifyCode();
                break;
            case R.id.login_phone_close_iv:
                // Clearing the phone text fires the phone watcher, which hides the icon and
                // disables sending and login. The label is then set back to its first text.
                phoneEdit.setText("");
                codeEdit.setText("");
                codeEdit.setEnabled(false);
                sendCodeText.setText("发送验证码");
                break;
            default:
                break;
        }
    }

    /**
     * Closes this screen on any "login_success" event, whether this activity posted it or another
     * screen did.
     */
    @Subscribe
    public void EventMethod(LoginEvent loginEvent) {
        if (loginEvent.getAccount().equals("login_success")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any running countdown so no more ticks reach the destroyed views. Cancelling a
        // Timer that is already cancelled has no effect.
        countdownTimer.cancel();
        // Releases the UMShareAPI resources that this activity's auth calls used.
        UMShareAPI.get(this).release();
    }
}
