/*
 * Builds and runs the personal page screen: it inflates the layout, binds its views, reads the
 * stored login flag to pick the logged-in or logged-out look, then asks ApiService for the user
 * page and fills the views from the reply. initViews must run before loadInfo, because the reply
 * callback writes into the view fields it sets. The same request runs again on pull-to-refresh, on
 * a "login_success" LoginEvent and on a "delOrder" string event, all delivered through EventBus.
 * Taps go through one click handler. It sends most entries to LoginActivity while the stored flag
 * is false, and its logout path resets the views and broadcasts "logoff".
 */
package com.pelvivan.newlife.ui.person2;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.LoginActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.base.HiddenStateFragment;
import com.pelvivan.newlife.capture.activity.CaptureActivity;
import com.pelvivan.newlife.model.PersonFragmentInfo;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.tools.PermissionUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.ui.home.TopicActivity;
import com.pelvivan.newlife.ui.person.MyConsultActivity;
import com.pelvivan.newlife.ui.person.MyCourseActivity;
import com.pelvivan.newlife.ui.person.MyOrderActivity;
import com.pelvivan.newlife.ui.person.MyPhoneNumActivity;
import com.pelvivan.newlife.ui.person.MyRecordActivity;
import com.pelvivan.newlife.ui.person.QRActivity;
import com.pelvivan.newlife.ui.person.UserInfoActivity;
import com.pelvivan.newlife.weight.MyScrollView;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人首页
 */

public class PersonFragment extends HiddenStateFragment implements View.OnClickListener {

