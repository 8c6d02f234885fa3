/*
 * Robolectric tests for phone login, WeChat login, logging out and verifying the account's phone,
 * each started from the Me tab of MainActivity. Every test runs against the stub server and reads
 * the SMS codes it has issued. Each test then checks the toasts, dialogs, UserSession and SpUtils
 * values the app leaves behind. The failure tests point ApiService.BASE_URL at a closed port, or
 * at a local HttpServer that returns an HTML page. The log-out test adds a finish listener to the
 * private static RequestQueue of RequestHelper to capture the URLs of the tabs' reloads, and
 * removes it in a finally block.
 */
package com.pelvivan.newlife;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.RequestHelper;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.tools.SpUtils;
import com.pelvivan.newlife.ui.person.BindPhoneNumActivity;
import com.pelvivan.newlife.ui.person.MyPhoneNumActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 phone login, J5 WeChat login, J6 log out, J24 verify my phone: each from the Me tab of the main screen. */
public class LoginJobsTest extends JobTestBase {
    /**
     * An 11-digit phone that the Me tab shows masked as 138****0001: the first 3 digits, 4 stars,
     * then the last 4.
     */
    private static final String PHONE = "13800000001";

    // ------------------------------------------------------------------ the jobs

    @Test
    public void j4_phoneLoginFromMeTab_newAccountAuthorisesWeChat() {
        MainActivity main = meTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_fragment_user_unlogin_layout).getVisibility());
        // While logged out, the phone row opens LoginActivity; once logged in, it opens
        // MyPhoneNumActivity (j24).
        LoginActivity login = openFromRow(main, R.id.person_fragment_phone_layout, LoginActivity.class);

        // Checked mistake: 10 digits keep "send code" and the code box off.
        type(login, R.id.login_phone_et, "1380000000");
        // With 10 digits, both the send-code button and the code box stay disabled.
        assertFalse(login.findViewById(R.id.login_send_code).isEnabled());
        assertFalse(login.findViewById(R.id.login_code_et).isEnabled());

        type(login, R.id.login_phone_et, PHONE);
        assertTrue(login.findViewById(R.id.login_code_et).isEnabled());
        // sendCode waits for a new code at the stub and then for the app's reply, so the "sent"
        // toast is already there when it returns.
        String code = sendCode(login, R.id.login_send_code, PHONE);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The send-code button turns into a countdown once the code is sent.
        waitUntil("the countdown", () -> text(login, R.id.login_send_code).matches("重新获取\\(\\d+秒\\)"));

        // Checked mistake: a wrong code gives the server's message and no session.
        type(login, R.id.login_code_et, wrong(code));
        // wrong() always gives a 6-digit code that differs from the real one, so the refusal comes
        // from the server and not from a length check.
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());

        type(login, R.id.login_code_et, code);
        login.findViewById(R.id.login_btn).performClick();
        // A new account gets a dialog whose confirm button reads 确认授权. Confirming it binds WeChat
        // and completes the login.
        Dialog auth = waitForDialog("确认授权");
        assertEquals("授权后可使用微信登录账号", text(auth, R.id.dialog_layout_tv_content));
        auth.findViewById(R.id.dialog_layout_btn).performClick();
        waitUntil("the binding", UserSession::isLoggedIn);

        assertTrue(login.isFinishing());
        // After binding, the session holds a non-empty aid, and the unionId of the stub's WeChat
        // identity.
        assertFalse(UserSession.getAid().isEmpty());
        assertEquals("standin-uid-0001", UserSession.getUnionId());
        assertEquals(PHONE, SpUtils.getString2("phone", ""));
        // The Me tab refreshes on its own after login; the masked number is the sign that it did.
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_number).equals("138****0001"));
        assertEquals("本地微信用户", text(main, R.id.person_fragment_name));
        assertEquals(View.GONE, main.findViewById(R.id.person_fragment_user_unlogin_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_fragment_loginout).getVisibility());
    }

    @Test
    public void j5_weChatLoginOfNewIdentityBindsPhone() {
        MainActivity main = meTab();
        LoginActivity login = openFromRow(main, R.id.person_fragment_user_layout, LoginActivity.class);
        login.findViewById(R.id.login_weixin_btn).performClick();
        // peekNextStartedActivity leaves the Intent in place, so follow can still take it on the
        // next line.
        waitUntil("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        BindPhoneNumActivity bind = (BindPhoneNumActivity) follow(login);
        assertEquals("绑定手机号", text(bind, R.id.toolbar_title));

        // Checked mistake: 10 digits keep "get code" off.
        type(bind, R.id.myphonenum_account, "1380000000");
        // On the bind screen, too, 10 digits keep the code button disabled.
        assertFalse(bind.findViewById(R.id.get_code).isEnabled());

        type(bind, R.id.myphonenum_account, PHONE);
        // Checked mistake: with the server out of reach the code request fails and the screen stays.
        failing(() -> bind.findViewById(R.id.get_code).performClick());
        // The failed code request left the bind screen open.
        assertFalse(bind.isFinishing());
        String code = sendCode(bind, R.id.get_code, PHONE);
        // The bind screen's countdown shows only the seconds, for example "60秒".
        waitUntil("the countdown", () -> text(bind, R.id.get_code).matches("\\d+秒"));
        // The phone edited back to 11 digits re-enables the button: a second request restarts the
        // countdown at 60, which then drops one a second.
        waitUntil("two ticks", () -> seconds(bind) <= 58);
        // Dropping to 10 digits and back to 11 re-enables the code button during a running
        // countdown.
        type(bind, R.id.myphonenum_account, "1380000000");
        type(bind, R.id.myphonenum_account, PHONE);
        assertTrue(bind.findViewById(R.id.get_code).isEnabled());
        long start = System.currentTimeMillis();
        // Clears the toast from the first request, so that sendCode's second wait needs a fresh
        // reply.
        ShadowToast.reset();
        code = sendCode(bind, R.id.get_code, PHONE);
        long until = System.currentTimeMillis() + 3000;
        waitUntil("three seconds", () -> System.currentTimeMillis() > until);
        int left = seconds(bind);
        // Elapsed seconds are rounded up. For example, 3200 ms gives (3200 + 999) / 1000 = 4, and
        // at least 60 - 4 - 1 = 55 seconds must be left; the extra second allows for a tick
        // landing just before the read.
        long elapsed = (System.currentTimeMillis() - start + 999) / 1000;
        assertTrue(left + " seconds left after " + elapsed, left >= 60 - elapsed - 1);
        type(bind, R.id.myphonenum_pwd, code);
        bind.findViewById(R.id.myphonenum_submit).performClick();
        waitUntil("the binding", UserSession::isLoggedIn);

        // The toast and both finished screens show that the bind screen and the login screen under
        // it closed together.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertTrue(login.isFinishing());
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_number).equals("138****0001"));
        assertEquals("本地微信用户", text(main, R.id.person_fragment_name));
    }

    @Test
    public void j6_logOutFromMeTab_cancelKeepsSession() throws Exception {
        login(PHONE);
        MainActivity main = main();
        // Visits Course and Knowledge so that both tabs have loaded before the Me tab, and their
        // reloads on log out can be seen.
        main.findViewById(R.id.tab_course).performClick();
        main.findViewById(R.id.tab_knowledge).performClick();
        main.findViewById(R.id.tab_person).performClick();
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_number).equals("138****0001"));
        // Kept so the test can show that cancelling the dialog leaves the same session.
        String aid = UserSession.getAid();

        main.findViewById(R.id.person_fragment_loginout).performClick();
        Dialog ask = latestDialog();
        assertEquals("是否退出当前账号", text(ask, R.id.dialog_layout_tv_content));
        ask.findViewById(R.id.dialog_layout_btn_cancel).performClick();
        settle(); // also lets the tabs' first loads finish before the reloads are recorded
        assertFalse(ask.isShowing());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(aid, UserSession.getAid());
        assertEquals("138****0001", text(main, R.id.person_fragment_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_fragment_loginout).getVisibility());

        // Recording starts only after settle, so only requests that finish after the log out are
        // captured.
        List<String> reloads = recordRequests();
        try {
            main.findViewById(R.id.person_fragment_loginout).performClick();
            // The confirm button clears the session at once, so the checks below need no wait.
            latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
            assertFalse(UserSession.isLoggedIn());
            assertEquals("", UserSession.getAid());
            assertEquals("", UserSession.getUnionId());
            assertEquals(View.VISIBLE, main.findViewById(R.id.person_fragment_user_unlogin_layout).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.person_fragment_loginout).getVisibility());
            assertEquals("", text(main, R.id.person_fragment_number));
            // Home, Course and Knowledge reload as a logged-out user.
            List<String> tabs = Arrays.asList("homepage", "course/category", "knowledge/category");
            // paths strips the leading slash, so each reload's path is compared with "homepage",
            // "course/category" and "knowledge/category".
            waitUntil("the tabs' reloads", () -> paths(reloads).containsAll(tabs));
            // Each reload of those three tabs must send an empty aid parameter. A URL with no aid
            // parameter gives null and fails this check.
            for (String url : snapshot(reloads))
                if (tabs.contains(Uri.parse(url).getPath().substring(1)))
                    assertEquals(url, "", Uri.parse(url).getQueryParameter("aid"));
        } finally {
            // Removes the listener from the shared static queue, so it does not keep recording
            // after this test.
            stopRecording();
        }
        // A personal row now asks for a login.
        main.findViewById(R.id.person_fragment_tutorial_layout).performClick();
        // Logged out, a personal row such as the tutorial row starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j24_verifyMyPhoneSetsTheAccountsPhone() {
        login(PHONE);
        MainActivity main = meTab();
        waitUntil("the Me tab", () -> text(main, R.id.person_fragment_number).equals("138****0001"));
        MyPhoneNumActivity verify = openFromRow(main, R.id.person_fragment_phone_layout, MyPhoneNumActivity.class);
        assertEquals("手机验证", text(verify, R.id.toolbar_title));
        // The form opens pre-filled with the account's current phone.
        assertEquals(PHONE, text(verify, R.id.myphonenum_account));

        String newPhone = "13900000002";
        type(verify, R.id.myphonenum_account, newPhone);
        String code = sendCode(verify, R.id.get_code, newPhone);
        // Checked mistake: a code shorter than 6.
        type(verify, R.id.myphonenum_pwd, code.substring(0, 5));
        // Five digits are refused on the screen itself, with no request, so the toast is checked
        // at once.
        verify.findViewById(R.id.myphonenum_submit).performClick();
        assertEquals("请输六位验证码", ShadowToast.getTextOfLatestToast());

        type(verify, R.id.myphonenum_pwd, code);
        verify.findViewById(R.id.myphonenum_submit).performClick();
        waitUntil("the server's answer", () -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success closes the verify screen.
        assertTrue(verify.isFinishing());

        // The account now has the new phone: the Me tab shows it on a pull down, and the form offers it.
        ((TwinklingRefreshLayout) main.findViewById(R.id.person_fragment_refresh_layout)).startRefresh();
        // After a pull down the Me tab shows the new phone, 13900000002 masked as 139****0002.
        waitUntil("the refreshed Me tab", () -> text(main, R.id.person_fragment_number).equals("139****0002"));
        MyPhoneNumActivity again = openFromRow(main, R.id.person_fragment_phone_layout, MyPhoneNumActivity.class);
        // A second visit to the form is pre-filled with the new phone, read back from the account.
        assertEquals(newPhone, text(again, R.id.myphonenum_account));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** An existing account logs in at once (no WeChat step) and gets the progress the server holds for it. */
    @Test
    public void existingPhoneAccountLogsInAtOnceAndSyncsProgress() {
        // The first login creates the account and binds WeChat, so the second login below meets an
        // existing account.
        login(PHONE);
        String aid = UserSession.getAid();
        String progress = "{\"101_1001\":\"15000\"}";
        // Saves progress under the aid key. Launching the main screen as a logged-in user sends it
        // to the server.
        SpUtils.putString(aid, progress);
        main(); // the start uploads the saved progress of a logged-in user
        settle();
        // Logs out and empties the local copy, so the progress that comes back after the next
        // login can only come from the server.
        UserSession.clearLoginInfo();
        SpUtils.putString(aid, "");

        LoginActivity login = openFromRow(meTab(), R.id.person_fragment_order_layout, LoginActivity.class);
        type(login, R.id.login_phone_et, PHONE);
        String code = sendCode(login, R.id.login_send_code, PHONE);
        type(login, R.id.login_code_et, code);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("login", UserSession::isLoggedIn);
        // Fails only if a dialog with a confirm button is showing; the login screen's own state is
        // not part of this check.
        assertFalse("no WeChat step", latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_layout_btn) != null);
        assertTrue(login.isFinishing());
        assertEquals(aid, UserSession.getAid());
        waitUntil("the synced progress", () -> progress.equals(SpUtils.getString2(aid, "")));
    }

    /** The one WeChat identity: once bound it logs straight in; a second new phone is refused it and stays logged out. */
    @Test
    public void weChatIdentityBoundOnceLogsInDirectlyAndIsRefusedToAnotherPhone() {
        // Binds the one WeChat identity to PHONE's account, then logs out.
        login(PHONE);
        String aid = UserSession.getAid();
        UserSession.clearLoginInfo();

        LoginActivity wechat = openFromRow(meTab(), R.id.person_fragment_consult_layout, LoginActivity.class);
        wechat.findViewById(R.id.login_weixin_btn).performClick();
        // The WeChat button now logs in directly, into PHONE's account and without a bind screen
        // (checked by the null next Intent below).
        waitUntil("WeChat login", UserSession::isLoggedIn);
        assertEquals(aid, UserSession.getAid());
        assertTrue(wechat.isFinishing());
        assertNull(shadowOf(wechat).getNextStartedActivity());
        UserSession.clearLoginInfo();

        LoginActivity other = openFromRow(meTab(), R.id.person_fragment_record_layout, LoginActivity.class);
        String phone = "13700000003";
        type(other, R.id.login_phone_et, phone);
        type(other, R.id.login_code_et, sendCode(other, R.id.login_send_code, phone));
        other.findViewById(R.id.login_btn).performClick();
        // A second new phone gets the same dialog, but confirming it is refused, because the
        // identity is already bound to PHONE.
        waitForDialog("确认授权").findViewById(R.id.dialog_layout_btn).performClick();
        waitUntil("the refusal", () -> "该微信已绑定其他手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        // The refusal leaves no unionId behind, and the login screen stays open.
        assertEquals("", UserSession.getUnionId());
        assertFalse(other.isFinishing());
    }

    /** Editing the phone after a code was typed clears the code and switches login off; the clear icon resets the form. */
    @Test
    public void editingOrClearingThePhoneResetsTheLoginForm() {
        LoginActivity login = openFromRow(meTab(), R.id.person_fragment_phone_layout, LoginActivity.class);
        type(login, R.id.login_phone_et, PHONE);
        // With a valid phone and a 6-digit code, the login button is on.
        type(login, R.id.login_code_et, "123456");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        // Going back to 10 digits clears the typed code and turns the login button off.
        type(login, R.id.login_phone_et, "1380000000");
        assertEquals("", text(login, R.id.login_code_et));
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        type(login, R.id.login_phone_et, PHONE);
        // The clear icon empties the phone, disables the code box and the send button, and
        // restores the button's original label.
        login.findViewById(R.id.login_phone_close_iv).performClick();
        assertEquals("", text(login, R.id.login_phone_et));
        assertFalse(login.findViewById(R.id.login_code_et).isEnabled());
        assertFalse(login.findViewById(R.id.login_send_code).isEnabled());
        assertEquals("发送验证码", text(login, R.id.login_send_code));
    }

    /** Verifying shows the server's refusal and keeps the form: a wrong code, and a phone that is another account's. */
    @Test
    public void verifyMyPhoneShowsTheServersRefusals() {
        String taken = "13700000003";
        LoginActivity first = openFromRow(meTab(), R.id.person_fragment_phone_layout, LoginActivity.class);
        type(first, R.id.login_phone_et, taken);   // creates the account, then the WeChat step is declined
        type(first, R.id.login_code_et, sendCode(first, R.id.login_send_code, taken));
        first.findViewById(R.id.login_btn).performClick();
        // Cancelling the dialog leaves the account created but no one logged in. The phone then
        // belongs to another account when PHONE tries to take it.
        waitForDialog("确认授权").findViewById(R.id.dialog_layout_btn_cancel).performClick();
        assertFalse(UserSession.isLoggedIn());

        login(PHONE);
        MainActivity main = meTab();
        MyPhoneNumActivity verify = openFromRow(main, R.id.person_fragment_phone_layout, MyPhoneNumActivity.class);
        String code = sendCode(verify, R.id.get_code, PHONE);
        // A wrong code is refused by the server, and the form stays open.
        type(verify, R.id.myphonenum_pwd, wrong(code));
        verify.findViewById(R.id.myphonenum_submit).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        type(verify, R.id.myphonenum_account, taken);
        // A valid code for a phone that belongs to another account is still refused.
        type(verify, R.id.myphonenum_pwd, sendCode(verify, R.id.get_code, taken));
        verify.findViewById(R.id.myphonenum_submit).performClick();
        waitUntil("the refusal", () -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        // The saved phone is still PHONE, so the refused verification changed nothing locally.
        assertEquals(PHONE, SpUtils.getString2("phone", ""));

        // With the server out of reach both requests fail and the form stays.
        failing(() -> verify.findViewById(R.id.get_code).performClick());
        // After the code request fails, the submit request fails as well, and the screen remains.
        failing(() -> verify.findViewById(R.id.myphonenum_submit).performClick());
        assertFalse(verify.isFinishing());
    }

    /** A code, login, WeChat or binding request that fails, or meets an error page, leaves the form as it was. */
    @Test
    public void failedLoginRequestsLeaveTheFormAsItWas() throws Exception {
        LoginActivity login = openFromRow(meTab(), R.id.person_fragment_phone_layout, LoginActivity.class);
        type(login, R.id.login_phone_et, PHONE);
        // Port 0 lets the system pick a free port. Every path answers 200 with an HTML body, so
        // the app gets a page that is not JSON.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        errorPage.createContext("/", ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        errorPage.start();
        // Points the app at the HTML server until serverDown below moves it to the closed port.
        ApiService.BASE_URL = "http://127.0.0.1:" + errorPage.getAddress().getPort() + "/";
        login.findViewById(R.id.login_send_code).performClick();
        settle();
        // Stopped only after settle has let the send-code request land.
        errorPage.stop(0);
        serverDown(true);
        login.findViewById(R.id.login_send_code).performClick();
        settle();
        // The label has not changed, so neither the HTML reply nor the failed request started a
        // countdown.
        assertEquals("发送验证码", text(login, R.id.login_send_code));
        type(login, R.id.login_code_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        login.findViewById(R.id.login_weixin_btn).performClick();
        settle();
        // After the send-code, login and WeChat requests failed against the closed port, the
        // latest toast is this no-network text.
        assertEquals("没有连接网络", ShadowToast.getTextOfLatestToast());

        serverDown(false);
        type(login, R.id.login_code_et, sendCode(login, R.id.login_send_code, PHONE));
        login.findViewById(R.id.login_btn).performClick();
        Dialog auth = waitForDialog("确认授权");
        // The server goes down between the dialog appearing and its confirm, so only the binding
        // request fails.
        serverDown(true);
        auth.findViewById(R.id.dialog_layout_btn).performClick();
        settle();
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
        // No screen was started and the login screen stayed open, so the form is as it was.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen of a user who has granted storage (so no permission screen is pending). */
    private static MainActivity main() {
        // The permission is granted before launch, so MainActivity finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return launch(MainActivity.class);
    }

    private MainActivity meTab() {
        MainActivity main = main();
        main.findViewById(R.id.tab_person).performClick();
        // Runs the tab tap on the main looper, so the Me tab's views exist before the caller looks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static <T extends Activity> T openFromRow(MainActivity main, int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // cast throws ClassCastException if the row started another screen, which fails the test
        // at the tap that caused it.
        return screen.cast(follow(main));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String sendCode(Activity a, int button, String phone) {
        // Compares against the code issued before the tap, so a repeat send to the same phone
        // waits for a new code and not the old one.
        String before = server.lastSmsCode(phone);
        a.findViewById(button).performClick();
        waitUntil("the SMS code", () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        String code = server.lastSmsCode(phone);
        // The reply counts as in when a toast is showing or the button has become unclickable or
        // disabled. A toast left from earlier passes at once, which is why j5 resets toasts first.
        waitUntil("the code reply", () -> ShadowToast.getTextOfLatestToast() != null || !a.findViewById(button).isClickable()
                || !a.findViewById(button).isEnabled());
        return code;
    }

    /** The seconds the code button counts down, or 99 when it shows no countdown. */
    private static int seconds(Activity a) {
        String s = text(a, R.id.get_code);
        // For example, "58秒" gives 58. Any other text gives 99, which is above 60, so a wait for
        // seconds at or below 58 stays false until the countdown shows.
        return s.matches("\\d+秒") ? Integer.parseInt(s.substring(0, s.length() - 1)) : 99;
    }

    private static String wrong(String code) {
        // If the real code is 000000, gives 111111; otherwise gives 000000. Either way the result
        // is 6 digits and wrong.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static Dialog waitForDialog(String button) {
        // Matches on the confirm button's text, so an earlier dialog with a different button is
        // not taken.
        waitUntil("the dialog " + button, () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dialog_layout_btn) != null
                && button.equals(text(latestDialog(), R.id.dialog_layout_btn)));
        return latestDialog();
    }

    /** Records the URLs of the requests that finish from now on, until stopRecording. */
    private List<String> recordRequests() throws Exception {
        // The caller holds on to this list while Volley keeps adding to it. Reads go through
        // snapshot, which takes the same lock.
        List<String> urls = new ArrayList<>();
        recorder = r -> {
            synchronized (urls) {
                urls.add(r.getUrl());
            }
        };
        queue().addRequestFinishedListener(recorder);
        return urls;
    }

    /**
     * Keeps the listener so that stopRecording removes the same instance that recordRequests
     * added.
     */
    private RequestQueue.RequestFinishedListener<Object> recorder;

    private void stopRecording() throws Exception {
        queue().removeRequestFinishedListener(recorder);
    }

    private static RequestQueue queue() throws Exception {
        // requestQueue is a private static field of RequestHelper, so it is read with a null
        // owner.
        Field f = RequestHelper.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        return (RequestQueue) f.get(null);
    }

    private static List<String> snapshot(List<String> urls) {
        synchronized (urls) {
            // Copies under the lock, so callers can loop over the copy while new URLs keep
            // arriving.
            return new ArrayList<>(urls);
        }
    }

    private static List<String> paths(List<String> urls) {
        List<String> paths = new ArrayList<>();
        for (String url : snapshot(urls))
            paths.add(Uri.parse(url).getPath().substring(1));
        return paths;
    }
}
