/*
 * Drives the app from screen to screen through the intent each one starts. settle lets delayed
 * work run, print dumps what is visible, and the next started intent is built into a new activity.
 * The walk stops after six screens, when no activity is started, or when the intent names no
 * component.
 */
package com.obrivio.marketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.obrivio.marketing.ui.activity.guide.GuideActivity;
import com.obrivio.marketing.ui.activity.guide.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README), not a test: starts the server stand-in, then the launcher activity under the
 * manifest's Application, and prints each screen it reaches with its visible texts. The guide is swiped through and
 * entered as a user does. With -Dstart.login=demo the demo user's sign-in is stored first, so the app opens on the
 * main screen.
 */
public class AppStart extends ScreenTestBase {

    @Test
    public void start() {
        // Any other value, or none, starts the app signed out.
        if ("demo".equals(System.getProperty("start.login"))) {
            signIn();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // setup() runs the full start-up lifecycle, so the splash's delayed step is already queued
        // when settle runs.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        for (int step = 0; step < 6 && screen != null; step++) {
            settle();
            print(screen);
            if (screen instanceof GuideActivity) {
                ViewPager pager = screen.findViewById(R.id.vp_guide);
                // Pages 1 to count-1 are visited in turn, so a guide of three pages prints "page
                // 2" and "page 3" before the entry tap.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    idle();
                    System.out.println("   (swiped to guide page " + (page + 1) + ")");
                }
                click(screen.findViewById(R.id.iv_entry_app));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component would go to another app, so it is only printed and the
            // walk ends.
            if (next != null && next.getComponent() == null) {
                System.out.println("== handed to the system: " + next);
                next = null;
            }
            screen = next == null ? null : startScreen(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startScreen(Intent intent) {
        try {
            // The class comes from the intent's component; a missing class stops the run with an
            // IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets delayed steps (the splash wait) and the server's answers arrive. */
    private static void settle() {
        // 20 rounds of 100 ms of looper time and 50 ms of real sleep advance the clock about 2 s
        // and give background threads about 1 s of wall time to post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(indent(texts(screen.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            System.out.print(indent(texts(dialog.getWindow().getDecorView())));
        }
        // Only the latest dialog and popup are checked, so an older one still showing is not
        // printed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            System.out.print(indent(texts(popup.getContentView())));
        }
        if (toast() != null) {
            System.out.println("== toast: " + toast());
        }
    }

    private static String indent(String text) {
        // (?m)^ matches at each line start and puts three spaces in front of every line; in Java's
        // multiline mode it does not match after a final newline, so no stray indent is added at
        // the end.
        return text.replaceAll("(?m)^", "   ");
    }
}
