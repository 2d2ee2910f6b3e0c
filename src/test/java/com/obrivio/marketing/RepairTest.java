/*
 * Drives the repair-report screen end to end through the shared screen-test steps. Each test signs
 * in, allows the camera and opens RepairServiceActivity, then picks rows, types fields, attaches
 * media through the picture selector and submits. The first test checks that the server stores
 * every field and both files and that the screen closes. The second clears the selector's weak
 * hold on its callback target before media comes back. The third walks the validation toasts in
 * the order the screen checks them.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.obrivio.marketing.ui.activity.home.RepairServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RepairTest extends ScreenTestBase {

    private RepairServiceActivity screen;

    private void openRepair() {
        signIn();
        Steps.allowCamera(app);
        screen = open(RepairServiceActivity.class);
    }

    /** Opens the row's picker (once the dictionary is in) and takes the item at index. */
    private void choose(int row, int index) {
        // The click is retried on every pass of waitFor, because the row shows no picker until its
        // options have loaded; clicking once too early would leave the test waiting forever.
        waitFor(() -> {
            click(screen.findViewById(row));
            return Steps.picker() != null;
        });
        Steps.pick(index);
    }

    private String submit() {
        click(screen.findViewById(R.id.tv_repair));
        // Returns the latest toast, which is the screen's validation message when a required field
        // is still empty.
        return toast();
    }

    @Test
    public void repairIsReportedWithPhotoAndVideo() throws Exception {
        openRepair();
        choose(R.id.rl_content, 1);
        choose(R.id.rl_area, 3);
        type(screen, R.id.et_street, "中关村街道");
        type(screen, R.id.et_address, "中关村南大街9号");
        type(screen, R.id.et_meter_code, "SB21030401");
        type(screen, R.id.et_mobile, "13800138000");
        type(screen, R.id.et_desc, "水表接口漏水");

        // a photo from the gallery: the add slot, then "相册" in the sheet
        RecyclerView photos = screen.findViewById(R.id.recycler_view);
        waitFor(() -> photos.getChildCount() > 0);
        click(photos.getChildAt(0).findViewById(R.id.iv_picture));
        // performItemClick is called with a null view; position 1 selects the second entry of the
        // sheet's list.
        Steps.find(Steps.dialog(), ListView.class, null).performItemClick(null, 1, 1);
        Steps.handBack(Steps.media(".jpg"));
        // a video recorded with the camera
        click(screen.findViewById(R.id.iv_video));
        Steps.handBack(Steps.media(".mp4"));

        click(screen.findViewById(R.id.tv_repair));
        waitFor(() -> "上报成功".equals(toast()));
        // Index 0 is this test's report, because every test starts with a new server holding no
        // repairs, as fieldChecks confirms.
        Map<String, String> stored = server.repairs().get(0);
        assertEquals("水表漏水 海淀区 中关村南大街9号 SB21030401 水表接口漏水", String.join(" ", stored.get("content"),
                stored.get("area"), stored.get("address"), stored.get("meterCode"), stored.get("desc")));
        String[] files = stored.get("files").split(",");
        // The files come back video first, although the photo was attached first, so the order is
        // part of what is checked.
        assertTrue(files.length == 2 && files[0].endsWith(".mp4") && files[1].endsWith(".jpg"));
        // Advances the main looper by 2.5 s, so work the screen posts with a delay after the
        // success toast has run before isFinishing is read.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    /** The system collects the screen while the camera or album is open (the picker holds it weakly). */
    private static void screenCollected() throws Exception {
        // Reads the listener that PictureSelectionConfig keeps in a static field and clears its
        // weakReference, with the same effect as the system collecting the screen it points to.
        Object callback = PictureSelectionConfig.listener;
        Field held = callback.getClass().getDeclaredField("weakReference");
        held.setAccessible(true);
        ((WeakReference<?>) held.get(callback)).clear();
    }

    @Test
    public void mediaReturnedToACollectedScreenIsDropped() throws Exception {
        openRepair();
        RecyclerView photos = screen.findViewById(R.id.recycler_view);
        waitFor(() -> photos.getChildCount() > 0);
        click(photos.getChildAt(0).findViewById(R.id.iv_picture));
        Steps.find(Steps.dialog(), ListView.class, null).performItemClick(null, 1, 1);
        // The hold is cleared after the gallery is chosen but before the picture is handed back,
        // so the result finds no screen to deliver to.
        screenCollected();
        Steps.handBack(Steps.media(".jpg"));
        click(screen.findViewById(R.id.iv_video));
        screenCollected();
        Steps.handBack(Steps.media(".mp4"));
        // Both counters still show nothing added, so neither the photo nor the video reached the
        // screen.
        assertEquals("0/5 0/1", Steps.text(screen, R.id.tv_img_count) + " " + Steps.text(screen, R.id.tv_file_count));
    }

    @Test
    public void fieldChecks() {
        openRepair();
        // Each submit is made with only the rows and fields before it filled in, so each toast
        // names the first missing one in the screen's check order.
        assertEquals("请选择反映内容", submit());
        choose(R.id.rl_content, 0);
        assertEquals("请选择所在地区", submit());
        choose(R.id.rl_area, 0);
        assertEquals("请输入街道名称", submit());
        type(screen, R.id.et_street, "安定门街道");
        type(screen, R.id.et_address, "安定门外大街128号");
        // A ten-digit number starting with 2 is refused by the format check once street and
        // address are filled in.
        type(screen, R.id.et_mobile, "2380013800");
        assertEquals("请输入正确的手机号码", submit());
        type(screen, R.id.et_mobile, "13800138000");
        assertEquals("请输入情况说明", submit());
        // None of the refused submits reached the server.
        assertTrue(server.repairs().isEmpty());
    }
}
