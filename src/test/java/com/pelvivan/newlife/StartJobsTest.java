/*
 * Robolectric tests that drive the app's launch screens, tab bar, update check and download, and
 * forced logout through real activities against the stub server held in the inherited server
 * field. Together with inherited helpers such as launch, follow, login, settle, waitUntil and
 * latestDialog, each test advances the paused main looper with idleFor to fire the app's timers.
 * State carries between steps through SpUtils preferences, the granted permissions and the stub
 * server. The private helpers at the end seed that state and read back dialogs, fragments and
 * started intents.
 */
package com.pelvivan.newlife;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.download.DownActivity;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.ui.home.WarnActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1 start, J2 tabs, J3 update and J7 forced logout, run from the launcher or the main screen. */
public class StartJobsTest extends JobTestBase {
    /**
     * Fragment tags in tab-bar order, so an index here is the same position that assertShownTab
     * checks against the tab view ids.
     */
    private static final String[] TABS = {"homeFragment", "courseFragment", "knowledgeFragment", "personFragment"};

    // ---------------------------------------------------------------- J1 start

    @Test
    public void j1_firstLaunchShowsGuideThenHome_laterLaunchShowsSavedAd() throws Exception {
        // Granting storage up front keeps the permission request out of this flow;
        // j1_refusedStoragePermissionOffersTheSettings skips the grant to get that request.
        grantStorage();
        Activity welcome = launchApp();
        // Two seconds of looper time let the splash's delayed navigation run.
        idleFor(2);
        // No guide_show flag is saved yet, so the splash goes to the guide rather than to an ad or
        // straight to the main screen.
        GuidePageActivity guide = (GuidePageActivity) follow(welcome);
        assertTrue(welcome.isFinishing());
        ViewPager pager = guide.findViewById(R.id.guide_page_layout_viewpager);
        View start = guide.findViewById(R.id.guide_page_layout_btn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Passing false turns off smooth scrolling, so the page change, and with it the button's
        // visibility, takes effect at once.
        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals("the start button shows only on the last page", View.GONE, start.getVisibility());
        pager.setCurrentItem(3, false);
        start.performClick();
        MainActivity main = (MainActivity) follow(guide);
        assertTrue(guide.isFinishing());
        assertShownTab(main, 0);

        // Second run: an ad file now exists and is set to count down from 3 seconds.
        saveAd(adImage(), "3");
        welcome = launchApp();
        idleFor(2);
        AdActivity ad = (AdActivity) follow(welcome);
        TextView countdown = ad.findViewById(R.id.loading_tv_ad);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.loading_rl_ad).getVisibility());
        String first = countdown.getText().toString();
        // The 2 seconds idled on the splash may already cover one countdown tick, so the label can
        // start at 3 or at 2.
        assertTrue(first, first.matches("[23]s跳过"));
        idleFor(1);
        // One more second must take one off the count: for "3s跳过" the digit gives '3' - '1' = 2,
        // so the expected text is "2s跳过".
        assertEquals((first.charAt(0) - '1') + "s跳过", countdown.getText().toString());
        ad.findViewById(R.id.loading_tv_ll).performClick();
        main = (MainActivity) follow(ad);
        assertTrue(ad.isFinishing());
        // Skipping through loading_tv_ll opens the main screen without the OpenAd extra; tapping
        // the ad picture adds it, as the next test shows.
        assertNull(main.getIntent().getStringExtra("OpenAd"));
        assertShownTab(main, 0);
        // Idling past the rest of the countdown checks that the countdown does not start the main
        // screen a second time.
        idleFor(3);
        assertNull("a skipped ad opens the main screen once", shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void j1_adNeedsItsFile_tapAndCountdownBothOpenMain() throws Exception {
        // With the guide marked as seen, the splash only chooses between the ad and the main
        // screen.
        SpUtils.putBoolean("guide_show", false);
        // The saved path names a file that does not exist, and the splash then goes straight to
        // the main screen.
        saveAd(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png"), "2");
        Activity welcome = launchApp();
        idleFor(2);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        saveAd(adImage(), "2");
        welcome = launchApp();
        idleFor(2);
        Activity ad = follow(welcome);
        // A tap on the ad picture opens the main screen with OpenAd set and finishes the ad
        // screen.
        ad.findViewById(R.id.loading_rl_ad).performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("OpenAd", opened.getStringExtra("OpenAd"));
        assertTrue(ad.isFinishing());

        // Third run reuses the 2-second ad saved above; with no tap, 2 seconds of idling let the
        // countdown reach the end and open the main screen.
        welcome = launchApp();
        idleFor(2);
        ad = follow(welcome);
        idleFor(2);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void j1_leavingTheSplashOrTheAdOpensNothingLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent makes the splash start as it does from the home screen; setup runs
        // create, start and resume.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds is longer than the 2-second wait the splash needs, so any navigation still
        // pending after Back and destroy would show up here.
        idleFor(3);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        saveAd(adImage(), "2");
        // Built directly, the ad screen reads the 2-second ad just saved.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        idleFor(3);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    @Test
    public void j1_refusedStoragePermissionOffersTheSettings() {
        // Storage is not granted here, so the main screen asks for it.
        MainActivity main = launch(MainActivity.class);
        ShadowActivity.IntentForResult ask = firstPermissionRequest(main);
        // The refusal arrives as the result of the recorded request, which opens the settings
        // dialog.
        answerPermission(main, ask, PackageManager.PERMISSION_DENIED);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请在权限管理中打开存储权限", text(dialog.findViewById(R.id.dialog_layout_tv_content)));
        TextView settings = dialog.findViewById(R.id.dialog_layout_btn);
        assertEquals("进入设置", settings.getText().toString());
        settings.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings intent targets this app's own details page through a package: URI.
        assertEquals("package:com.pelvivan.newlife", opened.getDataString());
    }

    @Test
    public void j1_savedProgressIsUploadedOnStartWhenLoggedIn() {
        grantStorage();
        login("13800000081");
        String aid = UserSession.getAid();
        String progress = "{\"1011001\":\"15000\"}";
        // Progress is stored under the session's aid as the key, as a JSON object of one entry.
        SpUtils.putString(aid, progress);
        launch(MainActivity.class);
        // Settling lets the upload started by the main screen finish on the server.
        settle();
        // Another device: nothing saved locally; logging in brings the uploaded progress back.
        SpUtils.putString(aid, "");
        login("13800000081");
        // getString2 is the read the progress sync is checked with; the wait ends once the value
        // from the server matches the one uploaded.
        waitUntil("the synced progress", () -> progress.equals(SpUtils.getString2(aid, "")));
    }

    // ---------------------------------------------------------------- J2 tabs

    @Test
    public void j2_tabsSwitchAndBackReturnsHomeThenExitsOnDoubleBack() {
        grantStorage();
        MainActivity main = launch(MainActivity.class);
        assertShownTab(main, 0);
        // Ids for tab positions 1 to 3; home, position 0, is already shown.
        int[] tabs = {R.id.tab_course, R.id.tab_knowledge, R.id.tab_person};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertShownTab(main, i + 1);
        }
        // Back on a tab other than home first returns to home, with no toast and without
        // finishing.
        back(main);
        assertShownTab(main, 0);
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // On home, the first Back only shows the exit warning.
        back(main);
        assertEquals("再按一次后退键退出新乐堂", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2 seconds makes the next Back count as a new first press: a second toast rather
        // than an exit.
        idleFor(2);
        back(main);
        assertEquals("a Back after 2 s only warns again", 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A second Back with no time elapsed finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
        idleFor(2);
    }

    @Test
    public void j2_recreatedMainScreenShowsOneTab() {
        grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_person).performClick();
        assertShownTab(controller.get(), 3);
        // After recreation the main screen must show home only, with no restored fragment left
        // visible on top of it.
        assertShownTab(controller.recreate().get(), 0);
    }

    // ---------------------------------------------------------------- J3 update

    @Test
    public void j3_updateDialogShowsServerTextAndConfirmDownloadsTheFile() throws Exception {
        grantStorage();
        MainActivity main = launch(MainActivity.class);
        // null means any update dialog counts, since none has been seen yet.
        Dialog dialog = awaitUpdateDialog(null);
        assertEquals("软件更新", text(dialog.findViewById(R.id.dialog_update_layout_tv_title)));
        assertEquals("1.新增盆底进阶课程\n2.优化视频播放体验\n3.修复已知问题", text(dialog.findViewById(R.id.dialog_update_layout_tv_content)));
        // The second button is shown for an optional update and hidden for a forced one (see the
        // next test).
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_update_layout_btn_2).getVisibility());
        // Confirming closes the dialog and starts DownActivity with the APK URL from the server
        // reply.
        dialog.findViewById(R.id.dialog_update_layout_btn_1).performClick();
        assertFalse(dialog.isShowing());
        DownActivity down = (DownActivity) follow(main);
        assertEquals(server.baseUrl() + "download/newlife-1.0.4.apk", down.getIntent().getStringExtra("down_url"));
        TextView state = down.findViewById(R.id.down_layout_state);
        // The state label leaves the in-progress text once the download ends, whether it succeeded
        // or failed.
        waitUntil("the download", () -> !"下载中".equals(state.getText().toString()));
        assertEquals("下载完成", state.getText().toString());
        File file = new File(text(down.findViewById(R.id.down_layout_path)));
        assertEquals("newlife-1.0.4.apk", file.getName());
        // The stub server serves the APK from the classpath resource static/, so the saved file
        // must match it byte for byte.
        try (InputStream served = getClass().getClassLoader().getResourceAsStream("static/newlife-1.0.4.apk")) {
            assertArrayEquals(readAll(served), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void j3_versionCheckFieldsAndForcedOrNoUpdate() {
        grantStorage();
        // Brand, model and version are set so the version request's query can be checked; "A1 &
        // B+" must arrive encoded as A1%20%26%20B%2B (space, ampersand and plus escaped).
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("A1 & B+");
        ShadowBuild.setVersionRelease("9");
        launch(MainActivity.class);
        Dialog normal = awaitUpdateDialog(null);
        String sent = null;
        // Log lines tagged "url=" hold the request URLs; the loop keeps the last one for the
        // version endpoint, and the assertion fails if none matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url=")) {
            if (item.msg.contains("/version?")) {
                sent = item.msg;
            }
        }
        assertTrue(sent, sent.contains("deviceBrand=Acme") && sent.contains("systemModel=A1%20%26%20B%2B") && sent.contains("systemVersion=9")
                && sent.contains("currentVersion=1.0.3"));
        back(normal);
        assertFalse("Back closes an optional update", normal.isShowing());

        installedVersion("0.9.0");          // below the server's minimum: the update is forced
        launch(MainActivity.class);
        // Passing the first dialog makes the wait hold out for a new one.
        Dialog forced = awaitUpdateDialog(normal);
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_update_layout_btn_2).getVisibility());
        back(forced);
        assertTrue("Back is ignored on a forced update", forced.isShowing());

        // At the latest version the check offers nothing, so the count stays at the optional and
        // the forced dialog.
        installedVersion("1.0.4");
        launch(MainActivity.class);
        settle();
        assertEquals("no update offered to the latest version", 2, shownUpdateDialogs());
    }

    @Test
    public void j3_failedDownloadIsShown() {
        // The download screen is launched directly with a path the stub server has no file for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownActivity.class)
                .putExtra("down_url", server.baseUrl() + "download/missing.apk");
        DownActivity down = launch(DownActivity.class, intent);
        TextView state = down.findViewById(R.id.down_layout_state);
        waitUntil("the download", () -> !"下载中".equals(state.getText().toString()));
        assertEquals("下载失败", state.getText().toString());
        // A failed download leaves the path label empty.
        assertEquals("", text(down.findViewById(R.id.down_layout_path)));
    }

    // ---------------------------------------------------------------- J7 forced logout

    @Test
    public void j7_forgottenAccountOpensWarningOnceClearsSessionAndGoesHome() throws Exception {
        grantStorage();
        login("13800000087");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_person).performClick();
        // Idling commits the fragment transaction so the Me fragment can be looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment person = main.getFragmentManager().findFragmentByTag("personFragment");
        View loggedOut = person.getView().findViewById(R.id.person_fragment_user_unlogin_layout);
        // The logged-out layout hides once the Me page has loaded the account.
        waitUntil("the Me page", () -> loggedOut.getVisibility() == View.GONE);
        settle();
        // started empties the queue of started intents, so only warnings opened after this point
        // are counted below.
        started(WarnActivity.class);
        server.stop();                      // the server no longer knows the account
        // A fresh stub server holds none of the earlier login, so the next account requests are
        // refused; the assertion message calls these -100 replies.
        server = StubServer.start();
        ApiService.BASE_URL = server.baseUrl();

        ((TwinklingRefreshLayout) person.getView().findViewById(R.id.person_fragment_refresh_layout)).startRefresh();
        main.findViewById(R.id.tab_course).performClick();
        waitUntil("the session cleared", () -> !UserSession.isLoggedIn());
        settle();
        List<Intent> warnings = started(WarnActivity.class);
        assertEquals("one warning for several -100 replies", 1, warnings.size());
        assertEquals("", UserSession.getAid());
        // Logging off returns to home and shows the logged-out layout on Me.
        assertShownTab(main, 0);
        assertEquals("logoff reached the Me tab", View.VISIBLE, loggedOut.getVisibility());

        // The captured intent is launched by hand to check the warning screen itself.
        WarnActivity warn = launch(WarnActivity.class, warnings.get(0));
        assertEquals("请联系系统管理员", text(warn.findViewById(R.id.warn_tv)));
        back(warn);
        // Back is swallowed on the warning; only the go-home button leaves it, and the main screen
        // stays open.
        assertFalse("Back does nothing on the warning", warn.isFinishing());
        warn.findViewById(R.id.warn_go_home).performClick();
        assertTrue(warn.isFinishing());
        assertFalse(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every task that falls due, which
        // is how the splash delay, ad countdown and double-Back window are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void installedVersion(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the version name the package manager reports, which the next launched main
        // screen sends as currentVersion.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The tab the user sees: selected in the bar, its fragment shown and every other one hidden or absent. */
    private static void assertShownTab(MainActivity main, int position) {
        // Idling first commits any pending fragment transaction from a tab click or recreation.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < TABS.length; i++) {
            Fragment f = main.getFragmentManager().findFragmentByTag(TABS[i]);
            if (i == position) {
                assertTrue(TABS[i] + " shown", f != null && f.isAdded() && !f.isHidden());
            } else {
                assertTrue(TABS[i] + " hidden", f == null || f.isHidden());
            }
        }
        // Position 0 to 3 picks the tab view that must be selected; any other value throws an
        // out-of-bounds exception.
        assertTrue(main.findViewById(new int[]{R.id.tab_home, R.id.tab_course, R.id.tab_knowledge, R.id.tab_person}[position]).isSelected());
    }

    private static Dialog awaitUpdateDialog(Dialog previous) {
        // Only a showing dialog newer than previous that holds the update content view counts, so
        // the permission or settings dialogs never satisfy the wait.
        waitUntil("the update dialog", () -> latestDialog() != null && latestDialog() != previous && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dialog_update_layout_tv_content) != null);
        return latestDialog();
    }

