/*
 * Tests the reservation flow. chooseAccount signs in, opens the lookup list, taps the first of its
 * two accounts and follows into ReserveConfirmActivity, whose date and time rows open pickers
 * filled from the server. One test books the first open day's second slot, then reopens with the
 * same intent and sees that slot marked full. The other checks that a slot already marked full
 * cannot be chosen.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.text;
import static com.obrivio.marketing.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.ui.activity.home.ReserveConfirmActivity;
import com.obrivio.marketing.ui.activity.home.ReserveLookupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReserveTest extends ScreenTestBase {

    private ReserveConfirmActivity screen;

    /** Opens the row's picker (once the dates are in) and returns the texts it offers. */
    private List<String> openPicker(int row) {
        waitFor(() -> {
            click(screen.findViewById(row));
            return Steps.picker() != null;
        });
        // The displayed values carry suffixes such as the full or non-reservation markers, and the
        // tests match on them.
        return Arrays.asList(Steps.picker().getDisplayedValues());
    }

    /** Picks the first day open for reservations and returns its time slots. */
    private List<String> pickFirstOpenDay() {
        List<String> dates = openPicker(R.id.rl_date);
        int day = 0;
        // Skips days that end in the non-reservation marker; the list must hold at least one open
        // day, or get runs past its end.
        while (dates.get(day).endsWith("（非预约日）")) {
            day++;
        }
        Steps.pick(day);
        assertEquals(dates.get(day), text(screen, R.id.tv_date));
        return openPicker(R.id.rl_time);
    }

    private Intent chooseAccount() {
        signIn();
        RecyclerView rows = open(ReserveLookupActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 2);
        click(rows.getChildAt(0));
        screen = follow(ReserveConfirmActivity.class);
        // Row 0 belongs to account 100000001.
        assertEquals("100000001", text(screen, R.id.tv_user_code));
        // The intent is returned so the same account's screen can be reopened later.
        return screen.getIntent();
    }

    @Test
    public void slotIsReservedAndNoLongerFree() {
        Intent account = chooseAccount();
        assertEquals("10:00~11:00", pickFirstOpenDay().get(1));
        Steps.pick(1);
        assertEquals("10:00~11:00", text(screen, R.id.tv_time));
        type(screen, R.id.et_contact_person, "张三");
        click(screen.findViewById(R.id.tv_confirm));
        waitFor(() -> "预约已提交".equals(toast()));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());

        // Reopening with the same intent loads the slots again, and the slot just booked now
        // carries the full marker.
        screen = open(ReserveConfirmActivity.class, account);
        assertEquals("10:00~11:00（预约已满）", pickFirstOpenDay().get(1));
    }

    @Test
    public void takenSlotCannotBeChosen() {
        chooseAccount();
        // the first open day's first slot is taken by another user
        assertEquals("09:00~10:00（预约已满）", pickFirstOpenDay().get(0));
        Steps.pick(0);
        // Picking a full slot leaves the time empty, so confirm is refused with the missing-time
        // toast.
        assertEquals("", text(screen, R.id.tv_time));
        click(screen.findViewById(R.id.tv_confirm));
        assertEquals("请选择预约时间", toast());
    }
}
