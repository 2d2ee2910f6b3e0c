/*
 * Tests the bind-account screen end to end. The account number's address is confirmed in a dialog,
 * a slider captcha in a popup gates the SMS code, and binding needs a matching number, address and
 * code while the user has fewer than three accounts. Reflection reaches into the captcha to find
 * the gap and into the screen's handler to clear its weak reference, so a test can pass the
 * captcha exactly or act as if the screen were gone. The server's smsCode lookup shows whether a
 * code went out.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.text;
import static com.obrivio.marketing.Steps.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.luozm.captcha.Captcha;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.activity.mine.MineAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Binding an account: tags, address check, slider captcha, SMS code, the bind limit. */
public class BindAccountTest extends ScreenTestBase {

    private static final String ADDRESS_3 = "北京市朝阳区安苑路20号院5号楼1单元1102";

    /**
     * Starts from the user's two accounts; startsWith lets a third bound account follow them.
     */
    private MineAccountActivity accounts() {
        MineAccountActivity list = open(MineAccountActivity.class);
        waitFor(() -> AccountsTest.rows(list).startsWith("100000001 默认;100000002;"));
        return list;
    }

    private BindAccountActivity openBind() {
        click(accounts().findViewById(R.id.ll_add_account));
        // The screen is started only after an asynchronous answer, so the test waits for the
        // started intent before following it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BindAccountActivity screen = follow(BindAccountActivity.class);
        // The default tag arrives asynchronously; waiting for it keeps later assertions from
        // racing that load.
        waitFor(() -> text(screen, R.id.tv_tag).equals("家"));
        return screen;
    }

    private void confirmAddress(BindAccountActivity screen, String code, String address) {
        type(screen, R.id.et_user_code, code);
        click(screen.findViewById(R.id.tv_address));
        // Tapping the address fetches the number's address and shows it in a confirmation dialog;
        // only confirming copies it into tv_address.
        waitFor(() -> Steps.dialog() != null && texts(Steps.dialog()).contains("请确认您的地址：" + address));
        Steps.clickText(Steps.dialog(), "确定");
        assertEquals(address, text(screen, R.id.tv_address));
    }

    /** Slides the piece to a share of the track, or (null) onto the gap the stand-in drew at random. */
    private static void slide(BindAccountActivity screen, Float at) throws Exception {
        Captcha captcha = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.captcha);
        if (at == null) {
            // puzzleView and gapFraction are private, so reflection reads where the gap was drawn
            // as a share of the track.
            Field puzzle = Captcha.class.getDeclaredField("puzzleView");
            puzzle.setAccessible(true);
            Object view = puzzle.get(captcha);
            Field gap = view.getClass().getDeclaredField("gapFraction");
            gap.setAccessible(true);
            at = gap.getFloat(view);
        }
        // The seek bar is the captcha's second child; its progress is a share of max, so 0.4 with
        // a max of 100 gives 40.
        SeekBar bar = (SeekBar) captcha.getChildAt(1);
        bar.setProgress(Math.round(at * bar.getMax()));
        // setProgress alone does not end the slide; calling onStopTrackingTouch makes the captcha
        // check the position as a user's release would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // One second of looper time lets the captcha's result and the delayed code request run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Passes the captcha; a second later the code goes out: returns it as the phone receives it. */
    private String requestCode(BindAccountActivity screen) throws Exception {
        click(screen.findViewById(R.id.tv_check_code));
        slide(screen, null);
        waitFor(() -> String.valueOf(toast()).startsWith("我们向您尾号为8000的手机"));
        // The code is read from the server's record for the demo mobile, which is what the phone
        // would receive.
        return server.smsCode(StubServer.DEMO_MOBILE);
    }

    @Test
    public void bindAnAccountThenTheLimitStopsTheNext() throws Exception {
        signIn();
        BindAccountActivity screen = openBind();
        confirmAddress(screen, "100000003", ADDRESS_3);
        click(screen.findViewById(R.id.rl_tag));
        Steps.pick(4);
        assertEquals("爷爷家", text(screen, R.id.tv_tag));
        type(screen, R.id.et_code, requestCode(screen));
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> Steps.dialog() != null && texts(Steps.dialog()).contains("户号绑定成功，是否继续绑定其他户号？"));
        Steps.clickText(Steps.dialog(), "继续绑定");
        // After continuing, every field is empty and the tag is back to its default, so the
        // concatenation is just the default tag.
        assertEquals("家", text(screen, R.id.et_user_code) + text(screen, R.id.tv_address) + text(screen, R.id.et_code)
                + text(screen, R.id.tv_tag));

        // a fourth account is refused: the user has the three the server allows
        confirmAddress(screen, "100000004", "北京市海淀区中关村南大街9号底商101");
        type(screen, R.id.et_code, "1234");
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "每个用户最多可绑定3个户号".equals(toast()));
        MineAccountActivity list = accounts();
        assertEquals("100000001 默认;100000002;100000003;", AccountsTest.rows(list));
        assertTrue(texts(list.getWindow().getDecorView()).contains("100000003\n爷爷家"));
        // Earlier started intents are cleared, so the null check below sees only what the add tap
        // starts.
        shadowOf(app).clearNextStartedActivities();
        click(list.findViewById(R.id.ll_add_account));
        waitFor(() -> "每个用户最多可绑定3个户号".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongOrMissingInputShowsItsMessageAndBindsNothing() throws Exception {
        signIn();
        BindAccountActivity screen = openBind();
        type(screen, R.id.et_user_code, "100000009");
        click(screen.findViewById(R.id.tv_address));
        waitFor(() -> "用户编号不存在".equals(toast()));
        click(screen.findViewById(R.id.tv_bind));
        assertEquals("请输入用户地址", toast());
        confirmAddress(screen, "100000003", ADDRESS_3);

        click(screen.findViewById(R.id.tv_check_code));
        // Sliding to the start of the track fails verification, and the failure means no code is
        // recorded.
        slide(screen, 0f);
        assertTrue(texts(shadowOf(app).getLatestPopupWindow().getContentView()).contains("验证失败"));
        assertNull(server.smsCode(StubServer.DEMO_MOBILE));

        String code = requestCode(screen);
        // Makes the code wrong by one character: a leading 1 becomes 2, and any other first digit
        // becomes 1.
        type(screen, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "验证码错误".equals(toast()));
        // The bind button is enabled again after a failed attempt, so the user can retry.
        assertTrue(screen.findViewById(R.id.tv_bind).isEnabled());
        // the number changed after its address was confirmed
        type(screen, R.id.et_user_code, "100000004");
        type(screen, R.id.et_code, code);
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "地址与用户编号不符".equals(toast()));
        // Neither failed attempt added an account to the list.
        assertEquals("100000001 默认;100000002;", AccountsTest.rows(accounts()));
    }

    @Test
    public void aCaptchaPassedAsTheScreenGoesSendsNoCode() throws Exception {
        signIn();
        BindAccountActivity screen = openBind();
        click(screen.findViewById(R.id.tv_check_code));
        // the screen is closed and collected within the second before the code would go out
        Field field = BindAccountActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Object handler = field.get(screen);
        Field reference = handler.getClass().getDeclaredField("weakReference");
        reference.setAccessible(true);
        ((WeakReference<?>) reference.get(handler)).clear();
        slide(screen, null);
        // With the screen gone, the delayed step sends nothing, so the server records no code.
        assertNull(server.smsCode(StubServer.DEMO_MOBILE));
    }
}