    private static int shownUpdateDialogs() {
        int n = 0;
        // Counts every dialog ShadowDialog lists whose layout has the update content view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.dialog_update_layout_tv_content) != null ? 1 : 0;
        }
        return n;
    }

    private static File adImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "open_ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8 by 8 PNG, so the ad screen finds a file it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the (absent) ad download would have saved: the file, the show flag and the seconds. */
    private static void saveAd(File file, String seconds) {
        // Preference keys the splash and ad screens read: file path, show flag "1" and the
        // countdown length in seconds.
        SpUtils.putString("openAdName", file.getAbsolutePath());
        SpUtils.putString("openAdIsShow", "1");
        SpUtils.putString("openAdTime", seconds);
    }

    private static ShadowActivity.IntentForResult firstPermissionRequest(Activity activity) {
        // Waits until at least one request is queued, then drains every queued one and returns the
        // latest, which leaves the queue empty.
        waitUntil("the permission request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        List<ShadowActivity.IntentForResult> all = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            all.add(next);
        }
        return all.get(all.size() - 1);
    }

    private static void answerPermission(Activity activity, ShadowActivity.IntentForResult ask, int result) {
        // The extras use the platform's permission-result keys, so the delivered result reaches
        // the activity as a permission answer for the storage permission.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Intent> started(Class<?> type) {
        List<Intent> found = new ArrayList<>();
        Intent next;
        // Drains the application's whole queue of started activities; intents of other types are
        // dropped, not left behind.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                // Inserting at the front reverses the queue order, so the most recently started
                // match comes first.
                found.add(0, next);
            }
        }
        return found;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Fails at once if the classpath resource is missing.
        assertNotNull(in);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops when read returns -1 at end of stream, and also on a zero-length read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
