/*
 * Tests the mine tab: mine() signs in, opens the main screen and clicks the fourth bottom-bar
 * child, and each test waits for profile text before acting. The avatar and WeChat tests enter
 * third-party flows directly. They hand a picture to the picture selector's static listener and an
 * authorization response to WXEntryActivity, then check the stored preference and the server's
 * copy. To show a value came back from the server, a test clears the preference and switches tabs
 * away and back so the profile loads again.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.view.BottomBar;
import com.obrivio.marketing.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The mine tab: profile, avatar, WeChat binding and its entries. */
public class MineTabTest extends ScreenTestBase {

    private MainActivity mine() {
        signIn();
        MainActivity main = open(MainActivity.class);
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(3));
        return main;
    }

    @Test
    public void mineTabShowsTheProfileAndOpensItsEntries() {
        MainActivity main = mine();
        waitForText(main, "水务用户");
        waitForText(main, "138****8000");
        assertEquals("已绑定", text(main, R.id.tv_is_mobile));
        assertEquals("未绑定", text(main, R.id.tv_is_wechat));
        assertEquals("未认证", text(main, R.id.tv_is_real_name));
        // WebActivity is opened with type 2 for the agreement and 1 for about; the other entries
        // carry no type, read as 0.
        Object[][] entries = {{R.id.ll_real_name, "VerifiedActivity"}, {R.id.ll_account, "MineAccountActivity"},
                {R.id.ll_live_authc, "CheckFaceActivity"},
                {R.id.ll_bind_mobile, "ReplaceMobileActivity"}, {R.id.ll_msg_set, "MsgSetActivity"},
                {R.id.ll_pact, "WebActivity", 2}, {R.id.ll_about_us, "WebActivity", 1}};
        for (Object[] entry : entries) {
            click(main.findViewById((Integer) entry[0]));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertTrue(intent.getComponent().getClassName().endsWith("." + entry[1]));
            assertEquals(entry.length > 2 ? entry[2] : 0, intent.getIntExtra("type", 0));
        }
    }

    @Test
    public void profileFallsBackToTheStoredOneWhenTheServerFails() {
        // Preferences are seeded and the server stopped before the tab opens. The failed profile
        // request then leaves the stored nick name and real-name flag on screen, while the masked
        // phone still shows.
        SpUtil.setSharedStringData(app, "nick_name", "老用户");
        SpUtil.setSharedIntData(app, "real_name_authc", 1);
        server.stop();
        MainActivity main = mine();
        waitFor(() -> "网络开小差了".equals(toast()));
        waitForText(main, "老用户");
        assertEquals("138****8000", text(main, R.id.tv_user_phone));
        assertEquals("已认证", text(main, R.id.tv_is_real_name));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        MainActivity main = mine();
        waitForText(main, "水务用户");
        // Cleared so that a listener present after the menu tap can only be one this screen
        // registered.
        PictureSelectionConfig.listener = null;
        click(main.findViewById(R.id.iv_person));
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the gallery option; idle then runs the queued work that opens the picker
        // and registers its listener.
        menu.performItemClick(null, 1, 1); // 相册
        idle();
        // the gallery hands back the cropped picture to the listener the screen registered
        File picture = new File(app.getCacheDir(), "head.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        LocalMedia media = new LocalMedia();
        // The media is marked as cropped with its cut path set to the written file, which is the
        // picture the screen uploads.
        media.setCut(true);
        media.setCutPath(picture.getAbsolutePath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        waitFor(() -> "头像更新成功".equals(toast()));
        String url = SpUtil.getSharedStringData(app, "headimg_url");
        // The saved URL must lie under the server's files/head/ path, and downloading it must
        // return the written bytes unchanged.
        assertTrue(url, url.startsWith(app.getString(R.string.server_url) + "files/head/"));
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), response.body().bytes());
        }
        // the profile the server gives from now on carries it
        SpUtil.setSharedStringData(app, "headimg_url", "");
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(0));
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(3));
        waitFor(() -> url.equals(SpUtil.getSharedStringData(app, "headimg_url")));
    }

    private static ListView findList(View view) {
        // Depth-first search of the view tree for the first ListView; returns null when the tree
        // has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void wechatBindsWithTheCodeWeChatAnswers() {
        MainActivity main = mine();
        waitForText(main, "水务用户");
        click(main.findViewById(R.id.ll_bind_wechat));
        // Without the WeChat app installed the bind entry only toasts, so the response is
        // delivered below by opening WXEntryActivity directly.
        assertEquals("您尚未安装微信客户端，请安装后再使用此功能", toast());
        // Kept to show that binding stored a new secret_key.
        String oldKey = SpUtil.getSharedStringData(app, "secret_key");

        // WeChat answers the sign-in request through WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-5";
        resp.state = "wechat_obrivio";
        Bundle extras = new Bundle();
        // toBundle writes the response's code and state into the extras that the entry activity
        // reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // Besides the serialized response, the intent carries the content, SDK version and package
        // of the WeChat app and the auth command type.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        open(WXEntryActivity.class, intent);
        waitFor(() -> "已绑定".equals(text(main, R.id.tv_is_wechat)));
        assertTrue(!oldKey.equals(SpUtil.getSharedStringData(app, "secret_key")));
        // the next profile, read with the new key, says so too
        SpUtil.setSharedIntData(app, "wechat_bind", 0);
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(0));
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(3));
        waitFor(() -> SpUtil.getSharedIntData(app, "wechat_bind") == 1);
        click(main.findViewById(R.id.ll_bind_wechat));
        assertEquals("已绑定微信", toast());
    }
}