    private ImageView headImage;
    private View rootView;
    private TextView nameText;
    private RelativeLayout userLayout;
    private RelativeLayout phoneLayout;
    private TextView numberText;
    private RelativeLayout tutorialLayout;
    private TextView tutorialText;
    private RelativeLayout orderLayout;
    private TextView orderText;
    private RelativeLayout consultLayout;
    private TextView consultText;
    private TwinkleRefreshLayout refreshLayout;
    private TextView logoutButton;
    private RelativeLayout unloginLayout;
    /**
     * Null until a reply with code 1 or -1 arrives; until then the About tap passes a null
     * topic_id extra.
     */
    private String aboutTopicId;
    private String activeTopicId;
    private RelativeLayout aboutLayout;
    private TextView signatureText;
    /**
     * Holds the last reply body whatever its code, and null after a failed request; the QR entry
     * reads its code from here.
     */
    private PersonFragmentInfo info;
    private TextView versionText;
    private RelativeLayout scanLayout;
    private MyScrollView scrollView;
    private View statusBar;
    private RelativeLayout recordLayout;
    private TextView recordText;
    private RelativeLayout activeLayout;
    private RelativeLayout qrLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because initViews looks up every child view through
        // it.
        rootView = inflater.inflate(R.layout.person_fragment, null);
        initViews();
        // A missing flag counts as logged out: the guest layout shows, logout is hidden and
        // pull-down refresh is turned off. The page request below is still made, so the topic ids
        // can arrive for a guest too.
        if (!SpUtils.getBoolean2("is_already_logined", false)) {
            unloginLayout.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(false);
        }
        loadInfo();
        return rootView;
    }

    private void loadInfo() {
        // The body is parsed as PersonFragmentInfo and handed to convert, which casts it back and
        // applies it to the views in place.
        ApiService.getUserPage(getActivity(), new Converter() {
            @Override
            public <T> T convert(T body) {
                info = (PersonFragmentInfo) body;
                // A code of 1 means the server sees a logged-in user and the page is filled in. A
                // code of -1 means not logged in, and only the two topic ids are kept so the About
                // and Activity entries still open. Any other code, or a failed request (null),
                // changes nothing on screen.
                if (info != null && info.getCode() == 1) {//已经登录
                    aboutTopicId = info.getAbout();
                    activeTopicId = info.getUnderActive();
                    ImageLoader.loadCircleImage(getActivity(), info.getUserPic(), headImage);
                    nameText.setText(info.getNickname());
                    numberText.setText(info.getPhone());
                    consultText.setText(info.getConsultDesc());
                    // Only an order description that contains the pending-payment marker gets
                    // coloured; a null, empty or other description clears the text instead.
                    if (info.getOrderDesc() != null && !info.getOrderDesc().equals("") && info.getOrderDesc().contains("待支付")) {//待支付
                        String s = info.getOrderDesc();
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#333333"));
                        // The split point is the first "待" in the string. For "3单待支付" it is at
                        // index 2, so characters 0–1 ("3单") get #333333 and characters 2–4 get the
                        // red font colour.
                        spannableStringBuilder.setSpan(span1, 0, s.indexOf("待"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.font_color_red));
                        spannableStringBuilder.setSpan(span, s.indexOf("待"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        orderText.setText(spannableStringBuilder);
                    } else {
                        orderText.setText("");
                    }
                    tutorialText.setText(info.getCourseCount());
                    recordText.setText(info.getBrowsingNum());
                    unloginLayout.setVisibility(View.GONE);
                    userLayout.setVisibility(View.VISIBLE); //显示个人信息界面
                    // The nickname is also stored in UserSession so other screens can read it
                    // without this reply.
                    UserSession.saveNickname(info.getNickname());
                } else if (info != null && info.getCode() == -1) {//未登录
                    aboutTopicId = info.getAbout();
                    activeTopicId = info.getUnderActive();

                }
                // Runs for every outcome, null and error codes included, so a pull-down spinner
                // stops even when the request failed.
                refreshLayout.finishRefreshing();
                // All results are applied above, so nothing is handed back to the caller.
                return null;
            }
        }, PersonFragmentInfo.class);
    }

    private void initViews() {
        versionText = rootView.findViewById(R.id.person_fragment_version);
        // The version label comes from the installed package, not from the server reply.
        versionText.setText(AppUtils.getVersionName(getActivity()));//设置版本号

        //扫一扫
        scanLayout = rootView.findViewById(R.id.person_fragment_scan_layout);
        scanLayout.setOnClickListener(this);
        //滚动到顶部时才允许下拉刷新
        scrollView = rootView.findViewById(R.id.person_fragment_sv);
        // Pull-down refresh and overscroll are allowed only while the scroll view sits at its top.
        // Each scroll event resets them, whatever the login state.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Zero or negative scrollY counts as the top, which also covers a bounce past the
                // top edge.
                if (scrollY <= 0) {
                    refreshLayout.setNestedScrollingEnabled(true);
                    refreshLayout.setEnableOverScroll(true);
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setNestedScrollingEnabled(false);
                    refreshLayout.setEnableOverScroll(false);
                    refreshLayout.setEnableRefresh(false);
                }
            }
        });
        //设置状态栏高度
        statusBar = rootView.findViewById(R.id.status_bar);
        // The status bar spacer gets exactly the device status bar height. LinearLayout params are
        // used, so its parent in the layout must be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(getActivity()));
        statusBar.setLayoutParams(params);

        //浏览记录布局
        recordText = rootView.findViewById(R.id.person_fragment_record);
        recordLayout = rootView.findViewById(R.id.person_fragment_record_layout);
        //未登录布局
        unloginLayout = rootView.findViewById(R.id.person_fragment_user_unlogin_layout);
        //下拉刷新控件
        refreshLayout = rootView.findViewById(R.id.person_fragment_refresh_layout);
        // Only pull-down is used; loading more from the bottom would call no handler here.
        refreshLayout.setEnableLoadmore(false); //禁止上拉加载
        headImage = rootView.findViewById(R.id.person_fragment_headimg);
        nameText = rootView.findViewById(R.id.person_fragment_name);
        //签名
        signatureText = rootView.findViewById(R.id.person_fragment_personalsignature);
        userLayout = rootView.findViewById(R.id.person_fragment_user_layout);
        phoneLayout = rootView.findViewById(R.id.person_fragment_phone_layout);
        numberText = rootView.findViewById(R.id.person_fragment_number);
        tutorialLayout = rootView.findViewById(R.id.person_fragment_tutorial_layout);
        tutorialText = rootView.findViewById(R.id.person_fragment_tutorial);
        orderLayout = rootView.findViewById(R.id.person_fragment_order_layout);
        orderText = rootView.findViewById(R.id.person_fragment_utorial);
        consultLayout = rootView.findViewById(R.id.person_fragment_consult_layout);
        consultText = rootView.findViewById(R.id.person_fragment_consult);
        aboutLayout = rootView.findViewById(R.id.person_fragment_about_layout);
        activeLayout = rootView.findViewById(R.id.person_fragment_active_layout);
        qrLayout = rootView.findViewById(R.id.person_fragment_qr_layout);
        logoutButton = rootView.findViewById(R.id.person_fragment_loginout);

        // Every tappable row, the scan row included, routes to onClick, which tells them apart by
        // view id.
        userLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        tutorialLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                //获取数据
                loadInfo();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to the fragment's lifetime, from onCreate to onDestroy, not to the
        // view. Events are handled only between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus chooses a handler by the posted object's type, so LoginEvent posts come here and
     * String posts go to the overload below. Both change views, so their posts are expected on the
     * main thread.
     */
    @Subscribe
    public void EventMethod(LoginEvent loginEvent) {
        // A successful login switches to the logged-in controls, turns refresh back on and reloads
        // the page so the user layout is filled.
        if (loginEvent.getAccount().equals("login_success")) {
            unloginLayout.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(true);
            loadInfo();
        } else if (loginEvent.getAccount().equals("logoff")) {
            showLoggedOut();
        }
    }

    @Subscribe
    public void EventMethod(String str) {
        // Any other string posted on the bus is ignored; only "delOrder" reloads the whole page.
        if (str.equals("delOrder")) {
            loadInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.person_fragment_user_layout://显示个人资料编辑页面
                // The gated rows check the stored login flag at tap time, not the code of the last
                // reply, so they follow login changes made elsewhere.
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_phone_layout://手机

                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), MyPhoneNumActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_tutorial_layout://我的课程
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), MyCourseActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_order_layout://我的订单
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), MyOrderActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_consult_layout://我的咨询
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), MyConsultActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_record_layout://浏览记录
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    startActivity(new Intent(getActivity(), MyRecordActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_active_layout://最近活动
                // The Activity and About rows are open to guests; they pass whatever topic id the
                // last reply gave.
                startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topic_id", this.activeTopicId));
                break;
            case R.id.person_fragment_qr_layout://我的二维码
                // The code comes with the page's reply; before a reply has arrived, or after one
                // failed, there is none yet and the tap opens nothing.
                if (SpUtils.getBoolean2("is_already_logined", false)) {
                    if (this.info != null) {
                        startActivity(new Intent(getActivity(), QRActivity.class).putExtra("code", this.info.getRqCode()));
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.person_fragment_loginout://退出当前账号
                // The dialog reports the button pressed as an integer result. Only 1 logs out; any
                // other value leaves the session and the views as they are.
                DialogUtils.showMessageDialog(getActivity(), "提示", "是否退出当前账号", "确定", "取消", false, true, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 1) {
                            showLoggedOut();
                            // The views are reset before the broadcast, so other subscribers learn
                            // of the logout after this screen already shows it.
                            EventBus.getDefault().post(new LoginEvent("logoff"));
                        }
                    }
                });
                break;
            case R.id.person_fragment_about_layout://关于
                startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topic_id", this.aboutTopicId));
                break;
            case R.id.person_fragment_scan_layout://扫一扫
                // With camera permission granted (result 1) the scanner opens. Otherwise a dialog
                // offers the app's system settings page.
                PermissionUtils.requestPermission(getActivity(), Manifest.permission.CAMERA, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 1) {
                            //跳转扫描页面
                            startActivity(new Intent(getActivity(), CaptureActivity.class));
                        } else {
                            DialogUtils.showMessageDialog(getActivity(), "提示", "请在权限管理中打开相机权限", "进入设置", "", true, true, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    // The dialog's result is not checked; any callback opens this
                                    // package's settings page.
                                    AppUtils.openAppSettings(getActivity(), "com.pelvivan.newlife");
                                }
                            });
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * 登出显示
     */
    void showLoggedOut() {
        // Clears the stored user and switches to the guest controls. Name, avatar, user layout
        // visibility and refresh enablement are left as they were, and only the phone, count,
        // order and consult texts are blanked.
        UserSession.clearUser();
        unloginLayout.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.GONE);
        numberText.setText("");
        recordText.setText("");
        tutorialText.setText("");
        orderText.setText("");
        consultText.setText("");
    }

}
