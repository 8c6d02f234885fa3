/*
 * Drives the course, search, detail, video, question and payment screens end to end under
 * Robolectric against the server object held by JobTestBase. Tests read and change that server's
 * private state through the reflective field helper. The text-based helpers at the bottom find
 * views by what they show rather than by position: texts, tapRow, count and shownList. The @After
 * method settles pending replies and puts both payment answers back. That way every test starts
 * from a failing or cancelled payment, and only tests that set a paid answer reach the success
 * screen.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.crypto.AlipayManager;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.ui.course.ConfirmOrderActivity;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.CourseSearchActivity;
import com.pelvivan.newlife.ui.course.PaySuccessActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.ui.person.MyConsultActivity;
import com.pelvivan.newlife.ui.person.MyOrderActivity;
import com.pelvivan.newlife.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.StandInPayAnswer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J13-J18: courses, course search, course detail, video, questions, buying. A tall screen lays out every row. */
@Config(qualifiers = "w360dp-h2400dp")
public class CourseJobsTest extends JobTestBase {
    /**
     * The account every login in this class uses. One test clears this number's last code on the
     * server so a second login waits for a fresh one.
     */
    private static final String PHONE = "13800001113";
    private static final String PAID = "盆底肌修复训练营";   // course 102, 99.00

