/*
 * Drives the identity screens in Robolectric against the stub server after signIn. It covers
 * binding and replacing the mobile with the SMS code the server exposes through smsCode, and the
 * phone-number and ID checks that must refuse a tap before any request is made. It also covers
 * real-name verification and the two title-only screens. Each test types into fields with
 * Steps.type, clicks, then waits for a toast or a stored preference. The view and refused helpers
 * turn a button's state and a local refusal into single assertions, and a successful bind ends
 * with storedLoginStillWorks, which relies on the freshly saved secret_key.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.obrivio.marketing.ui.activity.login.ReplaceMobileActivity;
import com.obrivio.marketing.ui.activity.mine.AboutUsActivity;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.activity.mine.BindMobileActivity;
import com.obrivio.marketing.ui.activity.mine.CheckFaceActivity;
import com.obrivio.marketing.ui.activity.mine.MineAccountActivity;
import com.obrivio.marketing.ui.activity.mine.VerifiedActivity;
import com.obrivio.marketing.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Binding and replacing the mobile, the phone-number check, real-name verification, face check and about. */
public class IdentityTest extends ScreenTestBase {

    /** "text" of the view, and "off" when it is disabled. */
    private static String view(Activity screen, int id) {
        // Appending " off" folds the enabled state into the string, so one assertEquals checks
        // both label and state, e.g. "60s后重发 off" while the resend countdown runs.
        TextView view = screen.findViewById(id);
        return view.getText() + (view.isEnabled() ? "" : " off");
    }

    /** The stored keys are the server's new ones: a signed call with an encrypted answer works. */
    private void storedLoginStillWorks() {
        // The demo account number appears only if a request signed with the stored keys, and its
        // encrypted reply, still work after the bind made the server issue new keys.
        waitForText(open(MineAccountActivity.class), "100000001");
    }

    @Test
    public void bindMobileWithResendCountdown() {
        signIn();
        BindMobileActivity screen = open(BindMobileActivity.class);
        type(screen, R.id.et_mobile, "13700002222");
        click(screen.findViewById(R.id.tv_check_code));
        // The toast quotes the last four digits of the typed number, so matching 2222 shows the
        // code went to this number.
        waitFor(() -> String.valueOf(toast()).startsWith("我们向您尾号为2222的手机"));
        // One simulated second in, the button shows 60 seconds and is disabled; 60 more seconds of
        // main-looper time bring back its first label, enabled again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60s后重发 off", view(screen, R.id.tv_check_code));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", view(screen, R.id.tv_check_code));

        // Read before binding so the later assertNotEquals can show the bind replaced the stored
        // key.
        String secretKey = SpUtil.getSharedStringData(app, "secret_key");
        // smsCode returns the code the stub server issued for this number, so the bind sends the
        // right one.
        type(screen, R.id.et_code, server.smsCode("13700002222"));
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals("13700002222", SpUtil.getSharedStringData(app, "user_mobile"));
        assertEquals(1, SpUtil.getSharedIntData(app, "mobile_bind"));
        assertNotEquals(secretKey, SpUtil.getSharedStringData(app, "secret_key"));
        // The screen finishes itself after a delay; idling 2.5 seconds of main-looper time runs
        // that delayed step before isFinishing is checked.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        storedLoginStillWorks();
    }

    @Test
    public void replaceMobileNeedsTheRightCode() {
        signIn();
        ReplaceMobileActivity screen = open(ReplaceMobileActivity.class);
        type(screen, R.id.et_mobile, "13700001111");
        click(screen.findViewById(R.id.tv_check_code));
        waitFor(() -> String.valueOf(toast()).startsWith("我们向您尾号为1111的手机"));
        String code = server.smsCode("13700001111");
        // Only the first digit changes (to 2 if it was 1, else to 1), so the code keeps its length
        // and format and only the server can reject it; e.g. 483920 becomes 183920.
        type(screen, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "验证码错误".equals(toast()));
        // After the server's rejection the button shows its label with no " off", so the user can
        // retry with the right code.
        assertEquals("确认更换", view(screen, R.id.tv_bind));

        type(screen, R.id.et_code, code);
        click(screen.findViewById(R.id.tv_bind));
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals("13700001111", SpUtil.getSharedStringData(app, "user_mobile"));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        storedLoginStillWorks();
    }

