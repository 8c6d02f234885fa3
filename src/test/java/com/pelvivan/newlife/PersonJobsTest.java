/*
 * Robolectric tests drive the Me tab of MainActivity and the screens its rows open, against the
 * base class's `server`. Most tests log in as PHONE, open the tab, tap a row, and take the started
 * screen through follow(). They then check its views, the latest toast and the Intents it starts.
 * Orders and questions are created directly through ApiService via reply(), so the tab only learns
 * of them after a pull-down or after a screen refreshes it. The UserSession aid and the server's
 * stored orders, questions and profile are shared across steps within a test. rows() and row()
 * idle the main looper before reading a list, so counts reflect replies that have already landed.
 */
package com.pelvivan.newlife;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.capture.activity.CaptureActivity;
import com.pelvivan.newlife.capture.camera.CameraManager;
import com.pelvivan.newlife.model.ConfirmOrderInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.ui.course.ConfirmOrderActivity;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.ui.person.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import zuo.biao.library.ui.DatePickerWindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the pages its rows open (J22, J23, J25 to J30). */
public class PersonJobsTest extends JobTestBase {
    /**
     * Login phone number; the summary shows it masked, keeping the first three and last four
     * digits: 13800001111 becomes 138****1111.
     */
    private static final String PHONE = "13800001111";

