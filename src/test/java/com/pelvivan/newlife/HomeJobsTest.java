/*
 * Robolectric tests that drive the home feed, featured items, topic pages, topic posts and sharing
 * against the in-process server inherited as `server`. Most tests start from home(), which opens
 * MainActivity, waits for the feed and the update dialog, and dismisses that dialog. Helpers reach
 * a row by scrolling a RecyclerView and forcing layout on the main looper, then click inside it
 * and check the next started Intent through Robolectric shadows. Background replies are awaited
 * with the inherited waitUntil and settle. A few checks read the server's private fields by
 * reflection, either to seed data or to look for statistics records.
 */
package com.pelvivan.newlife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.app.AppState;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.state.StateEvent;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.home.TopicActivity;
import com.pelvivan.newlife.ui.home.TopicDetailActivity;
import com.pelvivan.newlife.ui.home.WarnActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.weight.CommonWebViewActivity;
import com.roughike.bottombar.BottomBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J8 home feed, J9 featured items, J10 topic page, J11 topic post, J12 share. */
public class HomeJobsTest extends JobTestBase {

    /**
     * Static state outlives a test, so it is cleared after each one: the AppState phone and aid,
     * and the share that ShareAction last kept, which assertShared would otherwise read in a later
     * test.
     */
    @After
    public void resetStatics() {
        AppState.currentPhone = "";
        AppState.currentAid = "";
        ShareAction.clearLastShare();
    }

    // J8: the modules from the server; pull down reloads page one, pull up appends until the server's count.
    @Test
    public void homeFeedShowsTheServersModulesAndPagesToItsCount() {
        // Row 0 is the banner, row 1 the icon pager, row 2 the trends ticker and row 3 the first
        // tutorial module.
        MainActivity main = home();
        RecyclerView list = list(main);
        RecyclerView.Adapter feed = list.getAdapter();
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) main.findViewById(R.id.ragment_home_refreshLayout);
        assertEquals(4, pager(row(list, 0)).getAdapter().getCount());
        // Two icon pages; tapIcon places ten icons on each page, so an index of 10 or more lands
        // on the second one.
        assertEquals(2, ((ViewPager) row(list, 1).findViewById(R.id.home_layout_icon_viewpager)).getAdapter().getCount());
        assertEquals("盆底健康公益讲座报名中", text(trends(list), R.id.home_trends_itme_str));
        assertEquals("热门课程", text(row(list, 3), R.id.home_layout_tutorial_title));
        assertEquals("(4)", text(row(list, 3), R.id.home_layout_tutorial_count));
        assertEquals("产后康复入门", text(row(strip(list, 3), 0), R.id.course_view_title_tv));
        // The first load brings all 12 modules: the end spacer follows and a pull up does nothing.
        assertEquals(12 + 1, feed.getItemCount());
        // Nothing is left to load, so the spinner never shows.
        assertFalse(pullUp(refresh));

