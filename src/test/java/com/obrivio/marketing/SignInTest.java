/*
 * Covers app start, the agreement dialog, both sign-in paths and logout. The helpers read what a
 * WebActivity loaded by fetching its last URL, find a view by its exact text, and type into a
 * field one character at a time so its formatting runs on each keystroke. The WeChat test installs
 * a package signed with the certificate the SDK expects and replays the auth response into
 * WXEntryActivity. The phone tests take the SMS code from the server and step the main looper
 * through the resend countdown. The logout test runs twice, the second time with a token the
 * server has forgotten.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivio.marketing.appconfig.MyApplication;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.ui.activity.login.MobileLoginActivity;
import com.obrivio.marketing.ui.activity.login.WechatLoginActivity;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.view.AgreementDialog;
import com.obrivio.marketing.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Start, the agreement, sign-in by WeChat or by phone and SMS code, and logout, against the server stand-in. */
public class SignInTest extends ScreenTestBase {

    /** The title a WebActivity shows and the page its WebView loads, fetched from the server. */
    private static String page(WebActivity web) throws Exception {
        // Robolectric records the URL the WebView was asked to load without loading it, so the
        // page is fetched here directly from the server.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // Joins the title and the page body with a newline, which the callers' patterns expect
            // right after the title.
            return ((TextView) web.findViewById(R.id.tv_title_name)).getText() + "\n"
                    + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View findText(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text in the TextView still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first and returns the first match in child order, or null when nothing
        // matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types key by key, as the phone field formats itself while typed. */
    private static void typeKeys(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // append runs the field's text watcher once per character, unlike a single setText of
            // the whole string.
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void startSetsUpThePushOfTheDevicesBrand() {
        // brand as the device reports it -> push token made at start: JPush, MiPush or (Huawei's own) none
        String[][] cases = {{"Xiaomi", "xiao_mi_push_token"}, {"HUAWEI", null}, {"samsung", "j_push_token"}};
        for (String[] brand : cases) {
            // Both keys are removed before each onCreate, so a token left by the previous brand
            // cannot pass for this brand's token.
            SpUtil.removeSharedStringData(app, "j_push_token");
            SpUtil.removeSharedStringData(app, "xiao_mi_push_token");
            ShadowBuild.setBrand(brand[0]);
            ((MyApplication) app).onCreate();
            for (String key : new String[]{"j_push_token", "xiao_mi_push_token"}) {
                // For example, with Xiaomi the check requires xiao_mi_push_token to be 32
                // characters long and j_push_token not to be; with HUAWEI neither key may be.
                assertEquals(brand[0] + " " + key, key.equals(brand[1]), SpUtil.getSharedStringData(app, key).length() == 32);
            }
        }
    }

    @Test
    public void agreementDialogShowsTheAgreementAndAgreeingIsRemembered() throws Exception {
        WechatLoginActivity login = open(WechatLoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a fresh store the sign-in screen shows the agreement dialog first; the other tests
        // set read_agreement to 1 to skip it.
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        click(dialog.findViewById(R.id.tv_agreement));
        // (?s) lets . match across the newlines of the fetched page.
        assertTrue(page(follow(WebActivity.class)).matches("(?s)用户协议\n.*<h3>用户协议与隐私政策</h3>.*"));
        // (about us, opened from the mine tab, is a page of the server too)
        WebActivity about = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("type", 1));
        assertTrue(page(about).matches("(?s)关于我们\n.*<h3>关于我们</h3>.*96116.*"));

        click(dialog.findViewById(R.id.tv_agree));
        assertFalse(dialog.isShowing());
        // agreeing ticks the box: the WeChat button goes on to WeChat (not installed here)
        click(login.findViewById(R.id.ll_login_wechat));
        // The not-installed toast shows that the box is now ticked; with the box unticked the
        // button gives the read-agreement toast instead, as the WeChat test shows.
        assertEquals("您尚未安装微信客户端，请安装后再使用此功能", toast());
        // remembered: the next sign-in screen asks no more
        open(WechatLoginActivity.class);
        // No new dialog was created, so the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wechatSignInOpensTheMainScreen() throws Exception {
        // Marks the agreement as read, so no dialog covers the screen.
        SpUtil.setSharedIntData(app, "read_agreement", 1);
        // WeChat is installed: the SDK finds it by its signing certificate
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is signed with the SDK's own expected certificate value, so the SDK's
        // installed-app check accepts it.
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        WechatLoginActivity login = open(WechatLoginActivity.class);
        // The Robolectric device must not be taken for an emulator here.
        assertFalse(login.isEmulator());
        click(login.findViewById(R.id.ll_login_wechat));
        // The box is not ticked yet, so the first tap is refused.
        assertEquals("请阅读协议，并勾选同意", toast());
        click(login.findViewById(R.id.iv_check));
        click(login.findViewById(R.id.ll_login_wechat));
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Rebuilds the request from the launch intent's extras so its scope and state can be read.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // the user allows it: WeChat answers the app's WXEntryActivity as the SDK reads it
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code-1";
        // The response echoes the request's state.
        resp.state = req.state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The extras copy the fields of a message from the WeChat app; the checksum extra is the
        // value that the SDK call returns for the same content, SDK version and package.
        open(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm")));
        // Sign-in completes only after the server answers, so the test waits for MainActivity to
        // be queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        follow(MainActivity.class);
        // The sign-in screen closes once MainActivity starts.
        assertTrue(login.isFinishing());
        // a new WeChat user without a phone; the stored token, key and salt work for the home tab's
        // signed, encrypted user info, which marks the new user
        assertEquals(0, SpUtil.getSharedIntData(app, "mobile_bind"));
        // Polled, because the home tab's user info arrives from the server asynchronously.
        waitFor(() -> SpUtil.getSharedIntData(app, "new_user") == 1);
    }

    @Test
    public void phoneSignInWithTheSmsCodeOpensTheMainScreen() {
        SpUtil.setSharedIntData(app, "read_agreement", 1);
        click(open(WechatLoginActivity.class).findViewById(R.id.tv_login_mobile));
        MobileLoginActivity login = follow(MobileLoginActivity.class);
        EditText mobile = login.findViewById(R.id.et_mobile);
        typeKeys(mobile, StubServer.DEMO_MOBILE);
        // Typed key by key, the field groups the eleven digits as 3, 4 and 4.
        assertEquals("138 0013 8000", mobile.getText().toString());
        TextView send = login.findViewById(R.id.tv_send_check_code);
        click(send);
        waitFor(() -> toast() != null);
        // The toast names the last four digits of the number.
        assertEquals("我们向您尾号为8000的手机发送了一条验证码短信，请注意查收", toast());
        // After the first second, the button shows the countdown and stays disabled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60s后重发", send.getText().toString());
        assertFalse(send.isEnabled());
        // After 65 more seconds the countdown has run out, and the button is back to its first
        // text and enabled.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // The code is read from the server's record for this number.
        typeKeys(login.findViewById(R.id.et_check_code), server.smsCode(StubServer.DEMO_MOBILE));
        // Ticks the agreement box, which submit needs before it is enabled.
        click(login.findViewById(R.id.iv_check));
        TextView submit = login.findViewById(R.id.tv_mobile_login);
        assertTrue(submit.isEnabled());
        // a number pasted or filled in whole, without the spaces, is taken as well
        mobile.setText(StubServer.DEMO_MOBILE);
        assertTrue(submit.isEnabled());
        // a real device (its serial reads unknown from Android 8 on) is not reported as an emulator
        assertFalse(login.isEmulator());
        click(submit);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = follow(MainActivity.class);
        assertTrue(login.isFinishing());
        // The stored token is the new session's token, not the demo one.
        assertFalse(StubServer.DEMO_TOKEN.equals(SpUtil.getSharedStringData(app, "user_token")));
        // the new session's key decrypts the home tab's messages
        waitForText(main, "您的户号100000001");
    }

    @Test
    public void phoneSignInRefusesMissingOrWrongInput() {
        MobileLoginActivity login = open(MobileLoginActivity.class);
        EditText mobile = login.findViewById(R.id.et_mobile);
        TextView send = login.findViewById(R.id.tv_send_check_code);
        TextView submit = login.findViewById(R.id.tv_mobile_login);

        click(send);
        // The checks run in order: empty number, then number format, then the four-digit code.
        assertEquals("请输入手机号", toast());
        typeKeys(mobile, "2380013800");
        click(send);
        assertEquals("请输入正确的手机号码", toast());
        click(login.findViewById(R.id.iv_check));
        click(submit);
        assertEquals("请输入4位验证码", toast());

        // Clears the field first, so the new digits do not append to the refused number.
        mobile.setText("");
        typeKeys(mobile, StubServer.DEMO_MOBILE);
        click(send);
        waitFor(() -> String.valueOf(toast()).startsWith("我们向您尾号为8000"));
        // Picks a code that always differs from the one the server sent.
        String wrong = server.smsCode(StubServer.DEMO_MOBILE).equals("0000") ? "1111" : "0000";
        typeKeys(login.findViewById(R.id.et_check_code), wrong);
        click(submit);
        waitFor(() -> "验证码错误".equals(toast()));
        // After the refused code, no screen has started and no token is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", SpUtil.getSharedStringData(app, "user_token"));
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToSignIn() {
        // the second time the server no longer knows the token and answers 2000: the app signs out all the same
        for (String answer : new String[]{"退出成功", "登录已失效,请重新登录"}) {
            signIn();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            // Child 3 of the bottom bar opens the tab that holds tv_logout.
            click(((ViewGroup) main.findViewById(R.id.ll_bottom_bar)).getChildAt(3));
            click(main.findViewById(R.id.tv_logout));
            // Consumes every activity started so far, so the next one queued is the result of the
            // logout.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens started before the logout
            }
            // Confirms the logout dialog through its 确定 button.
            click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(WechatLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(ShadowToast.showedToast(answer));
            assertTrue(main.isFinishing());
            assertEquals("", SpUtil.getSharedStringData(app, "user_token"));
            assertEquals("", SpUtil.getSharedStringData(app, "secret_key"));
            assertEquals(0, SpUtil.getSharedIntData(app, "mobile_bind"));
            // Destroys the main screen, so the second round starts with a new one.
            controller.destroy();
        }
    }
}
