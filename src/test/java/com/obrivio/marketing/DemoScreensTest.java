/*
 * Checks two demo screens. In the RxHttp demo, the GET button produces one request with its query
 * and the POST button produces none. The image selector demo shows a photo returned by the camera
 * and then opens the picker's gallery. Each test first looks the activity up in the package
 * manager, which throws if the manifest does not declare it.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrivio.marketing.demo.RxHttpActivity;
import com.obrivio.marketing.demo.SelectImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import rxhttp.RxHttpPlugins;

public class DemoScreensTest extends ScreenTestBase {

    @Test
    public void rxHttpDemoGetsAndPostDoesNothing() throws Exception {
        app.getPackageManager().getActivityInfo(new ComponentName(app, RxHttpActivity.class), 0); // declared
        List<String> sent = new CopyOnWriteArrayList<>();
        // the demo's fixed outside host resolves to this machine: nothing leaves it
        OkHttpClient local = new OkHttpClient.Builder().dns(host -> List.of(InetAddress.getLoopbackAddress())).build();
        // setOnParamAssembly sees each request's parameters before sending, so the list records
        // the URL each button produced.
        RxHttpPlugins.init(local).setOnParamAssembly(param -> {
            sent.add(param.buildRequest().url().toString());
            return param;
        });
        RxHttpActivity demo = open(RxHttpActivity.class);
        click(demo.findViewById(R.id.btn_post));
        click(demo.findViewById(R.id.btn_get));
        waitFor(() -> !sent.isEmpty());
        // POST was tapped first, yet the list holds only the GET request.
        assertEquals(List.of("https://www.baidu.com/?code=value"), sent);
    }

    @Test
    public void selectImageDemoShowsThePhotoTaken() throws Exception {
        app.getPackageManager().getActivityInfo(new ComponentName(app, SelectImageActivity.class), 0); // declared
        Steps.allowCamera(app);
        SelectImageActivity demo = open(SelectImageActivity.class);
        ShadowActivity shadow = shadowOf(demo);

        click(demo.findViewById(R.id.btn_camera));
        // The camera tap starts PictureSelector's capture activity for a result, and the test
        // answers that result itself.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertTrue(camera.intent.getComponent().getClassName().endsWith("CameraEmptyActivity"));
        LocalMedia photo = Steps.media(".png");
        // A real 40 by 30 PNG is written at the media's path, so the demo has a decodable file to
        // show.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(photo))));
        waitFor(() -> ((ImageView) demo.findViewById(R.id.iv_photo)).getDrawable() != null); // shown

        Steps.aSecondLater();
        click(demo.findViewById(R.id.btn_select));
        // The select button opens the picker's WeChat-style gallery for a result.
        assertTrue(shadow.getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("WeChatStyleActivity"));
    }
}