    @After
    public void resetPaymentAnswers() {
        // Runs before the answers are reset, so a payment still being answered sees the values its
        // own test set.
        settle();   // replies still on their way land in this test, not in the next one's set-up
        setAlipayAnswer("cancel");
        // A nonzero answer. WXPayEntryActivity reports any errCode other than 0 as a failure.
        StandInPayAnswer.payAnswer = -2;
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void j13CourseTabShowsCategoriesAndPagesCourses() {
        MainActivity main = launch(MainActivity.class);
        View tab = openTab(main, R.id.tab_course, "courseFragment");
        TabLayout tabs = tab.findViewById(R.id.tablayout);
        waitUntil("the categories", () -> tabs.getTabCount() == 3);
        // Joined into one string so a single assertion checks both the order and the labels of all
        // three tabs.
        assertEquals("产后康复 盆底健康 育儿指导", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        RecyclerView grid = shownList(tab);
        waitUntil("the first page", () -> texts(grid).contains("产后饮食调理"));
        // The first six texts hold the header section with the hot courses, then the grid's first
        // row and its section title.
        assertEquals(Arrays.asList("热门课程", "视频", "产后康复入门", "视频", PAID, "全部课程"), texts(grid).subList(0, 6));
        // One page of data rows. Headers are not counted.
        assertEquals(10, count(grid));

        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) grid.getParent();
        refresh.startLoadMore();
        waitUntil("page 2", () -> texts(grid).contains("产后睡眠改善"));
        // The second pull also settles at 11 rows, so reaching the end made no further request
        // that added rows.
        refresh.startLoadMore();   // all 11 shown: load-more is off
        settle();
        assertEquals(11, count(grid));
        // A refresh reloads page 1, replacing the 11 rows with 10.
        refresh.startRefresh();
        waitUntil("the first page again", () -> count(grid) == 10 && texts(grid).contains("热门课程"));

        // The hot-course row sits in the header's own list, not in the grid's data rows.
        tapRow(grid.findViewById(R.id.course_header_view_rv), "产后康复入门");   // a hot course, free
        CourseDetailActivity detail = (CourseDetailActivity) follow(main);
        waitUntil("the detail", () -> text(detail, R.id.course_detail_title_tv).equals("产后康复入门"));
        // The buy button is hidden for this free course.
        assertFalse(detail.findViewById(R.id.course_detail_buy).isShown());
    }

    @Test
    public void j13NoCategoriesShowsTheEmptyLayout() {
        ((JSONObject) field(field(server, "catalog"), "seed")).getJSONArray("courseTypes").clear();
        View tab = openTab(launch(MainActivity.class), R.id.tab_course, "courseFragment");
        waitUntil("the empty layout", () -> tab.findViewById(R.id.empty_layout).isShown());
        assertFalse(tab.findViewById(R.id.tablayout).isShown());
    }

    @Test
    public void j13ALogOffWhoseReloadFailsTakesTheOldTabsAway() {
        login(PHONE);
        MainActivity main = launch(MainActivity.class);
        View tab = openTab(main, R.id.tab_course, "courseFragment");
        TabLayout tabs = tab.findViewById(R.id.tablayout);
        waitUntil("the categories", () -> tabs.getTabCount() == 3);
        // Turned off before logging out, so the reload that follows the log-off fails.
        serverDown(true);
        openTab(main, R.id.tab_person, "personFragment").findViewById(R.id.person_fragment_loginout).performClick();
        // Confirms the log-off in the dialog it opens.
        latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
        openTab(main, R.id.tab_course, "courseFragment");
        waitUntil("the empty layout", () -> tab.findViewById(R.id.empty_layout).isShown());
        tab.measure(View.MeasureSpec.makeMeasureSpec(tab.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tab.getHeight(), View.MeasureSpec.EXACTLY));
        // The tabs from before the log-off are gone, not left over from the earlier load.
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void j14SearchByChipShowsMatchesAndRecordsIt() {
        MainActivity main = launch(MainActivity.class);
        openTab(main, R.id.tab_course, "courseFragment").findViewById(R.id.search_ll).performClick();
        CourseSearchActivity search = (CourseSearchActivity) follow(main);
        ViewGroup chips = search.findViewById(R.id.search_keyword_layout);
        waitUntil("the keyword chips", () -> texts(chips).equals(Arrays.asList("盆底", "产后", "瑜伽", "育儿")));

        // Searching with an empty box shows a toast and lists nothing. Nothing is recorded under
        // statistics type "1", the type searches use here.
        search.findViewById(R.id.search_tv).performClick();   // empty box
        settle();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        assertEquals(0, count(results));
        assertTrue(recorded("1").isEmpty());

        // Tapping the first chip fills the box with its keyword and runs the search.
        chips.getChildAt(0).performClick();
        waitUntil("the results", () -> texts(results).equals(Arrays.asList("视频", PAID, "视频", "盆底健康科普", "视频", "盆底康复进阶课")));
        assertEquals("盆底", text(search, R.id.search_et));
        waitUntil("the search recorded", () -> recorded("1").equals(Arrays.asList("盆底")));
        tapRow(results, "盆底康复进阶课");
        CourseDetailActivity detail = (CourseDetailActivity) follow(search);
        waitUntil("the detail", () -> text(detail, R.id.course_detail_title_tv).equals("盆底康复进阶课"));
    }

    @Test
    public void j15CourseDetailListsVideosAndOpensOne() {
        MainActivity main = launch(MainActivity.class);
        CourseDetailActivity detail = openCourse(main, PAID);
        RecyclerView videos = detail.findViewById(R.id.course_detail_video_rv);
        // Three data rows but seven texts: each lesson's title and length, plus one extra label on
        // the first lesson only.
        waitUntil("the video list", () -> count(videos) == 3 && texts(videos).size() == 7);
        assertEquals("二十一天盆底肌训练，康复师全程指导。", text(detail, R.id.course_detail_describe_tv));
        assertEquals("共3节", text(detail, R.id.course_detail_time_tv));
        assertEquals("￥99.00 立即购买", text(detail, R.id.course_detail_buy));
        assertEquals(Arrays.asList("第1课 找到你的盆底肌", "试看", "15:20", "第2课 凯格尔运动详解", "18:45",
                "第3课 日常场景中的盆底保护", "11:10"), texts(videos));

        // While logged out, buying opens the login screen instead of the order screen.
        detail.findViewById(R.id.course_detail_buy).performClick();   // logged out
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

        tapRow(videos, "第1课 找到你的盆底肌");
        VideoDetailActivity video = (VideoDetailActivity) follow(detail);
        waitUntil("the video", () -> text(video, R.id.video_detail_title_tv).equals("第1课 找到你的盆底肌"));
    }

    @Test
    public void j16VideoGetsItsSourceTrialAndQuestionsAndIsRecorded() {
        login(PHONE);
        VideoDetailActivity video = openVideo(launch(MainActivity.class), PAID, "第1课 找到你的盆底肌");
        AliyunVodPlayerView player = playerOf(video);
        AliyunVidSts sts = player.getVidSts();
        // The source's four parts come from the server. They are joined so one assertion covers
        // three of them; the token only needs its prefix.
        assertEquals("vod-1003 STS.local-ak local-secret", sts.getVid() + " " + sts.getAcId() + " " + sts.getAkSceret());
        assertTrue(sts.getSecurityToken().startsWith("token-"));
        assertEquals("可试看60秒钟", player.getTryToSeeText());
        assertEquals("咨询(1)", text(video, R.id.video_detail_consult_tv));
        RecyclerView questions = video.findViewById(R.id.video_detail_consult_rv);
        waitUntil("the questions", () -> texts(questions).equals(
                Arrays.asList("安安", "2018-05-04 21:00", "每天练几次合适？", "老师回复：每天三组，每组十到十五次收缩。")));
        // Opening the video is recorded under type "4" with the video id.
        waitUntil("the view recorded", () -> recorded("4").equals(Arrays.asList("1003")));

        // The buy button at the end of the trial opens the order screen for the video's course.
        player.getOnTryFinishListener().buyMethod();   // the trial's buy button
        Intent buy = started(video);
        assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("102", buy.getStringExtra(ConfirmOrderActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void j17QuestionsUnderVideoAndArticleShowInMyQuestions() {
        login(PHONE);
        MainActivity main = launch(MainActivity.class);
        // ask waits for the success toast and checks the box was emptied. The two questions go
        // through the video screen and the article screen.
        ask(openVideo(main, "产后康复入门", "第1课 认识产后身体变化"), "练习时需要空腹吗？");
        RecyclerView articles = shownList(openTab(main, R.id.tab_knowledge, "knowledgeFragment"));
        waitUntil("the articles", () -> texts(articles).contains("产后42天检查查什么"));
        tapRow(articles, "产后42天检查查什么");
        ask(follow(main), "复查要预约吗？");

        openTab(main, R.id.tab_person, "personFragment").findViewById(R.id.person_fragment_consult_layout).performClick();
        MyConsultActivity mine = (MyConsultActivity) follow(main);
        // Both questions wait unanswered, so the count shows two.
        waitUntil("the counts", () -> text(mine, R.id.mycousult_uncousult_tv).equals("未答复(2)"));
        mine.findViewById(R.id.mycousult_uncousult_rl).performClick();
        RecyclerView waiting = mine.findViewById(R.id.mycousult_un_recyclerview);
        waitUntil("my questions", () -> texts(waiting).containsAll(Arrays.asList("复查要预约吗？", "练习时需要空腹吗？")));
    }

    @Test
    public void j18BuyingCreatesAnOrderThatUnpaidPaymentLeavesUnpaid() {
        login(PHONE);
        MainActivity main = launch(MainActivity.class);
        ConfirmOrderActivity confirm = buy(openCourse(main, PAID));
        // Title and price are joined so one assertion covers both.
        assertEquals(PAID + " 99.00元", text(confirm, R.id.confirm_order_title_tv) + " " + text(confirm, R.id.confirm_order_real_price_tv));
        String orderId = text(confirm, R.id.confirm_order_ordernum_tv);

        // Drops starts queued before now, so later started(confirm) calls only see what the pay
        // button starts.
        shadowOf(confirm).clearNextStartedActivities();   // the start's permission request
        ShadowToast.reset();
        Dialog shown = latestDialog();
        // With the payment answer "cancel" from @After, the request still shows a new dialog but
        // starts no screen.
        confirm.findViewById(R.id.confirm_order_pay_price).performClick();   // Alipay, answered "cancel"
        settle();
        assertNotSame(shown, latestDialog());   // the Alipay order was requested
        assertNull(started(confirm));

        shown = latestDialog();
        confirm.findViewById(R.id.confirm_order_weixin_rl).performClick();
        // No package for the WeChat app is installed yet, so the button requests nothing, starts
        // nothing and shows no toast.
        confirm.findViewById(R.id.confirm_order_pay_price).performClick();   // WeChat not installed
        settle();
        assertSame(shown, latestDialog());   // no WeChat order requested
        assertNull(started(confirm));
        assertNull(ShadowToast.getTextOfLatestToast());

        installWeChat();
        confirm.findViewById(R.id.confirm_order_pay_price).performClick();
        // Waits for the payment answer to start WXPayEntryActivity. With the nonzero answer from
        // @After it reports failure.
        waitUntil("WeChat's answer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(follow(confirm) instanceof WXPayEntryActivity);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After the failure nothing else is started, so the success screen is not shown.
        assertNull(started(confirm));

        openTab(main, R.id.tab_person, "personFragment").findViewById(R.id.person_fragment_order_layout).performClick();
        RecyclerView rows = follow(main).findViewById(R.id.myorder_unorder_recyclerview);
        // The order made at the start stays in the unpaid list, with its own number.
        waitUntil("my unpaid order", () -> texts(rows).equals(Arrays.asList("订单号" + orderId, PAID, "待付金额", "¥99.00", "去支付")));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void j13FailedRefreshAndLoadMoreEndTheirSpinnersAndTheRetryFetchesTheSamePage() {
        RecyclerView grid = shownList(openTab(launch(MainActivity.class), R.id.tab_course, "courseFragment"));
        waitUntil("the first page", () -> count(grid) == 10);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) grid.getParent();
        // The pull made inside failing gets no page. The next pull must still reach 11 rows,
        // showing the failed pull did not skip page 2.
        failing(refresh::startLoadMore);
        refresh.startLoadMore();
        waitUntil("page 2", () -> count(grid) == 11);
        // The same applies to refresh: after a failed refresh, a working one brings back exactly
        // page 1.
        failing(refresh::startRefresh);
        refresh.startRefresh();
        waitUntil("the first page again", () -> count(grid) == 10);
    }

    @Test
    public void j14TypedKeywordRunsOnImeEnterAndButtonAndPagesToTheCount() {
        CourseSearchActivity search = launch(CourseSearchActivity.class);
        EditText box = search.findViewById(R.id.search_et);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        TwinklingRefreshLayout more = search.findViewById(R.id.search_tr);

        box.setText("。");   // in every course's description: 14, two pages
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("page 1", () -> count(results) == 10);
        failing(more::startLoadMore);   // the spinner ends, so the next pull asks for page 2 again
        box.setText("瑜伽");   // edited, not searched: load-more keeps "。"
        more.startLoadMore();
        waitUntil("page 2", () -> count(results) == 14);
        // At 14 of 14 a further pull adds nothing.
        more.startLoadMore();
        settle();
        assertEquals(14, count(results));

        box.setText("瑜伽");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));   // one press, one search
        waitUntil("the Enter search", () -> texts(results).equals(Arrays.asList("视频", "产后瑜伽十五分钟")));

        box.setText("无此课程");
        search.findViewById(R.id.search_tv).performClick();
        waitUntil("the empty layout", () -> search.findViewById(R.id.empty_layout).isShown());
        // Three searches, each recorded once and in order. The Enter key's down and up events
        // count as one search.
        waitUntil("three searches recorded", () -> recorded("1").equals(Arrays.asList("。", "瑜伽", "无此课程")));

        // Closing the results brings the keyword chips back and hides the empty layout.
        search.findViewById(R.id.search_close_iv).performClick();
        assertTrue(search.findViewById(R.id.search_keyword_ll).isShown());
        assertFalse(search.findViewById(R.id.empty_layout).isShown());
    }

    @Test
    public void j16ProgressRoundTripsThroughAppStartUploadAndLoginSync() {
        login(PHONE);
        String aid = UserSession.getAid();
        // The assertion expects the saved entry under key 1011002, the course id 101 followed by
        // the video id 1002, holding the position in milliseconds.
        playerOf(launch(VideoDetailActivity.class, videoIntent("1002", "101"))).getCurrentPositionListener().a(15000);
        assertEquals("15000", SpUtils.getMap(aid).get("1011002"));

        launch(MainActivity.class);   // app start uploads the saved progress
        // Waits until the server account's stored progress string equals the one saved on the
        // device.
        waitUntil("the upload", () -> field(((Map<?, ?>) field(field(server, "routes"), "accounts")).get(aid), "progress")
                .equals(SpUtils.getString2(aid, "")));

        UserSession.clearLoginInfo();   // another device: nothing saved there, logged out
        SpUtils.putString(aid, "");
        playerOf(launch(VideoDetailActivity.class, videoIntent("1002", "101"))).getCurrentPositionListener().a(5000);
        // Logged out, the position reported by this player is not written to the blanked store.
        assertEquals("", SpUtils.getString2(aid, ""));

        ((Map<?, ?>) field(field(server, "routes"), "lastSms")).remove(PHONE);   // so login() waits for the new code
        login(PHONE);   // the existing account: login syncs the server's progress
        waitUntil("the sync", () -> "15000".equals(SpUtils.getMap(aid).get("1011002")));
        AliyunVodPlayerView resumed = playerOf(launch(VideoDetailActivity.class, videoIntent("1002", "101")));
        resumed.getOnFirstFrameStartListener().onFirstFrameStart();   // fully cached: seeks to the saved position
        // 600 ms of simulated time lets the seek posted after the first frame run before the seek
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(15000, resumed.getSeekPosition());
    }

    @Test
    public void j17QuestionNeedsLoginAndText() {
        // A video and an article screen. Both send questions through the same box and send-button
        // pair chosen by box and send.
        Activity[] screens = {launch(VideoDetailActivity.class, videoIntent("1001", "101")), launch(KnowledgeDetailActivity.class,
                intent(KnowledgeDetailActivity.class).putExtra(KnowledgeDetailActivity.EXTRA_KNOWLEDGE_ID, "201"))};
        for (Activity a : screens) {
            box(a).setText("问题");
            send(a).performClick();
            // Logged out, sending opens the login screen even with text in the box.
            assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        }
        login(PHONE);
        for (Activity a : screens) {
            ShadowToast.reset();
            box(a).setText("");
            send(a).performClick();
            // Logged in with an empty box, each screen shows the same toast and sends nothing.
            assertEquals("请填写咨询信息", ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(5, ((List<?>) field(field(server, "routes"), "consults")).size());   // the seed's questions only
    }

    @Test
    public void j18PaidAnswersShowSuccessAndTheNotifiedOrderMakesTheCourseBought() {
        login(PHONE);
        // The detail screen is opened straight from an intent with the course id, not from the
        // course tab.
        CourseDetailActivity detail = launch(CourseDetailActivity.class, intent(CourseDetailActivity.class).putExtra("courseId", "102"));
        ConfirmOrderActivity confirm = buy(detail);
        String orderId = text(confirm, R.id.confirm_order_ordernum_tv);

        installWeChat();
        // The answer 0 replaces the failing value set by @After, so this WeChat payment leads to
        // the success screen.
        StandInPayAnswer.payAnswer = 0;
        confirm.findViewById(R.id.confirm_order_weixin_rl).performClick();
        confirm.findViewById(R.id.confirm_order_pay_price).performClick();
        waitUntil("WeChat's answer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(follow(confirm) instanceof WXPayEntryActivity);
        // The second follow takes the screen started after WXPayEntryActivity: the success page.
        assertPaySuccess(follow(confirm));

        setAlipayAnswer("success");
        confirm.findViewById(R.id.confirm_order_alipay_rl).performClick();
        confirm.findViewById(R.id.confirm_order_pay_price).performClick();
        waitUntil("Alipay's answer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        // Paying by Alipay, now answered "success", reaches the same success page.
        PaySuccessActivity success = assertPaySuccess(follow(confirm));

        server.settleOrder(orderId);   // the payment provider's notification
        success.findViewById(R.id.pay_success_see_course_tv).performClick();
        CourseDetailActivity bought = (CourseDetailActivity) follow(success);
        for (CourseDetailActivity d : Arrays.asList(detail, bought)) {   // the old page reloads too
            waitUntil("the bought state", () -> text(d, R.id.course_detail_buy).equals("已购买"));
            assertFalse(d.findViewById(R.id.course_detail_buy).isEnabled());
        }
        RecyclerView videos = bought.findViewById(R.id.course_detail_video_rv);
        waitUntil("the videos", () -> count(videos) == 3 && texts(videos).contains("第2课 凯格尔运动详解"));
        tapRow(videos, "第2课 凯格尔运动详解");
        VideoDetailActivity video = (VideoDetailActivity) follow(bought);
        playerOf(video);
        // Once bought, the video title carries the bought marker before the lesson name.
        assertEquals("[已购买]第2课 凯格尔运动详解", text(video, R.id.video_detail_title_tv));
    }

    @Test
    public void j18ReopeningAnOrderPaidMeanwhileShowsTheServersMessage() {
        login(PHONE);
        String orderId = text(buy(launch(CourseDetailActivity.class, intent(CourseDetailActivity.class).putExtra("courseId", "102"))),
                R.id.confirm_order_ordernum_tv);
        MyOrderActivity orders = launch(MyOrderActivity.class);
        RecyclerView rows = orders.findViewById(R.id.myorder_unorder_recyclerview);
        waitUntil("my orders", () -> texts(rows).contains("订单号" + orderId));
        // The order is settled after the list loaded but before it is reopened. The order screen
        // then receives the server's already-paid reply and shows no order number.
        server.settleOrder(orderId);
        rows.getChildAt(0).performClick();
        ConfirmOrderActivity again = (ConfirmOrderActivity) follow(orders);
        waitUntil("the server's message", () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(again, R.id.confirm_order_ordernum_tv));
    }

    @Test
    public void j18FailedRequestsLeaveTheDetailAndOrderPagesWorking() {
        login(PHONE);
        // A one-slot array lets the lambda passed to failing assign the screen.
        CourseDetailActivity[] detail = new CourseDetailActivity[1];
        failing(() -> {
            detail[0] = launch(CourseDetailActivity.class, intent(CourseDetailActivity.class).putExtra("courseId", "102"));
            launch(ConfirmOrderActivity.class, intent(ConfirmOrderActivity.class).putExtra(ConfirmOrderActivity.EXTRA_COURSE_ID, "102"));
        });
        // Opening "see course" from a success screen makes the detail page, which failed to load,
        // fetch again.
        PaySuccessActivity paid = launch(PaySuccessActivity.class, intent(PaySuccessActivity.class).putExtra("courseid", "102"));
        paid.findViewById(R.id.pay_success_see_course_tv).performClick();   // the detail page reloads
        // buy only proceeds once the reloaded detail shows the price, so this proves the page
        // recovered.
        ConfirmOrderActivity confirm = buy(detail[0]);
        installWeChat();
        // Both payment routes are tried while requests fail. The test passes as long as none of
        // these clicks throws.
        failing(() -> {
            confirm.findViewById(R.id.confirm_order_pay_price).performClick();   // Alipay
            confirm.findViewById(R.id.confirm_order_weixin_rl).performClick();
            confirm.findViewById(R.id.confirm_order_pay_price).performClick();
        });
    }

    // ------------------------------------------------------------------ helpers

    private static CourseDetailActivity openCourse(MainActivity main, String title) {
        // Waits until the course's title is listed, since tapRow only searches rows already on
        // screen.
        RecyclerView grid = shownList(openTab(main, R.id.tab_course, "courseFragment"));
        waitUntil("the courses", () -> texts(grid).contains(title));
        tapRow(grid, title);
        return (CourseDetailActivity) follow(main);
    }

    private static VideoDetailActivity openVideo(MainActivity main, String course, String title) {
        CourseDetailActivity detail = openCourse(main, course);
        RecyclerView videos = detail.findViewById(R.id.course_detail_video_rv);
        waitUntil("the video list", () -> texts(videos).contains(title));
        tapRow(videos, title);
        VideoDetailActivity video = (VideoDetailActivity) follow(detail);
        waitUntil("the video", () -> text(video, R.id.video_detail_title_tv).endsWith(title));
        return video;
    }

    /** Buys the paid course from its detail page: the order screen, once the order is shown. */
    private static ConfirmOrderActivity buy(CourseDetailActivity detail) {
        // Waits for the price label before tapping, and returns only after the order screen shows
        // the amount to pay.
        waitUntil("the price", () -> text(detail, R.id.course_detail_buy).equals("￥99.00 立即购买"));
        detail.findViewById(R.id.course_detail_buy).performClick();
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) follow(detail);
        waitUntil("the order", () -> text(confirm, R.id.confirm_order_pay_price).equals("支付￥99.00"));
        return confirm;
    }

    private static Intent videoIntent(String videoId, String courseId) {
        return intent(VideoDetailActivity.class).putExtra(VideoDetailActivity.VIDEO_ID_EXTRA, videoId).putExtra(VideoDetailActivity.COURSE_ID_EXTRA, courseId);
    }

    private static Intent intent(Class<?> screen) {
        // An explicit component intent, for screens the tests launch directly.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The player, once it has its source. */
    private static AliyunVodPlayerView playerOf(VideoDetailActivity video) {
        AliyunVodPlayerView player = video.findViewById(R.id.video_detail_video_view);
        // getVidSts stays null until the video's source arrives from the server.
        waitUntil("the player source", () -> player.getVidSts() != null);
        return player;
    }

    private static EditText box(Activity a) {
        // Any screen other than the video one gets the article screen's ids.
        return a.findViewById(a instanceof VideoDetailActivity ? R.id.video_detail__consult_et : R.id.knowledge_detail_consult_et);
    }

    private static View send(Activity a) {
        return a.findViewById(a instanceof VideoDetailActivity ? R.id.video_detail__consult_send : R.id.knowledge_detail_consult_send);
    }

    private static void ask(Activity a, String question) {
        box(a).setText(question);
        // Clearing toasts first stops an earlier success toast from satisfying the wait.
        ShadowToast.reset();
        send(a).performClick();
        waitUntil("the reply", () -> "提交成功，请等待老师回复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box(a).getText().toString());
    }

    private static PaySuccessActivity assertPaySuccess(Activity a) {
        PaySuccessActivity success = (PaySuccessActivity) a;
        assertEquals("支付金额：￥99.00", text(success, R.id.pay_success_price));
        assertEquals("支付课程\"" + PAID + "\"", text(success, R.id.pay_success_course_name));
        return success;
    }

    private static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns. A second call gives the next start
        // or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static View openTab(MainActivity main, int tabId, String tag) {
        main.findViewById(tabId).performClick();
        // Both the fragment and its view must exist, since the fragment can be added before its
        // view is created.
        waitUntil(tag, () -> main.getFragmentManager().findFragmentByTag(tag) != null
                && main.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The list on the pager's current page. */
    private static RecyclerView shownList(View tab) {
        ViewPager pager = tab.findViewById(R.id.viewpager);
        View[] page = new View[1];
        waitUntil("the page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The current page is the child whose left edge is currentItem × width, e.g. item
                // 1 in a 1080 px pager starts at 1080. A zero width means the pager is not laid
                // out yet, so nothing matches.
                if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        return page[0].findViewById(R.id.view_recycler);
    }

    /** The number of data rows, -1 before the list has an adapter. */
    private static int count(RecyclerView list) {
        // getCount of RecyclerArrayAdapter counts data rows only, leaving out headers.
        return list.getAdapter() == null ? -1 : ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }

    /** Taps the data row (not a header) that shows this text. */
    private static void tapRow(RecyclerView list, String title) {
        // Headers come first, so data rows start at the header count. E.g. 12 items with 10 data
        // rows leaves positions 0 and 1 as headers.
        int headers = list.getAdapter().getItemCount() - count(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows currently attached are searched. A row that shows the title but sits in a
            // header position is skipped.
            if (list.getChildAdapterPosition(row) >= headers && texts(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        // The failure lists what is shown, to make a missing row easy to diagnose.
        throw new AssertionError("no row shows " + title + ": " + texts(list));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible, non-empty texts under root, in layout order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so texts under a hidden layout are
        // left out.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        // Depth first, so a parent's text comes before its children's and siblings keep layout
        // order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package with Robolectric's package manager, so checks for the installed
        // app see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The Alipay stand-in's answer is package-private; only tests set a paid one. */
    private static void setAlipayAnswer(String answer) {
        try {
            Field f = AlipayManager.class.getDeclaredField("answer");
            f.setAccessible(true);
            // The field is static, so the receiver is null.
            f.set(null, answer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ids (keywords) the server recorded as statistics of this type, oldest first. */
    private List<String> recorded(String type) {
        Object routes = field(server, "routes");
        // The copy is made while holding routes' monitor.
        synchronized (routes) {
            return ((List<?>) field(routes, "statistics")).stream().map(JSONObject.class::cast)
                    .filter(s -> s.getString("type").equals(type)).map(s -> s.getString("keywords")).collect(Collectors.toList());
        }
    }

}
