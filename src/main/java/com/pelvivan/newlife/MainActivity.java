/*
 * Hosts the four bottom-bar tabs and runs the start-up checks. onCreate registers with EventBus,
 * wires the BottomBar to this activity's tab listeners, uploads saved progress for a logged-in
 * user, requests storage permission and checks for an update, then publishes itself through a
 * static instance. Each tab selection first hides every known fragment in one transaction, then
 * shows or adds the chosen one under a fixed tag in a second transaction. Back returns to the home
 * tab; on the home tab a second press within 2000 ms finishes the activity.
 */
package com.pelvivan.newlife;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jaeger.library.StatusBarUtil;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.UpdateInfo;
import com.pelvivan.newlife.state.IntHolder;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.PermissionUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.ui.person2.CourseTabFragment;
import com.pelvivan.newlife.ui.person2.HomeFragment;
import com.pelvivan.newlife.ui.person2.KnowledgeTabFragment;
import com.pelvivan.newlife.ui.person2.PersonFragment;
import com.pelvivan.newlife.ui.home.WarnActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements OnTabReselectListener, OnTabSelectListener {

    private HomeFragment homeFragment;
    private CourseTabFragment courseFragment;
    private KnowledgeTabFragment knowledgeFragment;
    private PersonFragment personFragment;

    private BottomBar bottomBar;
    /**
     * Static flag set by the first Back on the home tab and cleared by exitHandler after 2000 ms.
     * A second Back while it is true finishes the activity.
     */
    private static boolean exitPressed = false;
    /**
     * Assigned at the end of onCreate, so it points to the most recently created MainActivity.
     * Nothing in this class clears it on destroy.
     */
    private static MainActivity instance;//在别的页面获取对象调用方式  MainActivity.getInstance().getXXX

    /**
     * When the delayed message arrives, handleMessage only resets exitPressed and ignores the
     * message content.
     */
    private static Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPressed = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so EventMethod receives IntHolder posts
        // only between those two calls.
        EventBus.getDefault().register(this);
        //绑定底部导航栏
        initBottomBar();
        //检测登录状态
        checkLoginStatus();
        //检测权限
        checkStoragePermission();
        //检测更新
        checkAppUpdate();
        instance = this;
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
        EventBus.getDefault().unregister(this);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Lets other code replace the static reference or clear it with null.
     */
    public static void setInstance(MainActivity instance) {
        MainActivity.instance = instance;
    }

    /**
     * Runs on an IntHolder post, whatever it holds: opens WarnActivity, announces "logoff",
     * clears the session and selects the home tab. Later posts for the cleared session do nothing.
     */
    @Subscribe
    public void EventMethod(IntHolder holder) {
        if (TextUtils.isEmpty(UserSession.getAid())) return;
        //监听退出登录后切换当前显示Fragment
        startActivity(new Intent(this, WarnActivity.class));
        // The logoff event is posted before the session is cleared. Subscribers using EventBus's
        // default posting thread mode therefore run while the old aid is still set.
        EventBus.getDefault().post(new LoginEvent("logoff"));
        UserSession.clearLoginInfo();
        selectTab(0);
    }

    //1.检查存储权限
    private void checkStoragePermission() {
        PermissionUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The result is cast to int and 1 is taken as granted. Any other value opens a
                // dialog whose button opens this app's system settings page.
                if ((int) result != 1) {
                    DialogUtils.showMessageDialog(MainActivity.this, "提示", "请在权限管理中打开存储权限", "进入设置", "", true, true, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            AppUtils.openAppSettings(MainActivity.this, "com.pelvivan.newlife");
                        }
                    });
                }
            }
        });
    }

    //2.检查登录状态
    private void checkLoginStatus() {
        if(UserSession.isLoggedIn()) {
            // Saved progress is kept in SpUtils under the user's aid as the key. With nothing
            // saved there is nothing to upload, so the method returns without a request.
            if (TextUtils.isEmpty(SpUtils.getString2(UserSession.getAid(), ""))) {
                return;
            } else {
                ApiService.uploadProgress(this, UserSession.getAid(), SpUtils.getString2(UserSession.getAid(), ""), new Converter() {
                    @Override
                    public <T> T convert(T result) {
                        // The upload response is discarded; the converter returns null whatever it
                        // receives.
                        return null;
                    }
                }, Response.class);
            }
        }
    }

    //3.绑定底部导航栏
    private void initBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // This activity handles both listeners, and because onTabReSelected is empty, reselecting
        // the current tab does nothing.
        bottomBar.setOnTabSelectListener(this);
        bottomBar.setOnTabReselectListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. On another tab it switches to position 0, and on the home
        // tab it goes through the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回首页
            if (bottomBar.getCurrentTabPosition() != 0) {
                selectTab(0);
            } else {
                exitOnDoubleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitOnDoubleBack() {
        if (!exitPressed) {
            exitPressed = true;
            ToastUtils.showShortToast("再按一次后退键退出新乐堂");
            // Example: Back at 0 ms sets the flag and shows the toast. Back at 1500 ms finishes
            // the activity. Back at 2500 ms counts as a first press again, because the message has
            // already reset the flag.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    public void selectTab(int position) {
        // The switch goes through the BottomBar, so the visible fragment changes in onTabSelected
        // and not here.
        bottomBar.selectTabAtPosition(position);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Navigation bar item clicked
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // hideAllFragments is called before this transaction gets its own steps; its comment
        // explains why this order keeps fragments from overlapping.
        hideAllFragments();

        switch (tabId) {
            case R.id.tab_home:
                // Home gets a transparent status bar, while the other three tabs tint it with
                // colorPrimary.
                StatusBarUtil.setTransparentForImageView(this, null);
                if (homeFragment == null) {
                    // If the manager already holds a fragment under this tag, that instance is
                    // reused, so a second copy is not added to R.id.content.
                    if(fm.findFragmentByTag("homeFragment")==null) {
                        homeFragment = new HomeFragment();
                    } else {
                        homeFragment = (HomeFragment) fm.findFragmentByTag("homeFragment");
                    }
                }

                // A fragment that is already added was hidden by hideAllFragments and only needs
                // showing. Otherwise it is added with its tag, which later tag lookups depend on.
                if (homeFragment.isAdded() == true) {
                    ft.show(homeFragment);
                } else {
                    ft.add(R.id.content, homeFragment, "homeFragment");
                }
                break;
            case R.id.tab_person:
                StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
                if (personFragment == null) {
                    if(fm.findFragmentByTag("personFragment")==null) {
                        personFragment = new PersonFragment();
                    } else {
                        personFragment = (PersonFragment) fm.findFragmentByTag("personFragment");
                    }
                }

                if (personFragment.isAdded()) {
                    ft.show(personFragment);
                } else {
                    ft.add(R.id.content, personFragment, "personFragment");
                }
                break;
            case R.id.tab_course:
                StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
                if (courseFragment == null) {
                    if(fm.findFragmentByTag("courseFragment")==null) {
                        courseFragment = new CourseTabFragment();
                    } else {
                        courseFragment = (CourseTabFragment) fm.findFragmentByTag("courseFragment");
                    }
                }

                if (courseFragment.isAdded()) {
                    ft.show(courseFragment);
                } else {
                    ft.add(R.id.content, courseFragment, "courseFragment");
                }
                break;
            case R.id.tab_knowledge:
                StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
                if (knowledgeFragment == null) {
                    if(fm.findFragmentByTag("knowledgeFragment")==null) {
                        knowledgeFragment = new KnowledgeTabFragment();
                    } else {
                        knowledgeFragment = (KnowledgeTabFragment) fm.findFragmentByTag("knowledgeFragment");
                    }
                }

                if (knowledgeFragment.isAdded()) {
                    ft.show(knowledgeFragment);
                } else {
                    ft.add(R.id.content, knowledgeFragment, "knowledgeFragment");
                }
                break;
        }
        //onSaveInstanceState之后不允许使用commit
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onTabReSelected(int tabId) {
    }

    //5.检查更新
    private void checkAppUpdate() {
        // Sends the version name, brand, model and system version. An update is offered only when
        // code is 1 and the url is non-null and non-empty.
        ApiService.checkVersion(this, AppUtils.getVersionName(this), AppUtils.getDeviceBrand(), AppUtils.getSystemModel(), AppUtils.getSystemVersion(),
                new Converter() {
                    @Override
                    public <T> T convert(T result) {
                        UpdateInfo updateInfo = (UpdateInfo) result;
                        // The permission request only reacts to a denial, and the update dialog
                        // below is shown whatever the permission outcome is.
                        if (updateInfo != null && updateInfo.getCode() == 1 && updateInfo.getUrl() != null && !updateInfo.getUrl().equals("")) {
                            //检查存储权限
                            PermissionUtils.requestPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    if ((int) result != 1) {
                                        // This is the same dialog as in checkStoragePermission
                                        // except that the seventh argument is false here.
                                        DialogUtils.showMessageDialog(MainActivity.this, "提示", "请在权限管理中打开存储权限", "进入设置", "", true, false, new ResultCallback() {
                                            @Override
                                            public void onResult(Object result) {
                                                AppUtils.openAppSettings(MainActivity.this, "com.pelvivan.newlife");
                                            }
                                        });
                                    }
                                }
                            });
                            //更新对话框
                            DialogUtils.showUpdateDialog(MainActivity.this, updateInfo);

                        }
                        // Returns null, so the converter serves only for its side effects.
                        return null;
                    }
                }, UpdateInfo.class);
    }

    //切换Fragment时隐藏，防止Fragment重叠
    private void hideAllFragments() {
        // This transaction is committed before the one in onTabSelected. Queued commits run in
        // order, so the hides apply before the show or add. After a recreation the fields start
        // empty while the restored fragments stand under their tags, so those are hidden too.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (homeFragment == null) homeFragment = (HomeFragment) fm.findFragmentByTag("homeFragment");
        if (courseFragment == null) courseFragment = (CourseTabFragment) fm.findFragmentByTag("courseFragment");
        if (knowledgeFragment == null) knowledgeFragment = (KnowledgeTabFragment) fm.findFragmentByTag("knowledgeFragment");
        if (personFragment == null) personFragment = (PersonFragment) fm.findFragmentByTag("personFragment");
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (courseFragment != null) {
            ft.hide(courseFragment);
        }
        if (knowledgeFragment != null) {
            ft.hide(knowledgeFragment);
        }
        if (personFragment != null) {
            ft.hide(personFragment);
        }
        //onSaveInstanceState之后不允许使用commit
        ft.commitAllowingStateLoss();
    }
}
