/*
 * Exercises meter self-reading, from the account list through one meter screen per meter to the
 * report screen. tapAccount waits for each screen that a tap starts and then follows it. read
 * photographs a dial through the picture selector, hands back a cropped photo and types a value.
 * last parses the previous reading from the meterData extra passed between screens, and the
 * expected values are derived from it. Other tests cover the scan screen with a shadowed gallery
 * insert, and the check order of the meter and report screens, opening ReportTableActivity
 * directly with meterData built by hand.
 */
package com.obrivio.marketing;

import static com.obrivio.marketing.Steps.text;
import static com.obrivio.marketing.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrivio.marketing.domain.MeterBean;
import com.obrivio.marketing.ui.activity.home.IdentifyTableActivity;
import com.obrivio.marketing.ui.activity.home.ReportTableActivity;
import com.obrivio.marketing.ui.activity.home.ScanDialActivity;
import com.obrivio.marketing.ui.activity.home.SelfReportActivity;
import com.obrivio.marketing.util.SpUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rxhttp.wrapper.utils.GsonUtil;

public class SelfReadingTest extends ScreenTestBase {

    /** The system gallery takes the saved photo in (Robolectric's can't decode a file). */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Holds the path of the last inserted image, which is compared with the file the scan
         * screen saves; it is static, so it keeps a value from an earlier test until overwritten.
         */
        static String inserted;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            inserted = path;
            // The returned URI is not checked; the recorded path is what the test compares.
            return "content://media/external/images/media/1";
        }
    }

    private IdentifyTableActivity tapAccount(SelfReportActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits until the list has more rows than row, so getChildAt(row) is not null.
        waitFor(() -> rows.getChildCount() > row);
        click(rows.getChildAt(row));
        // The meter screen starts asynchronously, so the test waits until an activity is queued
        // before follow consumes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(IdentifyTableActivity.class);
    }

    private static int last(IdentifyTableActivity screen, int meter) {
        List<MeterBean> meters = GsonUtil.fromJson(screen.getIntent().getStringExtra("meterData"),
                new TypeToken<List<MeterBean>>() {
                }.getType());
        // lastValue is stored as a string and parsed here, so the helper is only used for meters
        // whose data includes one.
        return Integer.parseInt(meters.get(meter).getLastValue());
    }

    /** Photographs the dial (the camera hands back a cropped picture) and enters the reading. */
    private void read(IdentifyTableActivity screen, String meterCode, int reading) throws Exception {
        assertTrue(texts(screen.getWindow().getDecorView()).contains(meterCode));
        Steps.allowCamera(app);
        click(screen.findViewById(R.id.iv_photo));
        // Consumes the camera's start, so the next follow sees the screen started after it rather
        // than the camera.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null); // PictureSelector's camera
        LocalMedia photo = Steps.media(".jpg");
        // Marking the photo as cut, with a cut path equal to the original, makes it look like the
        // cropper's output.
        photo.setCut(true);
        photo.setCutPath(photo.getPath());
        Steps.handBack(photo);
        // Waits for the photo button to be enabled again before typing the reading.
        waitFor(() -> screen.findViewById(R.id.iv_photo).isEnabled());
        type(screen, R.id.et_table_number, String.valueOf(reading));
        click(screen.findViewById(R.id.tv_confirm));
    }

    @Test
    public void readingsOfBothMetersAreReportedAndReadBack() throws Exception {
        signIn();
        SelfReportActivity list = open(SelfReportActivity.class);
        // account 100000002 has two meters: a meter screen for each, then the report
        IdentifyTableActivity first = tapAccount(list, 1);
        int last1 = last(first, 0);
        int last2 = last(first, 1);
        // Each reading is the last value plus an increment, so it passes the check that a reading
        // may not be below the last one.
        read(first, "SB21030201", last1 + 12);
        // Confirming the first meter starts the second meter's screen, and confirming the second
        // starts the report.
        IdentifyTableActivity second = follow(IdentifyTableActivity.class);
        read(second, "SB21030202", last2 + 7);
        ReportTableActivity report = follow(ReportTableActivity.class);
        assertEquals(String.valueOf(last2 + 7), text(report, R.id.tv_this_num_two));
        type(report, R.id.et_contact_person, "张三");
        click(report.findViewById(R.id.tv_report));
        waitFor(() -> "上报成功".equals(toast()));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // All three screens opened from the list close after success, while the account list stays
        // open.
        assertTrue(report.isFinishing() && second.isFinishing() && first.isFinishing() && !list.isFinishing());

        // the server now answers the reported readings as the meters' last ones
        IdentifyTableActivity again = tapAccount(list, 1);
        // A new tap fetches the meters again, and their last values now equal the readings just
        // reported.
        assertEquals(last1 + 12, last(again, 0));
        assertEquals(last2 + 7, last(again, 1));
    }

    @Test
    @Config(shadows = Gallery.class)
    public void dialPhotoIsUploadedAndItsReadingOffered() throws Exception {
        // The scan screen must be declared portrait in the manifest.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                app.getPackageManager().getActivityInfo(new ComponentName(app, ScanDialActivity.class), 0).screenOrientation);
        signIn();
        Steps.allowCamera(app);
        // the scan screen takes the meter screen's extras
        IdentifyTableActivity identify = tapAccount(open(SelfReportActivity.class), 0);
        // Copies every extra of the meter screen's intent into the scan screen's intent.
        ScanDialActivity scan = open(ScanDialActivity.class, new Intent(app, ScanDialActivity.class).putExtras(identify.getIntent()));
        assertTrue(texts(scan.getWindow().getDecorView()).contains("将水表【SB21030101（厨房水表）】放到此区域进行扫描"));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The callback list is copied before the loop, so a callback that changes the list while
        // it is called does not break the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // Robolectric's fake holder creates no surface by itself, so surfaceCreated is fired
            // by hand to let the screen run what it does once the surface exists.
            callback.surfaceCreated(holder);
        }

        // the preview sits below a title bar: its offset on the screen is none in the photo
        scan.findViewById(R.id.surface_view).offsetTopAndBottom(48);
        click(scan.findViewById(R.id.tv_take_camera));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        IdentifyTableActivity next = follow(IdentifyTableActivity.class);
        // the server recognised the meter's current reading from its own data
        assertEquals(String.valueOf(last(identify, 0)), text(next, R.id.et_table_number));
        File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one picture is saved in the app's external pictures directory, and it is the one
        // handed to the gallery.
        assertTrue(saved.length == 1 && saved[0].getPath().equals(Gallery.inserted));
        // the saved photo carries the watermark, whose counter moves on
        assertEquals(1, SpUtil.getSharedIntData(app, "imgNum"));
        // with the uploaded photo's key the reading goes on to the report
        click(next.findViewById(R.id.tv_confirm));
        // follow fails unless the report screen starts, so reaching this line means the confirm
        // was accepted.
        follow(ReportTableActivity.class);
    }

    private static String submit(ReportTableActivity report) {
        click(report.findViewById(R.id.tv_report));
        return toast();
    }

    @Test
    public void readingChecks() {
        signIn();
        IdentifyTableActivity identify = tapAccount(open(SelfReportActivity.class), 0);
        click(identify.findViewById(R.id.tv_confirm));
        // The meter screen checks the reading before the photo.
        assertEquals("请填报表数", toast());
        type(identify, R.id.et_table_number, "1");
        click(identify.findViewById(R.id.tv_confirm));
        assertEquals("请上传水表表数图片", toast());

        // a reading below the last one, no phone number from the account
        String meterData = "[{\"meterCode\":\"SB21030101\",\"lastValue\":\"1300\",\"thisValue\":\"1\",\"imgKey\":\"k1\"}]";
        // Opened directly with a thisValue of 1 below a lastValue of 1300 and no mobile extra, so
        // the contact phone has to be typed.
        ReportTableActivity report = open(ReportTableActivity.class, new Intent(app, ReportTableActivity.class)
                .putExtra("userCode", "100000001").putExtra("meterData", meterData));
        assertEquals("请输入您的姓名", submit(report));
        type(report, R.id.et_contact_person, "张三");
        assertEquals("请输入您的联系电话", submit(report));
        // Ten digits are refused as a wrong number.
        type(report, R.id.et_contact_mobile, "1380013800");
        assertEquals("请输入正确的手机号码", submit(report));
        type(report, R.id.et_contact_mobile, "13800138000");
        submit(report);
        // The low reading brings up the confirmation dialog; confirming sends it on, and the
        // server refuses it.
        assertTrue(texts(Steps.dialog()).contains("您输入的示数异常，是否继续提交"));
        Steps.clickText(Steps.dialog(), "确认提交");
        // The report button is enabled again once the server's answer has been handled, and that
        // answer's message is the latest toast.
        waitFor(() -> report.findViewById(R.id.tv_report).isEnabled());
        assertEquals("本次表数不能小于上次表数", toast());
    }

    @Test
    public void meterWithoutAPreviousReadingIsReported() {
        signIn();
        // no previous reading on screen: the usage counts from 0, so 1 goes to the server without the check
        // dialog (the server, which keeps an earlier reading of this meter, refuses it)
        String meterData = "[{\"meterCode\":\"SB21030101\",\"thisValue\":\"1\",\"imgKey\":\"k1\"}]";
        // Adding the mobile extra leaves only the contact name to fill in.
        ReportTableActivity report = open(ReportTableActivity.class, new Intent(app, ReportTableActivity.class)
                .putExtra("userCode", "100000001").putExtra("mobile", "13800138000").putExtra("meterData", meterData));
        type(report, R.id.et_contact_person, "张三");
        submit(report);
        waitFor(() -> report.findViewById(R.id.tv_report).isEnabled());
        // This is the same refusal as in readingChecks, here reached without the dialog.
        assertEquals("本次表数不能小于上次表数", toast());
    }
}
