package com.pelvivan.newlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.app.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every job test shares: the server replacement in-process on 127.0.0.1 with the app's base-URL
 * setting pointed at it, a clean EventBus, and ways to wait for replies on the main looper, follow the
 * screens the app starts and log in as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    private static final List<Activity> opened = new ArrayList<>();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps static state between tests: drop the subscribers of earlier tests' screens.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = StubServer.start();
        ApiService.BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        settle(); // Volley's queue outlives the test: let replies in flight land now, not in the next test
        server.stop();
        // The SMS countdowns' Timers are never cancelled by the app; their ticks would land in the next test.
        for (Activity activity : opened) {
            for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == Timer.class) {
                        try {
                            field.setAccessible(true);
                            Timer timer = (Timer) field.get(activity);
                            if (timer != null) {
                                timer.cancel();
                            }
                        } catch (IllegalAccessException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        }
        opened.clear();
    }

    /** Idles the main looper until the condition holds; replies arrive from Volley's threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the app at a port of this machine where nothing listens (its requests fail as with no network), or back. */
    protected void serverDown(boolean down) {
        ApiService.BASE_URL = down ? "http://127.0.0.1:1/" : server.baseUrl();
    }

    /** Runs the steps with the server out of reach and waits for their requests' failure toast. */
    protected void failing(Runnable steps) {
        serverDown(true);
        ShadowToast.reset();
        steps.run();
        waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        serverDown(false);
    }

    /** Lets pending requests finish for a moment when a test checks that nothing happens. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the given screen started last, with the Intent it used. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field: the server replacement keeps its records to itself. */
    protected static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in through LoginActivity with an SMS code, confirming the WeChat step a new account takes. */
    protected void login(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        String earlier = server.lastSmsCode(phone);
        login.findViewById(R.id.login_send_code).performClick();
        waitUntil("the SMS code", () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(earlier));
        ((EditText) login.findViewById(R.id.login_code_et)).setText(server.lastSmsCode(phone));
        Dialog before = latestDialog();
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("login", () -> UserSession.isLoggedIn()
                || (latestDialog() != before && latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dialog_layout_btn) != null));
        if (!UserSession.isLoggedIn()) {
            latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
            waitUntil("WeChat binding", UserSession::isLoggedIn);
        }
    }
}
