/*
 * Checks the message center's paging and the reminder settings against the stub server. pull
 * starts a load-more or refresh on the SmartRefreshLayout and waits for it to leave the idle
 * state, then to return to it. Each wait steps the main looper 200 ms so the layout's animations
 * and delayed callbacks run. Settings tests reopen MsgSetActivity until it shows the expected
 * switches, because a change reaches the server only after the click. Tests that stop the server
 * check that the list is kept and a failed switch is undone.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.ui.activity.home.MsgCenterActivity;
import com.obrivio.marketing.ui.activity.mine.MsgSetActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

public class MessagesTest extends ScreenTestBase {

    private static int rows(MsgCenterActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Pulls the list up (load more) or down (refresh); waits, the clock running, till it settles. */
    private static void pull(SmartRefreshLayout layout, boolean up) {
        // Asserting true makes sure the layout actually began a pull, so there is something to
        // wait for.
        assertTrue(up ? layout.autoLoadMore() : layout.autoRefresh());
        // Waiting for the busy state first keeps the idle wait from passing at once, before the
        // pull has begun.
        for (boolean resting : new boolean[]{false, true}) {
            waitFor(() -> {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return (layout.getState() == RefreshState.None) == resting;
            });
        }
    }

    @Test
    public void readingMessagesClearsTheHomeUnreadCount() {
        signIn();
        // Built through an ActivityController instead of open so the test can pause and resume the
        // home screen later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView unread = home.get().findViewById(R.id.tv_unread_num);
        waitFor(() -> unread.getVisibility() == View.VISIBLE && "4".equals(unread.getText().toString()));

        click(home.get().findViewById(R.id.ll_msg_center));
        MsgCenterActivity center = follow(MsgCenterActivity.class);
        waitFor(() -> rows(center) == 10);
        // Pausing and resuming the home screen after the center has loaded makes it show the
        // unread count as hidden.
        home.pause().resume();
        waitFor(() -> unread.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void pagesLoadUntilTheEndAndRefreshStartsOver() {
        signIn();
        MsgCenterActivity center = open(MsgCenterActivity.class);
        SmartRefreshLayout layout = center.findViewById(R.id.refresh_layout);
        // Pages hold 10 messages and the demo user has 24, so the list grows 10, 20, then 24.
        waitFor(() -> rows(center) == 10);
        pull(layout, true);
        assertEquals(20, rows(center));
        pull(layout, true);
        assertEquals(24, rows(center));
        // the page past the last one is empty: loading more ends there
        pull(layout, true);
        assertEquals(24, rows(center));
        // Past the last page autoLoadMore returns false; a refresh reloads only the first page and
        // makes load-more possible again.
        assertFalse(layout.autoLoadMore());
        pull(layout, false);
        assertEquals(10, rows(center));
        assertTrue(layout.autoLoadMore());
    }

    @Test
    public void aFailedPageStopsThePull() {
        signIn();
        MsgCenterActivity center = open(MsgCenterActivity.class);
        SmartRefreshLayout layout = center.findViewById(R.id.refresh_layout);
        waitFor(() -> rows(center) == 10);
        // the network is down: pulling down, then up, settles again with the message, the list kept
        server.stop();
        for (boolean up : new boolean[]{false, true}) {
            // Cleared for each direction so each pull must show its own failure toast.
            ShadowToast.reset();
            assertTrue(up ? layout.autoLoadMore() : layout.autoRefresh());
            waitFor(() -> {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return layout.getState() == RefreshState.None && "网络开小差了".equals(toast());
            });
        }
        assertEquals(10, rows(center));
    }

    /** The settings screen once loaded (the demo user's pay success switch is on). */
    private MsgSetActivity openSettings() {
        MsgSetActivity screen = open(MsgSetActivity.class);
        // The pay-success switch is on only once the demo user's settings have come from the
        // server.
        waitFor(() -> on(screen, R.id.tb_pay_success));
        return screen;
    }

    private static boolean on(MsgSetActivity screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void remindSettingsAreSavedAndReadBack() {
        signIn();
        MsgSetActivity settings = openSettings();
        click(settings.findViewById(R.id.tb_payment));
        // read back as saved once the server has taken the change (each switch sends the whole setting)
        waitFor(() -> {
            MsgSetActivity again = openSettings();
            return !on(again, R.id.tb_payment) && on(again, R.id.tb_other) && on(again, R.id.tb_year_bill);
        });
    }

    @Test
    public void aRefusedSwitchIsNotSentWithTheNext() {
        signIn();
        MsgSetActivity settings = openSettings();
        // the server is out: the switch goes back, and so does what the next change sends
        server.stop();
        click(settings.findViewById(R.id.tb_payment));
        waitFor(() -> "网络开小差了，请稍后再试".equals(toast()));
        // The failed change is undone: the payment switch is checked again.
        assertTrue(on(settings, R.id.tb_payment));
        // Restarting on the same port lets the app's configured server URL reach the new server.
        server = StubServer.start(server.getPort());
        click(settings.findViewById(R.id.tb_other));
        // The saved state must show payment still on and other off, so the refused payment change
        // was not carried into the next request.
        waitFor(() -> {
            MsgSetActivity again = openSettings();
            return on(again, R.id.tb_payment) && !on(again, R.id.tb_other);
        });
    }
}
