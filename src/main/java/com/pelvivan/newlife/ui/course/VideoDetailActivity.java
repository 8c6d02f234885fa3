/*
 * Shows one course video: a player, a title labelled as free, bought or trial, a description, an
 * introduction web page, and a paged list of consult messages with a box to post a new one.
 * onCreate reads the course and video ids, restores the logged-in user's saved position, builds
 * the views and requests the video details. The first page of that reply configures the player
 * and, except for a trial with no trial time, asks for play credentials and passes them to the
 * player. Later pages, fetched by pulling to load more, only append consults. Positions live in a
 * per-user map keyed by course id plus video id; a writes them, and they are reset to "0" on
 * completion or when the trial limit stops playback.
 */
package com.pelvivan.newlife.ui.course;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.LoginActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.base.BaseActivity;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.VideoConfigInfo;
import com.pelvivan.newlife.model.VideoDetailInfo;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.FileUtils;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.ui.viewholder.ConsultAdapter;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频详情页面
 */
public class VideoDetailActivity extends BaseActivity implements com.aliyun.vodplayerview.view.b.a_2 {
    /**
     * Intent extra keys a caller sets. Both values are read in onCreate and used as-is, and
     * courseId + videoId together form the key for saved progress.
     */
    public static final String VIDEO_ID_EXTRA = "videoId";// 视频id
    public static final String COURSE_ID_EXTRA = "courseId";// 课程id

