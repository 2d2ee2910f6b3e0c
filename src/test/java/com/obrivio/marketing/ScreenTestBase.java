package com.obrivio.marketing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obrivio.marketing.appconfig.AppManager;
import com.obrivio.marketing.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared set-up of the screen tests: a freshly seeded server stand-in on the address of R.string.server_url, a clean
 * store and event bus, and the steps a user takes (open a screen, follow it to the next one, wait for the answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        // SpUtil, EventBus and AppManager keep static state, which outlives the Application of the last test; so does
        // PictureSelector's double-click guard, which would take a first tap for a second one of the last test's.
        reset(SpUtil.class, "sp", null);
        reset(EventBus.class, "defaultInstance", null);
        reset(DoubleUtils.class, "lastClickTime", 0L);
        Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((java.util.Stack<?>) stack.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores the demo user's sign-in as the sign-in screens do. */
    protected void signIn() {
        SpUtil.setSharedStringData(app, "first_install", "1");
        SpUtil.setSharedStringData(app, "is_force_login_apk_1.2.7", "1");
        SpUtil.setSharedStringData(app, "user_token", StubServer.DEMO_TOKEN);
        SpUtil.setSharedStringData(app, "secret_key", StubServer.DEMO_SECRET_KEY);
        SpUtil.setSharedStringData(app, "md5_salt", StubServer.DEMO_MD5_SALT);
        SpUtil.setSharedStringData(app, "user_mobile", StubServer.DEMO_MOBILE);
        SpUtil.setSharedIntData(app, "mobile_bind", 1);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the last one started, as the system would; fails if it isn't of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return open(screen, intent);
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen shows the text (in any visible TextView). */
    protected static void waitForText(Activity activity, String text) {
        try {
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen; toast: " + toast() + "; screen:\n"
                    + texts(activity.getWindow().getDecorView()));
        }
    }

    /** The texts of the visible TextViews under root, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