    /** Taps the button: the screen answers with the message itself and sends nothing (no progress, no captcha). */
    static void refused(Activity screen, int button, String message) {
        // Both recorders are cleared so that toast() and getLatestDialog see only what this click
        // produced; a toast left from an earlier step would otherwise decide the check.
        ShadowToast.reset();
        ShadowDialog.reset();
        click(screen.findViewById(button));
        assertEquals(message, toast());
        // A null latest dialog is how the helper tells that the refusal happened before any
        // progress or captcha dialog opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void malformedPhoneNumbersAreRefusedBeforeAnyCodeIsSent() {
        signIn();
        BindMobileActivity bind = open(BindMobileActivity.class);
        ReplaceMobileActivity replace = open(ReplaceMobileActivity.class);
        BindAccountActivity account = open(BindAccountActivity.class);
        // The account screen is used only once its tag shows 家, i.e. after its data has loaded, so
        // the clicks below do not race that load.
        waitFor(() -> view(account, R.id.tv_tag).equals("家"));
        for (Activity screen : new Activity[]{bind, replace, account}) {
            // Per screen: an empty number first, then an 11-digit number starting with 2, which
            // fails the format check. The code 1234 is filled in so the bind button is refused for
            // the number and not for a missing code. The account screen is not tried with its bind
            // button.
            type(screen, R.id.et_mobile, "");
            refused(screen, R.id.tv_check_code, "请输入手机号码");
            type(screen, R.id.et_mobile, "23800138000");
            refused(screen, R.id.tv_check_code, "请输入正确的手机号码");
            if (screen != account) {
                type(screen, R.id.et_code, "1234");
                refused(screen, R.id.tv_bind, "请输入正确的手机号码");
            }
        }
        // binding an account: the code goes only to the login number
        type(account, R.id.et_mobile, "13900139000");
        // A well-formed number that is not the signed-in one is refused only on the account
        // screen, where the code may go to the login number alone.
        refused(account, R.id.tv_check_code, "输入手机号码与登录手机号码不一致");
        // No popup window was opened by any of the refusals above.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void verifyRealName() {
        signIn();
        VerifiedActivity screen = open(VerifiedActivity.class);
        type(screen, R.id.et_real_name, "张三");
        // No mobile is typed because the screen fills in the login number; only name and ID are
        // entered before tapping next.
        type(screen, R.id.et_id_card, "11010519491231002X"); // the login mobile is filled in
        click(screen.findViewById(R.id.tv_next));
        waitFor(() -> "认证成功".equals(toast()));
        assertEquals(1, SpUtil.getSharedIntData(app, "real_name_authc"));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localChecksRunInOrderThenTheServerJudges() {
        signIn();
        VerifiedActivity screen = open(VerifiedActivity.class);
        // Each row is mobile, name, ID and the expected toast. Rows add one valid field at a time,
        // so each shows the next check failing in order. Row three shows a name of one space
        // counts as missing. Row five's ID has birth month 13, so it is refused locally. Row six
        // has a valid ID but another mobile.
        String[][] cases = {
                {"", "", "", "请输入手机号码"},
                {"1380013800", "", "", "请输入正确的手机号码"},
                {StubServer.DEMO_MOBILE, " ", "", "请输入真实姓名"},
                {StubServer.DEMO_MOBILE, "张三", "", "请输入身份证号"},
                {StubServer.DEMO_MOBILE, "张三", "110105194913310021", "请输入正确的身份证号"},
                {"13900139000", "张三", "110105194912310021", "输入手机号码与登录手机号码不一致"},
        };
        for (String[] c : cases) {
            type(screen, R.id.et_mobile, c[0]);
            type(screen, R.id.et_real_name, c[1]);
            type(screen, R.id.et_id_card, c[2]);
            refused(screen, R.id.tv_next, c[3]);
        }
        // well formed but its check digit is wrong: only the server can tell
        type(screen, R.id.et_mobile, StubServer.DEMO_MOBILE);
        // Name and ID still hold row six's values; only the mobile was reset, so this request
        // reaches the server.
        click(screen.findViewById(R.id.tv_next));
        waitFor(() -> "信息不匹配".equals(toast()));
        // After the server refuses, the button is enabled again, the real-name flag stays 0 and
        // the screen stays open for another try.
        assertTrue(screen.findViewById(R.id.tv_next).isEnabled());
        assertEquals(0, SpUtil.getSharedIntData(app, "real_name_authc"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void faceCheckAndAboutShowTheirTitleAndGoBack() {
        // Neither screen needs sign-in. The expected texts list the whole decor view, so they also
        // show that the title, plus the app name on the about screen, is the only text there.
        Activity face = open(CheckFaceActivity.class);
        Activity about = open(AboutUsActivity.class);
        assertEquals("人脸识别\n", texts(face.getWindow().getDecorView()));
        assertEquals("关于我们\n掌上水务\n", texts(about.getWindow().getDecorView()));
        click(face.findViewById(R.id.iv_left_back));
        click(about.findViewById(R.id.iv_left_back));
        assertTrue(face.isFinishing() && about.isFinishing());
    }
}