    //视频播放模块
    private Toolbar toolbar;
    private AliyunVodPlayerView playerView;
    private WebView webView;
    private TextView titleTv, describeTv;
    private TwinkleRefreshLayout refreshLayout;
    private RecyclerView consultRecyclerView;
    /**
     * Holds the consults of every page loaded so far. Only the LoginEvent handler clears it.
     */
    private RecyclerArrayAdapter consultAdapter;
    private TextView consultEmptyTv, consultCountTv;
    private EditText consultEditText;
    private TextView sendTv;
    private String courseId;// 课程id
    private String videoId;// 视频id
    private String aliVideoId;// 阿里视频id
    /**
     * Page of consults last requested. It starts at 1, load-more increments it, and a failed
     * load-more decrements it. A reply to page 1 also configures the player.
     */
    private int page = 1;
    /**
     * Trial limit in seconds. The default means no limit in practice: a stops playback when
     * position > tryPlaySeconds * 1000, and 999999999000 is larger than any int position (at most
     * 2147483647).
     */
    private long tryPlaySeconds = 999999999;
    /**
     * Per-user map from courseId + videoId to a position stored as a decimal string. It is
     * replaced by the stored map when a user is found logged in, and written back after each
     * change.
     */
    private Map<String, String> playProgressMap = new HashMap<>();
    /**
     * Position restored from the map, to which the player seeks once the video is fully cached. It
     * stays 0 when nothing is saved.
     */
    private int seekPosition = 0;
    /**
     * Set by updateScreenMode and read by the first-frame handler to decide whether the cache
     * overlay is shown.
     */
    private int screenMode = 1;// 1:屏幕竖屏2：屏幕横屏
    /**
     * Set once the fully-cached seek has run, so that returning to portrait shows the cache
     * overlay again.
     */
    private boolean cacheShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_layout);
        // Registers for LoginEvent. onDestroy unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        courseId = getIntent().getStringExtra(COURSE_ID_EXTRA);
        videoId = getIntent().getStringExtra(VIDEO_ID_EXTRA);

        // Progress is restored only for a logged-in user, because the map is keyed by user id.
        // Example: a saved "42000" gives seekPosition 42000.
        if (UserSession.isLoggedIn()) {
            playProgressMap = SpUtils.getMap(UserSession.getUserId());
            String progress = playProgressMap.get(courseId + videoId);
            if (!TextUtils.isEmpty(progress)) {
                seekPosition = Integer.valueOf(progress);
            }
        }

        // Copies the asset into the data cache directory only when it is absent, so later launches
        // reuse the existing copy.
        if (!FileUtils.fileExists(FileUtils.getDataCacheDir() + "ansecure.dat")) {
            FileUtils.copyAssetToFile(this, "ansecure.dat", FileUtils.getDataCacheDir(), "ansecure.dat");
        }

        // initViews must run before loadVideoDetail, because the reply callback writes into the
        // views and the player that initViews looks up.
        initViews();
        loadVideoDetail();
        recordView();
    }

    private void initViews() {
        LinearLayout videoBackTv = (LinearLayout) findViewById(R.id.video_back);
        // The back control only closes the activity. The player is released in onDestroy.
        videoBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.video_detail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every link followed inside the introduction page is loaded into this same WebView.
        // Returning true tells the WebView the URL has been handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //咨询
        consultEditText = (EditText) findViewById(R.id.video_detail__consult_et);
        consultCountTv = (TextView) findViewById(R.id.video_detail_consult_tv);
        consultEmptyTv = (TextView) findViewById(R.id.consult_empty);
        sendTv = (TextView) findViewById(R.id.video_detail__consult_send);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest is sent to the login screen and nothing is posted.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(VideoDetailActivity.this, LoginActivity.class));
                    return;
                }

                final String content = consultEditText.getText().toString();
                // Empty input only shows a toast, so no request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showLongToast("请填写咨询信息");
                    return;
                }

                ApiService.submitCourseConsult(VideoDetailActivity.this, UserSession.getUserId(), videoId, content, new Converter() {
                    @Override
                    public <T> T convert(T response) {
                        Response returnValue = (Response) response;
                        // Code 1 is the only success. On success the server's message is shown,
                        // the field is cleared and the keyboard is hidden. A null reply or any
                        // other code shows a generic failure toast.
                        if (returnValue != null && returnValue.getCode() == 1) {
                            ToastUtils.showShortToast(returnValue.getMsg());
                            consultEditText.setText("");
                            AppUtils.hideKeyboard(consultEditText);
                        } else {
                            ToastUtils.showShortToast("提交失败");
                        }
                        return null;
                    }
                }, Response.class);
            }
        });

        // 初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        titleTv = (TextView) findViewById(R.id.video_detail_title_tv);
        describeTv = (TextView) findViewById(R.id.video_detail_describe_tv);
        refreshLayout = (TwinkleRefreshLayout) findViewById(R.id.video_detail_tr);
        consultRecyclerView = (RecyclerView) findViewById(R.id.video_detail_consult_rv);
        // Only load-more is handled. It advances page before requesting, and the loadVideoDetail
        // callback ends the spinner and steps page back if that page fails.
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                loadVideoDetail();
            }
        });

        // Vertical scrolling is off, and nested scrolling is disabled below, so the consult list
        // does not scroll by itself. Paging is driven by the load-more gesture on refreshLayout.
        consultRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // 咨询
        consultAdapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ConsultAdapter(parent);
            }
        };

        consultRecyclerView.setAdapter(consultAdapter);
        consultRecyclerView.setNestedScrollingEnabled(false);

        playerView = (AliyunVodPlayerView) findViewById(R.id.video_detail_video_view);
        playerView.setPlayingCache(true, FileUtils.getDataCacheDir(), 60 * 60 * 3, 60 * 1000);
        playerView.setKeepScreenOn(true);
        playerView.setTitleBarCanShow(false);
        playerView.setToolbar(toolbar);
        // Registers this activity as the position listener, so progress updates arrive in a.
        playerView.setCurrentPositionListener(this);
        playerView.setOnTryFinishListener(new AliyunVodPlayerView.OnTryFinishListener() {
            @Override
            public void againMethod() {
                // "Watch again" replays the video, hides the overlay, turns the controls back on
                // and restores the trial label using the same rule as loadVideoDetail.
                playerView.rePlay();
                playerView.setTryToSeeVisible(View.GONE);
                playerView.setControlBarCanShow(true);
                // Label example: 90 seconds gives 90 / 60 = 1 by long division, so it reads
                // 可试看1分钟. Values of 60 or less are shown in seconds, so 60 reads 可试看60秒钟.
                if (tryPlaySeconds > 60) {
                    playerView.setTryToSee(true, "可试看" + tryPlaySeconds / 60 + "分钟");
                } else {
                    playerView.setTryToSee(true, "可试看" + tryPlaySeconds + "秒钟");
                }
            }

            @Override
            public void buyMethod() {
                // Buying needs a login. Otherwise ConfirmOrderActivity opens with this course id
                // and an empty order id.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(VideoDetailActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(VideoDetailActivity.this, ConfirmOrderActivity.class);
                    intent.putExtra("course_id", courseId);
                    intent.putExtra("order_id", "");
                    startActivity(intent);
                }
            }
        });

        playerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion resets the saved position to "0", so the next visit does not seek
                // near the end.
                if (UserSession.isLoggedIn()) {
                    playProgressMap.put(courseId + videoId, "0");
                    SpUtils.putMap(UserSession.getUserId(), playProgressMap);
                }
            }
        });

        playerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // A fresh Handler is created each time the first frame starts. It runs the cache
                // check once, after a 500 ms delay.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // onDestroy sets playerView to null, so a message that arrives after
                        // destruction stops here.
                        if (playerView == null) {
                            return;
                        }

                        if (("" + playerView.getBuffer()).equals("")) {
                            return;
                        }

                        // 视频已完整缓存时，跳到上次的播放进度
                        if (playerView.getBuffer() / 1000 == playerView.getDuration() / 1000) {
                            // The check above divides both values by 1000 before comparing, so for
                            // example 125400 and 125999 both give 125 and count as fully cached.
                            // Only a logged-in user gets the jump. The overlay shows only in
                            // portrait, and the player is stopped, moved to seekPosition and
                            // started again.
                            if (UserSession.isLoggedIn()) {
                                cacheShown = true;
                                if (screenMode == 1) {
                                    playerView.setCacheShow(View.VISIBLE);
                                } else {
                                    playerView.setCacheShow(View.GONE);
                                }
                                playerView.onStop();
                                playerView.seekTo(seekPosition);
                                playerView.start();
                            }
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    private void loadVideoSts() {
        // On code 1 an AliyunVidSts is built from aliVideoId, which loadVideoDetail sets before
        // calling here, plus the returned key id, secret and token, and handed to the player. Any
        // other reply only shows an error toast.
        ApiService.getVideoConfig(this, UserSession.getUserId(), videoId, new Converter() {
            @Override
            public <T> T convert(T response) {
                VideoConfigInfo configInfo = (VideoConfigInfo) response;
                if (configInfo != null && configInfo.getCode() == 1) {
                    AliyunVidSts vidSts = new AliyunVidSts();
                    vidSts.setVid(aliVideoId);
                    vidSts.setAcId(configInfo.getAkId());
                    vidSts.setAkSceret(configInfo.getAkSecret());
                    vidSts.setSecurityToken(configInfo.getScuToken());
                    playerView.setVidSts(vidSts);
                } else {
                    ToastUtils.showLongToast("视频播放异常");
                }
                return null;
            }
        }, VideoConfigInfo.class);
    }

    private void loadVideoDetail() {
        // The page number is sent as a string. Each reply either appends consults or, on failure,
        // rolls back a load-more.
        ApiService.getVideo(this, UserSession.getUserId(), videoId, courseId, page + "", new Converter() {
            @Override
            public <T> T convert(T response) {
                VideoDetailInfo videoDetailInfo = (VideoDetailInfo) response;

                if (videoDetailInfo != null && videoDetailInfo.getCode() == 1) {
                    // Player flags, title, description, introduction and aliVideoId are set only
                    // from page 1. Later pages just append consults.
                    if (page == 1) {
                        // Each flag is on only when the value is "1". Any other value turns it
                        // off.
                        playerView.setBackPlay(videoDetailInfo.getIsBackendPlay().equals("1"));
                        playerView.setFinishModel(false);
                        playerView.setCirclePlay(videoDetailInfo.getIsCirclePlay().equals("1"));
                        playerView.setAutoPlay(videoDetailInfo.getIsAutoPlay().equals("1"));

                        // Example: a count of "12" gives 咨询(12). An empty count or "0" gives just
                        // 咨询.
                        if (!TextUtils.isEmpty(videoDetailInfo.getCount()) && !videoDetailInfo.getCount().equals("0")) {
                            consultCountTv.setText("咨询(" + videoDetailInfo.getCount() + ")");
                        } else {
                            consultCountTv.setText("咨询");
                        }
                        describeTv.setText(videoDetailInfo.getVideoDescribe());
                        webView.loadUrl(videoDetailInfo.getVideoIntroduce());
                        // This must be assigned before any loadVideoSts call below, because that
                        // callback reads it.
                        aliVideoId = videoDetailInfo.getAliVideoId();

                        // There are three cases: free, already bought, or otherwise trial. The
                        // first two reset tryPlaySeconds to the unlimited default, so a limit from
                        // an earlier load (for example before a login) stops nothing. Both then
                        // request credentials.
                        if (videoDetailInfo.getIsFree() != null && videoDetailInfo.getIsFree().equals("1")) {
                            // The play-button cover is shown only when autoplay is "0".
                            if (videoDetailInfo.getIsAutoPlay().equals("0")) {
                                playerView.setPlayBtnCoverVisible(View.VISIBLE);
                            } else {
                                playerView.setPlayBtnCoverVisible(View.GONE);
                            }
                            playerView.setTryToSeeVisible(View.GONE);
                            titleTv.setText(videoDetailInfo.getVideoTitle());
                            tryPlaySeconds = 999999999;
                            loadVideoSts();
                        } else if (videoDetailInfo.getIsAlreadyBuy() != null && videoDetailInfo.getIsAlreadyBuy().equals("1")) {
                            if (videoDetailInfo.getIsAutoPlay().equals("0")) {
                                playerView.setPlayBtnCoverVisible(View.VISIBLE);
                            } else {
                                playerView.setPlayBtnCoverVisible(View.GONE);
                            }
                            playerView.setTryToSeeVisible(View.GONE);
                            String text = "[已购买]" + videoDetailInfo.getVideoTitle();
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(android.graphics.Color.RED);
                            // "[已购买]" is five characters, so indices 0 to 5 are coloured red and
                            // the title after them is coloured 0x333333 grey.
                            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            colorSpan = new ForegroundColorSpan(Color.argb(0xFF, 0x33, 0x33, 0x33));
                            builder.setSpan(colorSpan, 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleTv.setText(builder);
                            tryPlaySeconds = 999999999;
                            loadVideoSts();
                        } else {
                            // With no trial time, the player is stopped, the try-to-see overlay is
                            // shown and the controls are disabled. No credentials are requested in
                            // this case.
                            if (TextUtils.isEmpty(videoDetailInfo.getTryPlayTime()) || videoDetailInfo.getTryPlayTime().equals("0")) {
                                playerView.onStop();
                                playerView.setTryToSeeVisible(View.VISIBLE);
                                playerView.setControlBarCanShow(false);
                                playerView.setTryToSee(false, "");
                            } else {
                                // With a positive trial time, finish mode is turned on and the
                                // limit is parsed in seconds. The label follows the same rule as
                                // againMethod, then credentials are requested; a enforces the
                                // limit.
                                playerView.setFinishModel(true);
                                tryPlaySeconds = Integer.valueOf(videoDetailInfo.getTryPlayTime());
                                if (tryPlaySeconds > 60) {
                                    playerView.setTryToSee(true, "可试看" + tryPlaySeconds / 60 + "分钟");
                                } else {
                                    playerView.setTryToSee(true, "可试看" + tryPlaySeconds + "秒钟");
                                }
                                loadVideoSts();
                            }
                            titleTv.setText(videoDetailInfo.getVideoTitle());
                        }
                    }

                    // Consults are appended for every successful page, including the first.
                    consultAdapter.addAll(videoDetailInfo.getConsultList());
                    refreshLayout.finishLoadmore();
                    // Load-more is turned off once the number of loaded consults reaches the total
                    // from the server; an empty or missing count counts as 0, as for the tab text.
                    if (consultAdapter.getCount() >= (TextUtils.isEmpty(videoDetailInfo.getCount()) ? 0 : Integer.valueOf(videoDetailInfo.getCount()))) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }

                    //咨询
                    if (consultAdapter.getCount() <= 0) {
                        consultEmptyTv.setVisibility(View.VISIBLE);
                    } else {
                        consultEmptyTv.setVisibility(View.GONE);
                    }
                } else if (page > 1) {
                    // A load-more that did not land ends its spinner and steps the page back, so
                    // the next pull asks for that page again.
                    refreshLayout.finishLoadmore();
                    page--;
                }
                return null;
            }

        }, VideoDetailInfo.class);
    }

    private void recordView() {
        // Records a statistic for this video. The reply is ignored.
        ApiService.recordStatistics(this, UserSession.getUserId(), "4", videoId,
                "1", new Converter() {

                    @Override
                    public <T> T convert(T response) {
                        return null;
                    }
                }, Response.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the screen layout is reapplied before the player resumes.
        updateScreenMode();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null) {
            // Playback stops whenever the activity is no longer visible.
            playerView.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("VideoDetail", " orientation = " + getResources().getConfiguration().orientation);
        updateScreenMode();
    }

    private boolean isSpecialDevice() {
        // In landscape, the fullscreen window and system UI flags are skipped when Build.DEVICE
        // matches this fixed list. Two of the entries also require Build.MANUFACTURER to match.
        return (Build.DEVICE.equalsIgnoreCase("mx5") || Build.DEVICE.equalsIgnoreCase("Redmi Note2")
                || Build.DEVICE.equalsIgnoreCase("Z00A_1") || Build.DEVICE.equalsIgnoreCase("hwH60-L02")
                || Build.DEVICE.equalsIgnoreCase("hermes")
                || (Build.DEVICE.equalsIgnoreCase("V4") && Build.MANUFACTURER.equalsIgnoreCase("Meitu"))
                || (Build.DEVICE.equalsIgnoreCase("m1metal") && Build.MANUFACTURER.equalsIgnoreCase("Meizu")));
    }

    /**
     * Called from onResume, onConfigurationChanged and onWindowFocusChanged. It does nothing once
     * playerView is null, and any orientation other than portrait or landscape leaves everything
     * unchanged.
     */
    private void updateScreenMode() {
        if (playerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenMode = 1;
                // The cache overlay comes back in portrait only after the fully-cached seek has
                // set cacheShown.
                if (cacheShown) {
                    playerView.setCacheShow(View.VISIBLE);
                }

                toolbar.setVisibility(View.VISIBLE);
                playerView.setTitleBarCanShow(false);
                playerView.setCurrentMode(AliyunScreenMode.Small);
                playerView.screenModeStatus(AliyunScreenMode.Small);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                LinearLayout.LayoutParams paramet = (LinearLayout.LayoutParams) playerView.getLayoutParams();
                // Portrait uses a 16:9 box. Example: a width of 1080 gives 1080 * 9 / 16 = 607.5,
                // cast to 607.
                paramet.height = (int) ((ScreenUtils.getWidth(this) * 9.0f) / 16);
                paramet.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isSpecialDevice()) {
                    // Hides the status bar and navigation with sticky immersive mode, so swiping
                    // the bars in shows them only briefly.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                screenMode = 2;
                // Landscape always hides the cache overlay, matching the first-frame handler's
                // choice when screenMode is 2.
                playerView.setCacheShow(View.GONE);
                toolbar.setVisibility(View.GONE);
                playerView.setTitleBarCanShow(true);
                playerView.setCurrentMode(AliyunScreenMode.Full);
                playerView.screenModeStatus(AliyunScreenMode.Full);

                // The player fills its parent in both directions while in landscape.
                LinearLayout.LayoutParams paramet = (LinearLayout.LayoutParams) playerView.getLayoutParams();
                paramet.height = LinearLayout.LayoutParams.MATCH_PARENT;
                paramet.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Subscribe
    public void EventMethod(LoginEvent event) {
        // Reset first, so that after a logout, or for a user with no saved position, playback
        // starts from 0 instead of using the previous user's position.
        seekPosition = 0;
        if (UserSession.isLoggedIn()) {
            playProgressMap = SpUtils.getMap(UserSession.getUserId());
            String progress = playProgressMap.get(courseId + videoId);
            if (!TextUtils.isEmpty(progress)) {
                seekPosition = Integer.valueOf(progress);
            }
        }
        // Going back to page 1 and clearing the adapter makes the reload configure the player
        // again and keeps consults from being listed twice.
        page = 1;
        consultAdapter.clear();
        loadVideoDetail();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and nulls the field. The first-frame handler checks for that null.
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player view returns false, the activity also returns false and skips super. In
        // every other case the default handling runs.
        if (playerView != null && !playerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes, such as leaving a dialog, reapply the screen layout.
        updateScreenMode();
    }

    // 播放进度回调：保存进度，超过试看时长时停止播放
    @Override
    public void a(int position) {
        // Every callback overwrites the stored position for a logged-in user. Guests keep nothing.
        if (UserSession.isLoggedIn()) {
            playProgressMap.put(courseId + videoId, "" + position);
            SpUtils.putMap(UserSession.getUserId(), playProgressMap);
        }

        // The position is in milliseconds and the limit in seconds. Example: with tryPlaySeconds
        // 90, playback stops once the position passes 90000 while playing. The overlay is then
        // shown and the controls are disabled.
        if (position > tryPlaySeconds * 1000 && playerView.isPlaying()) {
            playerView.onStop();
            playerView.setTryToSeeVisible(View.VISIBLE);
            playerView.setControlBarCanShow(false);
            playerView.setTryToSee(false, "");

            // The saved position is reset to "0", so reopening the video does not resume past the
            // trial limit.
            if (UserSession.isLoggedIn()) {
                playProgressMap.put(courseId + videoId, "0");
                SpUtils.putMap(UserSession.getUserId(), playProgressMap);
            }
        }
    }
}