    @Test
    public void j22_meTabShowsTheSummaryAndPullDownReloads() {
        MainActivity main = openMe();
        // Before login the not-logged-in block is shown instead of the name and number.
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_fragment_user_unlogin_layout).getVisibility());
        // Each row that needs an account starts LoginActivity while logged out; started() pops
        // that Intent, so the next tap is checked on its own.
        for (int personal : new int[]{R.id.person_fragment_order_layout, R.id.person_fragment_qr_layout}) {
            main.findViewById(personal).performClick();
            started(main, LoginActivity.class);
        }

        login(PHONE);
        waitUntil("the summary", () -> text(main, R.id.person_fragment_name).equals("本地微信用户"));
        assertEquals("138****1111", text(main, R.id.person_fragment_number));
        assertEquals("1.0.3", text(main, R.id.person_fragment_version));
        assertEquals(View.GONE, main.findViewById(R.id.person_fragment_user_unlogin_layout).getVisibility());

        // The order is made through the API, not the Me tab, so the unpaid count only changes
        // after the pull-down reloads the summary.
        createOrder(main, "102");
        pullDown(main);
        waitUntil("the reload", () -> text(main, R.id.person_fragment_utorial).equals("1个待支付"));
    }

    @Test
    public void j22_qrCodeTapWithoutTheServersReplyOpensNothing() {
        // Logging in before the server goes down keeps a session, so the QR row is not sent to
        // LoginActivity and the failed request is what decides the result.
        login(PHONE);
        serverDown(true);
        MainActivity main = openMe();
        // Lets the failed summary requests finish before the tap.
        settle();
        // Drops the activities started while opening, so the null check sees only what the QR tap
        // started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.person_fragment_qr_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void j23_userInfoPickersFillTheFormAndTheServerKeepsWhatIsSaved() {
        MainActivity main = loggedInMe();
        UserInfoActivity info = openUserInfo(main, "本地微信用户");

        // Each pair is a field id suffix and the value a picker should leave in it; the same list
        // is checked again after reopening.
        String[][] picked = {{"sex_tv", "女"}, {"birthday_et", "1990-5-7"}, {"constellation_tv", "双子"}, {"education_tv", "本科"},
                {"censusregister_tv", "浙江"}, {"oftenincity_tv", "杭州"}, {"worknature_tv", "兼职"}};
        // The picker fields take no typing: a tap opens their chooser.
        for (String[] t : picked)
            assertEquals(InputType.TYPE_NULL, ((EditText) info.findViewById(id("userinfo_layout_" + t[0]))).getInputType());
        info.findViewById(R.id.userinfo_layout_sex_tv).performClick();
        // The sex field opens a dialog rather than a wheel; this picks its female option.
        latestDialog().findViewById(R.id.sex_layout_nv).performClick();
        info.findViewById(R.id.userinfo_layout_birthday_et).performClick();
        // The birthday field starts DatePickerWindow for a result; the test launches that window
        // itself and hands its result back.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        DatePickerWindow window = (DatePickerWindow) launch(DatePickerWindow.class, pick.intent);
        // DatePicker months count from zero, so 4 is May, which the field shows as 1990-5-7.
        window.getDatePicker().updateDate(1990, 4, 7);
        ((ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Passes the window's result code and Intent back to the profile screen as its activity
        // result.
        shadowOf(info).receiveResult(pick.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // Skips the first two pairs (sex and birthday, set above); the other five are chosen in
        // the wheel dialog.
        for (String[] t : Arrays.copyOfRange(picked, 2, picked.length))
            wheel(info, id("userinfo_layout_" + t[0]), t[1]);
        // Tapping picker fields must not raise the soft keyboard.
        assertFalse(shadowOf(info.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        ((ViewGroup) info.findViewById(R.id.userinfo_layout_provideservice)).getChildAt(1).performClick();
        // Free-text fields, set directly; after saving, every one must come back unchanged from
        // the server.
        String[][] typed = {{"realname_et", "王芳"}, {"nikename_et", "芳芳"}, {"mail_et", "wf@example.com"}, {"wx_et", "wf2024"},
                {"idcard_et", "110101199005070021"}, {"graduationSchool_tv", "北京大学"}, {"major_et", "护理"},
                {"workunit_et", "新生活中心"}, {"jobPosition_et", "康复师"}, {"contacttime_et", "晚上"}, {"else_answer", "营养"},
                {"class_answer", "李老师"}, {"language_et", "英语"}, {"learnlive_et", "北京"}, {"provideservice_et", "上门指导"}};
        for (String[] t : typed)
            ((EditText) info.findViewById(id("userinfo_layout_" + t[0]))).setText(t[1]);
        info.findViewById(R.id.userinfo_change_save).performClick();
        // The profile screen closes itself once the save succeeds.
        waitUntil("the save", info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving refreshes the Me tab, whose name line shows the nickname.
        waitUntil("the Me tab reload", () -> text(main, R.id.person_fragment_name).equals("芳芳"));

        // Reopening loads the profile from the server again, so these checks prove the values were
        // stored, not just shown.
        UserInfoActivity again = openUserInfo(main, "芳芳");
        for (String[] t : typed)
            assertEquals(t[1], text(again, id("userinfo_layout_" + t[0])));
        for (String[] t : picked)
            assertEquals(t[1], text(again, id("userinfo_layout_" + t[0])));
        // The second provided-service checkbox (the one clicked before saving) is the only one
        // checked after reload.
        assertEquals("其他", text(again, R.id.userinfo_layout_provideservice_cb));
        ViewGroup kept = again.findViewById(R.id.userinfo_layout_provideservice);
        assertTrue(((CheckBox) kept.getChildAt(1)).isChecked() && !((CheckBox) kept.getChildAt(0)).isChecked());
    }

    @Test
    public void j23_aHeadPhotoIsUploadedAndTheMeTabShowsIt() throws Exception {
        MainActivity main = loggedInMe();
        UserInfoActivity info = openUserInfo(main, "本地微信用户");

        info.findViewById(R.id.userinfo_changehead_layout).performClick();
        Dialog sheet = latestDialog();
        View upload = sheet.findViewById(R.id.change_head_upload);
        // The upload button stays hidden until a photo has been picked; a cancelled gallery result
        // must not show it.
        assertEquals(View.GONE, upload.getVisibility());
        sheet.findViewById(R.id.change_head_album).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, upload.getVisibility());
        sheet.findViewById(R.id.change_head_album).performClick();
        gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        byte[] photo = "\u00ffphoto of the new head".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://gallery.standin/images/7");
        // The shadow content resolver returns these bytes for the picked Uri, so the screen reads
        // a known photo.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("the 上传 button", () -> upload.getVisibility() == View.VISIBLE);
        // A failed upload shows 上传失败 and leaves the button available, so the second tap retries
        // with the same photo.
        failing(upload::performClick);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        upload.performClick();
        waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        pullDown(main);
        ImageView head = main.findViewById(R.id.person_fragment_headimg);
        // Once reloaded, the head image's URL points under the server's files/ path.
        waitUntil("the new head", () -> shownUrl(head).startsWith(server.baseUrl() + "files/"));
        // Downloading the shown URL must give back exactly the uploaded bytes.
        try (InputStream in = new URL(shownUrl(head)).openStream()) {
            assertArrayEquals(photo, ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void j25_myCoursesListsTheBoughtCoursesByCategory() {
        MainActivity main = loggedInMe();
        main.findViewById(R.id.person_fragment_tutorial_layout).performClick();
        // With nothing bought yet, the courses page shows its empty layout.
        Activity none = follow(main);
        waitUntil("the empty layout", () -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // settleOrder marks each order paid; the three courses fall into two categories, giving
        // the two tabs checked below.
        for (String course : new String[]{"102", "103", "113"})
            server.settleOrder(createOrder(main, course));
        main.findViewById(R.id.person_fragment_tutorial_layout).performClick();
        Activity mine = follow(main);
        TabLayout tabs = mine.findViewById(R.id.tablayout);
        waitUntil("the categories", () -> tabs.getTabCount() == 2);
        assertEquals("产后康复", tabs.getTabAt(0).getText().toString());
        assertEquals("盆底健康", tabs.getTabAt(1).getText().toString());
        RecyclerView first = ((ViewPager) mine.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.view_recycler);
        // The first category holds two of the bought courses; row 1 is course 103, whose title
        // carries the bought prefix.
        waitUntil("the courses", () -> rows(first) == 2);
        assertEquals("[已购买]腹直肌分离自测与修复", text(row(first, 1), R.id.course_view_title_tv));
        row(first, 1).performClick();
        Intent course = started(mine, CourseDetailActivity.class);
        assertEquals("103", course.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void j26_myOrdersDeleteAnUnpaidOrderOnlyAfterConfirming() {
        MainActivity main = loggedInMe();
        // Two unpaid orders (102, 103) and one paid (113); the list puts the newest first, so row
        // 0 is 103 and `kept` (102) is what remains.
        String kept = createOrder(main, "102");
        server.settleOrder(createOrder(main, "113"));
        createOrder(main, "103");
        main.findViewById(R.id.person_fragment_order_layout).performClick();
        Activity orders = follow(main);
        RecyclerView list = orders.findViewById(R.id.myorder_unorder_recyclerview);
        waitUntil("the orders", () -> rows(list) == 2);
        assertEquals("待支付（2）", text(orders, R.id.myorder_unorder_tv));
        assertEquals("已支付（1）", text(orders, R.id.myorder_already_tv));

        row(list, 0).findViewById(R.id.order_item_del_iv).performClick();
        assertEquals("是否删除此订单？", text(latestDialog().findViewById(R.id.dialog_layout_tv_content)));
        // Cancelling the confirm dialog must leave both rows.
        latestDialog().findViewById(R.id.dialog_layout_btn_cancel).performClick();
        settle();
        assertEquals(2, rows(list));
        row(list, 0).findViewById(R.id.order_item_del_iv).performClick();
        latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
        waitUntil("the delete", () -> rows(list) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("待支付（1）", text(orders, R.id.myorder_unorder_tv));
        // The delete also updates the Me tab's unpaid count without a pull-down.
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_utorial).equals("1个待支付"));

        row(list, 0).performClick();
        Intent pay = started(orders, ConfirmOrderActivity.class);
        assertEquals(kept, pay.getStringExtra(ConfirmOrderActivity.EXTRA_ORDER_ID));
        assertEquals("102", pay.getStringExtra(ConfirmOrderActivity.EXTRA_COURSE_ID));
        // Switching to the paid tab reuses the same list, which now shows only the order for 113.
        orders.findViewById(R.id.myorder_already_rl).performClick();
        waitUntil("the paid orders", () -> rows(list) == 1 && text(row(list, 0), R.id.order_item_title_tv).equals("盆底康复进阶课"));
        row(list, 0).performClick();
        Intent course = started(orders, CourseDetailActivity.class);
        assertEquals("113", course.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void ordersPageUpToTheServersCountAndADeleteKeepsRowsAndCountInStep() {
        MainActivity main = loggedInMe();
        String secondNewest = null;
        // Eleven unpaid orders, one more than the ten rows the first page shows; the order for 113
        // is made second to last, so it sits at row 1.
        for (String course : new String[]{"102", "103", "104", "105", "106", "107", "108", "109", "110", "113", "114"}) {
            String order = createOrder(main, course);
            secondNewest = course.equals("113") ? order : secondNewest;
        }
        main.findViewById(R.id.person_fragment_order_layout).performClick();
        Activity orders = follow(main);
        RecyclerView list = orders.findViewById(R.id.myorder_unorder_recyclerview);
        TwinklingRefreshLayout pull = orders.findViewById(R.id.myorder_unorder_refreshLayout);
        // The count label shows the server's total (11) while the list holds only page one.
        waitUntil("the first page", () -> rows(list) == 10);
        assertEquals("待支付（11）", text(orders, R.id.myorder_unorder_tv));
        pull.startLoadMore();
        waitUntil("the second page", () -> rows(list) == 11);
        // With all 11 loaded, another load-more adds nothing.
        pull.startLoadMore();
        settle();
        assertEquals(11, rows(list));

        // Refresh drops back to page one's ten rows before the delete.
        pull.startRefresh();
        waitUntil("page one again", () -> rows(list) == 10);
        // Deletes row 0, the newest order (course 114).
        row(list, 0).findViewById(R.id.order_item_del_iv).performClick();
        latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
        list.scrollToPosition(9);   // the tapped row's holder is recycled before the reply lands
        // Forces a measure and layout pass so the scroll takes effect and the row's holder is
        // really recycled before the reply arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Ten rows minus the deleted one; the list and the count label (11 to 10) must change
        // together.
        waitUntil("the delete", () -> rows(list) == 9);
        list.scrollToPosition(0);
        assertEquals("待支付（10）", text(orders, R.id.myorder_unorder_tv));
        // After the delete, the order for 113 moves up to row 0.
        row(list, 0).performClick();
        assertEquals(secondNewest, shadowOf(orders).getNextStartedActivity().getStringExtra(ConfirmOrderActivity.EXTRA_ORDER_ID));
    }

    @Test
    public void j27_myQuestionsShowTheServersTabsWithCounts() {
        MainActivity main = loggedInMe();
        // Posts a question straight to the API; code 1 marks success.
        Response asked = reply(c -> ApiService.submitCourseConsult(main, UserSession.getAid(), "1001", "产后多久可以开始练？", c, Response.class));
        assertEquals(1, asked.getCode());
        pullDown(main);
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_consult).equals("1条待回复"));

        main.findViewById(R.id.person_fragment_consult_layout).performClick();
        Activity mine = follow(main);
        waitUntil("the counts", () -> text(mine, R.id.mycousult_uncousult_tv).equals("未答复(1)")
                && text(mine, R.id.mycousult_already_tv).equals("已答复(0)"));
        // Before either tab is chosen the page shows its empty view even though one question
        // exists.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mycousult_layout_empty).getVisibility());
        mine.findViewById(R.id.mycousult_uncousult_rl).performClick();
        assertEquals(View.GONE, mine.findViewById(R.id.mycousult_layout_empty).getVisibility());
        RecyclerView waiting = mine.findViewById(R.id.mycousult_un_recyclerview);
        waitUntil("the question row", () -> rows(waiting) == 1);
        assertEquals("产后多久可以开始练？", text(row(waiting, 0), R.id.myconsult_item_adk));
        // The answered tab has nothing, so the empty view comes back.
        mine.findViewById(R.id.mycousult_already_rl).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mycousult_layout_empty).getVisibility());
    }

    @Test
    public void j28_browseHistoryListsWhatWasOpenedAndReopensIt() {
        MainActivity main = loggedInMe();
        main.findViewById(R.id.person_fragment_record_layout).performClick();
        Activity none = follow(main);
        // Nothing browsed yet, so history shows its empty view.
        waitUntil("the empty layout", () -> none.findViewById(R.id.myrecord_layout_empty).getVisibility() == View.VISIBLE);

        // Opening a video and a knowledge article as detail screens is what records them in the
        // browse history.
        launch(VideoDetailActivity.class, new Intent(main, VideoDetailActivity.class)
                .putExtra(VideoDetailActivity.VIDEO_ID_EXTRA, "1001").putExtra(VideoDetailActivity.COURSE_ID_EXTRA, "101"));
        launch(KnowledgeDetailActivity.class, new Intent(main, KnowledgeDetailActivity.class)
                .putExtra(KnowledgeDetailActivity.EXTRA_KNOWLEDGE_ID, "201"));
        pullDown(main);
        // The Me tab's browse count covers both kinds: one video plus one article gives 2.
        waitUntil("the browse count", () -> text(main, R.id.person_fragment_record).equals("2"));

        main.findViewById(R.id.person_fragment_record_layout).performClick();
        Activity history = follow(main);
        RecyclerView videos = history.findViewById(R.id.myrecord_tutorial_recyclerview);
        waitUntil("the videos", () -> rows(videos) == 1);
        assertEquals("教程（1）", text(history, R.id.myrecord_unorder_tv));
        assertEquals("知识（1）", text(history, R.id.myrecord_already_tv));
        row(videos, 0).performClick();
        Intent video = started(history, VideoDetailActivity.class);
        assertEquals("1001", video.getStringExtra(VideoDetailActivity.VIDEO_ID_EXTRA));
        assertEquals("101", video.getStringExtra(VideoDetailActivity.COURSE_ID_EXTRA));
        // Switching to the knowledge tab shows the article list in its own recycler view.
        history.findViewById(R.id.myrecord_knowledge_rl).performClick();
        RecyclerView articles = history.findViewById(R.id.myrecord_knowledge_recyclerview);
        waitUntil("the articles", () -> rows(articles) == 1);
        assertEquals("产后42天检查查什么", text(row(articles, 0), R.id.knowledge_view_title_tv));
        row(articles, 0).performClick();
        Intent article = started(history, KnowledgeDetailActivity.class);
        assertEquals("201", article.getStringExtra(KnowledgeDetailActivity.EXTRA_KNOWLEDGE_ID));
    }

    /** With the server out of reach the Me tab's pages stay open: empty lists, an empty profile, a pull-down that ends. */
    @Test
    public void mePagesOutlastFailedRequests() {
        MainActivity main = loggedInMe();
        // Two paid courses so the courses page has rows to keep after failed refreshes.
        for (String course : new String[]{"102", "103"})
            server.settleOrder(createOrder(main, course));
        main.findViewById(R.id.person_fragment_tutorial_layout).performClick();
        Activity mine = follow(main);
        // The ViewPager adds its first page asynchronously; the row list and refresh layout are
        // inside that page.
        waitUntil("the courses page", () -> ((ViewPager) mine.findViewById(R.id.viewpager)).getChildCount() > 0);
        View page = ((ViewPager) mine.findViewById(R.id.viewpager)).getChildAt(0);
        RecyclerView courses = page.findViewById(R.id.view_recycler);
        TwinklingRefreshLayout pull = page.findViewById(R.id.view_tkrefresh);
        waitUntil("the courses", () -> rows(courses) == 2);
        // A pull-down while requests fail must keep the two rows already shown.
        failing(pull::startRefresh);
        pull.startRefresh();        // the failed pull-down has ended, so this one runs
        waitUntil("the courses again", () -> rows(courses) == 2);

        // Each pair is a Me tab row and the empty view its page must show when loading fails.
        int[][] pages = {{R.id.person_fragment_order_layout, R.id.my_order_list_view_empty_tv},
                {R.id.person_fragment_consult_layout, R.id.mycousult_layout_empty}, {R.id.person_fragment_record_layout, R.id.myrecord_layout_empty}};
        // An array cell because the lambda passed to failing() cannot assign a local variable.
        Activity[] opened = new Activity[1];
        for (int[] p : pages) {
            main.findViewById(p[0]).performClick();
            // follow() runs under failing() so the page's first requests fail.
            failing(() -> opened[0] = follow(main));
            assertEquals(View.VISIBLE, opened[0].findViewById(p[1]).getVisibility());
        }
        main.findViewById(R.id.person_fragment_user_layout).performClick();
        failing(() -> opened[0] = follow(main));
        // A failed save must leave the profile screen open.
        failing(() -> opened[0].findViewById(R.id.userinfo_change_save).performClick());
        assertFalse(opened[0].isFinishing());
    }

    @Test
    public void j29_myQrCodeDecodesToTheCodeTheServerGave() throws Exception {
        MainActivity main = loggedInMe();
        main.findViewById(R.id.person_fragment_qr_layout).performClick();
        Activity qr = follow(main);
        assertEquals("本地微信用户", text(qr, R.id.qr_name));
        ViewGroup box = qr.findViewById(R.id.qr_layout);
        // The QR image is the last child of the QR box and is drawn through a
        // RoundedBitmapDrawable.
        Bitmap bitmap = ((RoundedBitmapDrawable) ((ImageView) box.getChildAt(box.getChildCount() - 1)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Reads ARGB pixels row by row (stride w) for ZXing's RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The code must decode to the server's user page for the session's aid.
        assertEquals(server.baseUrl() + "page/user/" + UserSession.getAid(),
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    @Test
    public void j30_scanAsksForTheCameraAndShowsTheCodesText() throws Exception {
        MainActivity main = openMe();
        main.findViewById(R.id.person_fragment_scan_layout).performClick();
        // Refusing the camera permission shows a dialog whose button opens the app's system
        // settings page.
        answerPermission(main, Manifest.permission.CAMERA, false);
        assertEquals("请在权限管理中打开相机权限", text(latestDialog().findViewById(R.id.dialog_layout_tv_content)));
        latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.person_fragment_scan_layout).performClick();
        // Granting the permission on the second tap opens CaptureActivity.
        answerPermission(main, Manifest.permission.CAMERA, true);
        CaptureActivity capture = (CaptureActivity) follow(main);
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // Surface callbacks are invoked by hand so the capture screen's surface-created hook runs
        // and the camera starts.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        // Reads the camera that CameraManager opened from its private field, to feed it a preview
        // frame.
        Camera camera = (Camera) field(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        String content = "https://newlife.example/scan/1001";
        // A frame the size of the camera's preview size, carrying a QR code of the text.
        shadowOf(camera).invokePreviewCallback(frame(content, size.width, size.height));
        waitUntil("the decoded text", () -> text(capture, R.id.capture_result).equals(content));
    }

    // ---------------------------------------------------------------- helpers

    private static int id(String name) {
        // Looks up a view id by its resource name in the app's package; getIdentifier returns 0
        // for an unknown name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String text(View v) {
        // Works for EditText fields too, since EditText extends TextView.
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** Chooses the item in the wheel dialog the field opens, then 确定. */
    private static void wheel(Activity a, int field, String item) {
        a.findViewById(field).performClick();
        Dialog dialog = latestDialog();
        // The wheel's rows are the children of its first child; every row whose text matches is
        // tapped, then 确定 confirms.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.select_dia_whellview)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i)).equals(item))
                rows.getChildAt(i).performClick();
        dialog.findViewById(R.id.select_dia_sure).performClick();
        // Confirms the chosen item reached the field.
        assertEquals(item, text(a, field));
    }

    private static int rows(RecyclerView list) {
        // Idles the main looper for 20 ms so posted work and replies already delivered are applied
        // before counting; no adapter counts as 0 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so the holder for the position exists; a position that is not laid out gives
        // a null holder here.
        rows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The URL Glide was last asked to show in the view. */
    private static String shownUrl(ImageView view) {
        // An untagged view gives "", so startsWith checks stay false until an image request is
        // set; otherwise the tag's private "model" field is read by reflection.
        return view.getTag() == null ? "" : String.valueOf(field(view.getTag(), "model"));
    }


    /** Answers the app's runtime request for the permission as the system's permission screen does. */
    private static void answerPermission(Activity a, String permission, boolean grant) {
        // Extra-name prefix the platform's permission request Intent uses for the permission names
        // and the grant results.
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        // Lets the app start its permission request before the queue is read.
        settle();
        // Drains started-for-result Intents until one names the permission; others in front of it
        // are discarded.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            String[] names = asked.intent.getStringArrayExtra(extra + "NAMES");
            if (names != null && Arrays.asList(names).contains(permission)) {
                // Granting also sets the permission on the shadow application, so later checks by
                // the app see it granted.
                if (grant)
                    shadowOf(a.getApplication()).grantPermissions(permission);
                shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(extra + "NAMES", names)
                        .putExtra(extra + "RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
                return;
            }
        }
        // No request for the permission was queued.
        fail("the app did not ask for " + permission);
    }

    /** A landscape NV21 preview frame (Y plane, then neutral colour) showing a QR code of the text. */
    private static byte[] frame(String content, int width, int height) throws Exception {
        // Encodes the text as a width by height QR matrix, so one matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size Y plane and a half-size interleaved chroma plane: 640×480 needs
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the Y plane is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
        return nv21;
    }

    private static UserInfoActivity openUserInfo(MainActivity main, String nickname) {
        main.findViewById(R.id.person_fragment_user_layout).performClick();
        UserInfoActivity info = (UserInfoActivity) follow(main);
        // Waits for the profile's nickname field to be filled from the server before any field is
        // changed.
        waitUntil("the profile", () -> text(info, R.id.userinfo_layout_nikename_et).equals(nickname));
        return info;
    }

    private MainActivity loggedInMe() {
        // Logs in before opening so the Me tab loads the logged-in summary.
        login(PHONE);
        MainActivity main = openMe();
        waitUntil("the summary", () -> text(main, R.id.person_fragment_name).equals("本地微信用户"));
        return main;
    }

    private static void pullDown(MainActivity main) {
        ((TwinklingRefreshLayout) main.findViewById(R.id.person_fragment_refresh_layout)).startRefresh();
    }

    /** The Intent of the screen the activity started last, which must be of the given class. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Pops the next started Intent; if nothing was started this fails with a null pointer.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity openMe() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_person).performClick();
        // The version view exists only once the Me fragment is inflated.
        waitUntil("the Me tab", () -> main.findViewById(R.id.person_fragment_version) != null);
        return main;
    }

    /** An unpaid order made as the confirm-order screen makes it (ApiService.createTrade). */
    private static String createOrder(Activity a, String courseId) {
        // Makes the order the way the confirm-order screen does, with an empty string as the
        // fourth argument, and returns the order id from the reply.
        ConfirmOrderInfo order = reply(c -> ApiService.createTrade(a, UserSession.getAid(), courseId, "", c, ConfirmOrderInfo.class));
        return order.getOrderId();
    }

    /** Makes an ApiService call with a converter that keeps the reply, and waits for it. */
    @SuppressWarnings("unchecked")
    private static <T> T reply(Consumer<Converter> call) {
        // An array cell, since the anonymous Converter cannot assign a local.
        Object[] body = new Object[1];
        call.accept(new Converter() {
            @Override
            public <B> B convert(B reply) {
                // Keeps the converted reply for the caller; the value returned to ApiService is
                // null.
                body[0] = reply;
                return null;
            }
        });
        // Waits until a non-null reply has been stored, then casts it to the caller's type.
        waitUntil("the reply", () -> body[0] != null);
        return (T) body[0];
    }
}
