/*
 * Starts the splash screen with a launcher intent and checks where it leads: to the guide on a
 * first run, to no screen when back is pressed during the splash, and to the main screen with a
 * visible HomeFragment once a sign-in is stored. Each case runs the main looper 1.5 seconds ahead
 * so that work the splash delays can run before the checks.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrivio.marketing.ui.activity.guide.GuideActivity;
import com.obrivio.marketing.ui.activity.guide.SplashActivity;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends ScreenTestBase {

    /**
     * Builds the MAIN/LAUNCHER intent a home screen sends, aimed explicitly at SplashActivity.
     */
    private static Intent launcher(android.content.Context context) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity.class);
    }

    @Test
    public void firstRunShowsTheGuide() {
        open(SplashActivity.class, launcher(app));
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        follow(GuideActivity.class);
    }

    @Test
    public void backDuringTheSplashOpensNoScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher(app)).setup();
        splash.get().onBackPressed();
        // The splash is destroyed before the looper runs on, so the 1.5 s idle below checks that
        // nothing starts after back and teardown.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedLoginOpensTheHomeTab() {
        signIn();
        open(SplashActivity.class, launcher(app));
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        MainActivity main = follow(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeFragment && f.isVisible()));
        // the home tab shows the latest messages of the user's accounts from the server
        waitForText(main, "您的户号100000001");
    }
}