        // The pull down refetches page one only, which drops the feed from 13 rows to 10 modules
        // with no end spacer.
        refresh.startRefresh();
        waitUntil("page one", () -> feed.getItemCount() == 10);
        // 10 of 12 modules are shown, so load-more is still on; the next page adds the last 2
        // modules and the spacer, giving 13.
        assertTrue(pullUp(refresh));
        waitUntil("page two", () -> feed.getItemCount() == 12 + 1);
        // Row 11 is the last of the 12 modules (positions 0 to 11).
        assertEquals("专题活动", text(row(list, 11), R.id.home_layout_tutorial_title));
        assertFalse(pullUp(refresh));
    }

    // J8 checked: a failed reply (here the server's -100 for an account it does not know) switches load-more off.
    @Test
    public void failedHomeReplySwitchesLoadMoreOff() {
        MainActivity main = home();
        RecyclerView.Adapter feed = list(main).getAdapter();
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) main.findViewById(R.id.ragment_home_refreshLayout);
        refresh.startRefresh();
        waitUntil("page one", () -> feed.getItemCount() == 10);
        // The next request goes out under aid "404", which the server answers with -100.
        UserSession.setAid("404");
        assertTrue(pullUp(refresh));
        // One main-looper task at a time, so the reply to the reload that the -100 sets off stays out.
        long deadline = System.currentTimeMillis() + 10000;
        // Main-looper tasks run one at a time until a screen start is queued; idling the whole
        // looper could also run the reply to the reload that the -100 triggers, changing the state
        // checked below.
        while (shadowOf(main).peekNextStartedActivity() == null) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (System.currentTimeMillis() > deadline) {
                fail("no reply");
            } else {
                // A short pause while the reply is being produced off the main thread.
                sleep();
            }
        }
        // A -100 reply opens WarnActivity.
        assertEquals(WarnActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The failure ended the load-more spinner and switched load-more off.
        assertFalse(spinning(refresh));
        assertFalse(pullUp(refresh));
        // The -100 logs the user off, which reloads page one; let it land while the server runs.
        waitUntil("the reload", () -> !latestDialog().isShowing());
    }

    // J8 checked: with the server out of reach a pull up and a pull down each end their spinner.
    @Test
    public void unreachableServerEndsTheHomeSpinners() {
        MainActivity main = home();
        RecyclerView.Adapter feed = list(main).getAdapter();
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) main.findViewById(R.id.ragment_home_refreshLayout);
        refresh.startRefresh();
        waitUntil("page one", () -> feed.getItemCount() == 10);
        // Requests now fail, so each spinner can end only through its error path.
        serverDown(true);
        assertTrue(pullUp(refresh));
        waitUntil("the failed load-more", () -> !spinning(refresh));
        refresh.startRefresh();
        waitUntil("the failed refresh", () -> !spinning(refresh));
    }

    // J8, J10: the banner and trends rows of the home feed and the topic page leave the event bus with their screen.
    @Test
    public void bannerAndTrendsRowsLeaveTheBusWithTheirScreen() {
        // setup() runs create, start, resume and makes the screen visible, so the feed request
        // goes out.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the home feed", () -> list(home.get()).getAdapter().getItemCount() > 0);
        // Binds the trends row so its holder exists before the bus is checked.
        row(list(home.get()), 2);
        ActivityController<TopicActivity> topic = Robolectric.buildActivity(TopicActivity.class,
                new Intent(home.get(), TopicActivity.class).putExtra("topic_id", "302")).setup();
        waitUntil("the topic", () -> list(topic.get()).getAdapter().getItemCount() == 3);
        // Binds the topic's banner row.
        row(list(topic.get()), 0);
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(StateEvent.class));
        // Destroying both screens must leave no StateEvent subscriber at all, so every row that
        // registered has to unregister with its screen.
        topic.pause().stop().destroy();
        home.pause().stop().destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(StateEvent.class));
    }

    // J9: a banner web page opens in the web screen; a category icon opens the Course tab on that category.
    @Test
    public void featuredItemOpensItsPageOrCategory() {
        MainActivity main = home();
        RecyclerView list = list(main);
        // Banner page 1 holds a web page item.
        tapBanner(list, 1);
        // follow presumably starts the Intent that main queued and returns the new screen.
        Activity web = follow(main);
        assertTrue(web instanceof CommonWebViewActivity);
        assertEquals("盆底健康公益讲座", text(web.getWindow().getDecorView(), R.id.toolbar_title));
        // The web view loads the item's page under the server's base URL.
        assertEquals(server.baseUrl() + "page/subject/3021",
                shadowOf((WebView) web.findViewById(R.id.common_webview_wv)).getLastLoadedUrl());

        tapIcon(list, 1);   // 盆底健康, type 6: the Course tab is opened for the first time
        // tabs settles first, so the fragment added by the jump is in place when it is looked up
        // by tag.
        TabLayout tabs = tabs(main, "courseFragment");
        waitUntil("the course categories", () -> tabs.getTabCount() == 3);
        // Bottom bar position 1 is the Course tab.
        assertEquals(1, ((BottomBar) main.findViewById(R.id.bottom_bar)).getCurrentTabPosition());
        assertEquals("盆底健康", selected(tabs));
    }

    // J9: every home holder opens by type with the extras its target reads; an unknown type does nothing.
    @Test
    public void everyHomeHolderOpensByType() throws Exception {
        // Added to the seed before home() so that the first /homepage reply already carries it, as
        // banner index 4.
        JSONObject unknown = new JSONObject();
        unknown.put("type", 8);
        unknown.put("id", "801");
        unknown.put("pic", server.baseUrl() + "static/banner-red.png");
        homeModule(0).getJSONArray("items").add(unknown);   // a fifth banner page of a type this app does not know
        MainActivity main = home();
        RecyclerView list = list(main);

        tapBanner(list, 0);
        // Each assertStarted consumes one queued start, so the taps and checks must alternate in
        // this order.
        assertStarted(main, CourseDetailActivity.class, "courseId", "102");
        tapBanner(list, 2);
        assertStarted(main, TopicActivity.class, "topic_id", "302");
        tapBanner(list, 3);
        assertStarted(main, VideoDetailActivity.class, "videoId", "1003", "courseId", "102");
        tapBanner(list, 4);
        // settle lets any deferred start land before its absence is checked.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The unknown type also leaves the bottom bar on tab 0, Home.
        assertEquals(0, ((BottomBar) main.findViewById(R.id.bottom_bar)).getCurrentTabPosition());

        // Index 8 is on the first icon page, at position 8.
        tapIcon(list, 8);
        assertStarted(main, KnowledgeDetailActivity.class, "knowledgeId", "201");
        // Index 11 is on the second icon page, at position 1.
        tapIcon(list, 11);
        assertStarted(main, CommonWebViewActivity.class, "webview_title", "关于我们", "webview_url", server.baseUrl() + "page/subject/3011");
        trends(list).findViewById(R.id.home_trends_item_layout).performClick();
        assertStarted(main, TopicActivity.class, "topic_id", "302");
        // Module 5's strip, item 1, is a video.
        row(strip(list, 5), 1).performClick();
        assertStarted(main, VideoDetailActivity.class, "videoId", "1003", "courseId", "102");
        // Module 11's strip, item 2, is a web page.
        row(strip(list, 11), 2).performClick();
        assertStarted(main, CommonWebViewActivity.class, "webview_title", "打卡挑战", "webview_url", server.baseUrl() + "page/subject/3022");
    }

    // J9: type 6 / 7 jumps reach the tab whether it is new or already open.
    @Test
    public void categoryJumpsReachNewAndOpenTabs() {
        MainActivity main = home();
        RecyclerView list = list(main);
        // Index 4 is on the first icon page, at position 4.
        tapIcon(list, 4);   // 康复常识, type 7: Knowledge tab, first time
        TabLayout knowledgeTabs = tabs(main, "knowledgeFragment");
        waitUntil("knowledge categories", () -> knowledgeTabs.getTabCount() == 3);
        assertEquals("康复常识", selected(knowledgeTabs));

        // Opened by hand, the Course tab selects its first category.
        main.findViewById(R.id.tab_course).performClick();
        TabLayout courseTabs = tabs(main, "courseFragment");
        waitUntil("course categories", () -> courseTabs.getTabCount() == 3);
        assertEquals("产后康复", selected(courseTabs));
        main.findViewById(R.id.tab_home).performClick();
        // Module 10's strip, item 2.
        row(strip(list, 10), 2).performClick();   // 育儿指导, type 6, in a tutorial strip: Course tab already open
        settle();
        assertEquals("育儿指导", selected(courseTabs));
        assertEquals(1, ((BottomBar) main.findViewById(R.id.bottom_bar)).getCurrentTabPosition());
    }

    // J10: Me's "最近活动" and "关于" open the topic page: title, banner, tutorials and posts; the visit is recorded.
    @Test
    public void topicPageFromMe() throws Exception {
        MainActivity main = home();
        // The Me tab loads with a progress dialog; the clicks wait for it to close.
        main.findViewById(R.id.tab_person).performClick();
        settle();
        waitUntil("the Me page", () -> !latestDialog().isShowing());
        main.findViewById(R.id.person_fragment_active_layout).performClick();
        TopicActivity topic = (TopicActivity) follow(main);
        RecyclerView list = list(topic);
        // Three rows: banner, tutorials and posts.
        waitUntil("the topic", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("近期活动", text(topic.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(1, pager(row(list, 0)).getAdapter().getCount());
        assertEquals("活动课程", text(row(list, 1), R.id.home_layout_tutorial_title));
        assertEquals("盆底肌修复训练营", text(row(strip(list, 1), 0), R.id.course_view_title_tv));
        assertEquals("活动列表", text(row(list, 2), R.id.topiclist_layout_title));
        assertEquals("产后康复打卡挑战", text(row(posts(list), 1), R.id.knowledge_view_title_tv));
        // A visit is stored as type "5" with the topic id as keywords.
        waitUntil("the visit record", () -> recorded("5", "302"));

        main.findViewById(R.id.person_fragment_about_layout).performClick();
        TopicActivity about = (TopicActivity) follow(main);
        RecyclerView aboutList = list(about);
        waitUntil("the topic", () -> "关于新生活".equals(text(about.getWindow().getDecorView(), R.id.toolbar_title)));
        // Only the banner and the posts, so the posts section is row 1.
        assertEquals(2, aboutList.getAdapter().getItemCount());   // no tutorial section in this topic
        assertEquals("了解我们", text(row(aboutList, 1), R.id.topiclist_layout_title));
    }

    // J11: a post tap records the read and opens the post with its title, description and content URL.
    @Test
    public void topicPostOpensAndIsMarkedRead() throws Exception {
        TopicActivity topic = topicFromHomeTrends();
        row(posts(list(topic)), 0).performClick();
        // A read is stored as type "6" with the post id, and it must be present before the detail
        // screen is checked.
        waitUntil("the read record", () -> recorded("6", "3021"));
        TopicDetailActivity post = (TopicDetailActivity) follow(topic);
        // The title fills in only once the post reply arrives.
        waitUntil("the post", () -> !text(post.getWindow().getDecorView(), R.id.knowledge_detail_title_tv).isEmpty());
        assertEquals("专题详情", text(post.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("盆底健康公益讲座", text(post.getWindow().getDecorView(), R.id.knowledge_detail_title_tv));
        assertEquals("康复师线上讲解盆底健康。", text(post.getWindow().getDecorView(), R.id.knowledge_detail_describe_tv));
        assertEquals(server.baseUrl() + "page/subject/3021",
                shadowOf((WebView) post.findViewById(R.id.knowledge_detail_webview)).getLastLoadedUrl());
    }

    // J12: the share icon on knowledge and topic post pages hands the page's share card to WeChat / Moments.
    @Test
    public void shareFromKnowledgeAndTopicPost() {
        TopicActivity topic = topicFromHomeTrends();
        row(posts(list(topic)), 0).performClick();
        TopicDetailActivity post = (TopicDetailActivity) follow(topic);
        waitUntil("the post", () -> !text(post.getWindow().getDecorView(), R.id.knowledge_detail_title_tv).isEmpty());
        View postShare = post.findViewById(R.id.toolbar_right_tv);
        assertEquals(View.VISIBLE, postShare.getVisibility());
        // (unchanged)
        postShare.performClick();   // not logged in: login first
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        // Logs in through the inherited helper, so the next share tap goes straight to the share
        // dialog.
        login("13800000010");
        postShare.performClick();
        // pyq maps to WEIXIN_CIRCLE in the check below.
        latestDialog().findViewById(R.id.pyq).performClick();
        assertShared(SHARE_MEDIA.WEIXIN_CIRCLE, "盆底健康公益讲座", server.baseUrl() + "page/subject/3021",
                "康复师线上讲解盆底健康。", server.baseUrl() + "static/cover-amber.png");

        // A fresh MainActivity, because the share card of a knowledge article is reached from the
        // home feed.
        MainActivity main = home();
        RecyclerView list = list(main);
        // Module 6's strip, item 0, is a knowledge article.
        row(strip(list, 6), 0).performClick();
        KnowledgeDetailActivity article = (KnowledgeDetailActivity) follow(main);
        waitUntil("the article", () -> !text(article.getWindow().getDecorView(), R.id.knowledge_detail_title_tv).isEmpty());
        View share = article.findViewById(R.id.toolbar_right_tv);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // w_chat maps to WEIXIN.
        latestDialog().findViewById(R.id.w_chat).performClick();
        assertShared(SHARE_MEDIA.WEIXIN, "产后42天检查查什么", server.baseUrl() + "page/knowledge/201",
                "产后复查的项目与意义。", server.baseUrl() + "static/cover-teal.png");
    }

    // ---------------------------------------------------------------- helpers

    /** Checks the card handed to the share stand-in (its answer is still queued) and the answer's toast. */
    private void assertShared(SHARE_MEDIA platform, String title, String url, String description, String picture) {
        // Old toasts are cleared first, so only the answer to this share can satisfy the wait at
        // the end.
        ShadowToast.reset();
        // Choosing a platform closes the share dialog.
        assertFalse(latestDialog().isShowing());
        // ShareAction keeps the last share statically, and resetStatics clears it after each test.
        ShareAction share = ShareAction.getLastShare();
        assertNotNull(share);
        UMWeb web = share.getMedia();
        assertEquals(platform, share.getPlatform());
        assertEquals(title, web.getTitle());
        assertEquals(url, web.getUrl());
        assertEquals(description, web.getDescription());
        assertEquals(picture, web.getThumb().getUrl());
        waitUntil("the share answer", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity as a user starts it: storage allowed, the home feed loaded, the update offer put off (取消). */
    private static MainActivity home() {
        // Granted before launch, so the permission holds from the screen's first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class);
        // The feed and the update dialog arrive independently, so both are awaited together.
        waitUntil("the home feed and the update offer", () -> list(main).getAdapter().getItemCount() > 0
                && latestDialog() != null && latestDialog().findViewById(R.id.dialog_update_layout_btn_2) != null);
        // btn_2 is the button that puts the update off.
        latestDialog().findViewById(R.id.dialog_update_layout_btn_2).performClick();
        return main;
    }

    /**
     * The visible trends line leads to topic 302, whose page has three rows.
     */
    private TopicActivity topicFromHomeTrends() {
        MainActivity main = home();
        RecyclerView list = list(main);
        trends(list).findViewById(R.id.home_trends_item_layout).performClick();
        TopicActivity topic = (TopicActivity) follow(main);
        waitUntil("the topic", () -> list(topic).getAdapter().getItemCount() == 3);
        return topic;
    }

    /**
     * Extras come as name and value pairs, such as "courseId", "102"; an odd count runs past the
     * array end. Each call consumes the next queued start.
     */
    private static void assertStarted(Activity from, Class<?> screen, String... extras) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], next.getStringExtra(extras[i]));
        }
    }

    /** Whether the server replacement holds a statistics record of this type and id (it keeps them to itself). */
    private boolean recorded(String type, String id) {
        try {
            Object routes = field(server, "routes");
            // The list is copied while holding the routes object's monitor, then the copy is
            // scanned. Checked reflection errors become AssertionError, so that waitUntil lambdas
            // can call this method.
            synchronized (routes) {
                for (Object o : new ArrayList<>((List<?>) field(routes, "statistics"))) {
                    JSONObject s = (JSONObject) o;
                    if (type.equals(s.getString("type")) && id.equals(s.getString("keywords"))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A home module in the server replacement's data, which it reads on every /homepage call. */
    private JSONObject homeModule(int index) throws Exception {
        JSONObject seed = (JSONObject) field(field(server, "catalog"), "seed");
        return seed.getJSONArray("home").getJSONObject(index);
    }


    /**
     * MainActivity and TopicActivity both use this id for their list.
     */
    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.fragment_home_recyclerView);
    }

    /**
     * Fails with a NullPointerException if no fragment has this tag.
     */
    private static TabLayout tabs(MainActivity main, String tag) {
        settle();
        return (TabLayout) main.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tablayout);
    }

    /**
     * settle lets a pending tab selection apply before it is read.
     */
    private static String selected(TabLayout tabs) {
        settle();
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at this adapter position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The ticker line on show (the ticker keeps the next line hidden underneath it). */
    private static View trends(RecyclerView list) {
        ViewGroup ticker = (ViewGroup) row(list, 2).findViewById(R.id.home_layout_trends_vbn);
        for (int i = 0; i < ticker.getChildCount(); i++) {
            if (ticker.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ticker.getChildAt(i);
            }
        }
        throw new AssertionError("no trends line on show");
    }

    /**
     * The horizontal list inside a tutorial module's row.
     */
    private static RecyclerView strip(RecyclerView list, int module) {
        return (RecyclerView) row(list, module).findViewById(R.id.home_layout_tutorial_rv);
    }

    /**
     * The posts section is always the topic list's last row, whether it has two or three rows.
     */
    private static RecyclerView posts(RecyclerView topicList) {
        return (RecyclerView) row(topicList, topicList.getAdapter().getItemCount() - 1).findViewById(R.id.topiclist_layout_rv);
    }

    /**
     * The ViewPager is the gallery view's first child.
     */
    private static ViewPager pager(View bannerRow) {
        return (ViewPager) ((ViewGroup) bannerRow.findViewById(R.id.fragment_main_gallery_adgallery)).getChildAt(0);
    }

    private static void tapBanner(RecyclerView list, int page) {
        current(pager(row(list, 0)), page).performClick();
    }

    /**
     * Ten icons per page: index 11 gives page 11/10 = 1 and position 11%10 = 1.
     */
    private static void tapIcon(RecyclerView list, int index) {
        View page = current((ViewPager) row(list, 1).findViewById(R.id.home_layout_icon_viewpager), index / 10);
        RecyclerView icons = find(page, RecyclerView.class);
        row(icons, index % 10).findViewById(R.id.home_item_icon_iv).performClick();
    }

    /** Turns the pager to this page and returns the page's view. */
    private static View current(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    /**
     * Depth-first, so the first match in child order wins; null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pending main-looper work runs first, then the view is measured at its current size and laid
     * out in its current bounds, so scrolls and adapter changes reach its children.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** A pull up; true when it started loading (its spinner shows). */
    private static boolean pullUp(TwinklingRefreshLayout refresh) {
        // Starting load-more when none is due leaves the spinner hidden, so this returns false.
        refresh.startLoadMore();
        return spinning(refresh);
    }

    /**
     * Only direct children of the refresh layout are checked, for a visible ProgressBar.
     */
    private static boolean spinning(TwinklingRefreshLayout refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ProgressBar && refresh.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 10 ms pause; an interruption fails the test.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
