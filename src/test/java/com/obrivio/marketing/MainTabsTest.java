/*
 * Exercises the main screen's tabs against the stub server. main() signs in and opens
 * MainActivity, tab clicks a bottom-bar child, and shown returns the single visible fragment,
 * whose texts, visibility and started intents the tests inspect. Intents are taken from the
 * application one at a time through started, so each click is matched to the intent it produced.
 * Some tests change state before the screen opens, since the screen reads it at start: server data
 * through call, which posts forms with the demo token outside the app, the installed version name,
 * or the last known location.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.fragment.HomeFragment;
import com.obrivio.marketing.ui.fragment.MapFragment;
import com.obrivio.marketing.ui.fragment.MineFragment;
import com.obrivio.marketing.ui.fragment.WaterFragment;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.view.BottomBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** The main screen: its bottom bar, the home, water and map tabs and the update check. */
public class MainTabsTest extends ScreenTestBase {

    private MainActivity main() {
        signIn();
        MainActivity main = open(MainActivity.class);
        // Opening the main screen starts a permission request; clearing the queue keeps that
        // intent from being read as the first one a test checks.
        shadowOf(app).clearNextStartedActivities(); // PermissionX's request
        return main;
    }

    private static void tab(MainActivity main, int index) {
        // The index is the child position in the bar: 0 home, 1 water, 2 map, 3 mine, matching the
        // fragment types the bottom-bar test expects.
        click(((BottomBar) main.findViewById(R.id.ll_bottom_bar)).getChildAt(index));
    }

    private static Fragment shown(MainActivity main) {
        // Requiring exactly one visible fragment also checks that switching tabs hides the
        // previous fragment instead of leaving two shown.
        Fragment[] visible = main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible)
                .toArray(Fragment[]::new);
        assertEquals(1, visible.length);
        return visible[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list as the screen lays them out, one text line per row. */
    private static List<String> rows(RecyclerView list) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels binds child views for the rows
        // that fit, so getChildCount and getChildAt reflect real rows; 4000 is tall enough for the
        // lists used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's text lines are joined with spaces, e.g. a map row reads name, address and
            // distance on one line.
            rows.add(texts(list.getChildAt(i)).trim().replace('\n', ' '));
        }
        return rows;
    }

    /** A call the demo user makes to the server outside the screens; fails unless the server says 成功. */
    void call(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keyValues is read in pairs (key, value); an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        // The path is appended to the app's server_url, and the token header acts as the demo user
        // without going through signIn.
        Request request = new Request.Builder().url(app.getString(R.string.server_url) + path)
                .header("token", StubServer.DEMO_TOKEN).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // The body is the failure message, so a non-zero code shows the server's whole answer.
            assertTrue(body, body.contains("\"code\":0"));
        }
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bottomBarShowsEachTabsFragmentAndKeepsIt() {
        MainActivity main = main();
        assertTrue(shown(main) instanceof HomeFragment);
        Class<?>[] types = {HomeFragment.class, WaterFragment.class, MapFragment.class, MineFragment.class};
        Fragment[] first = new Fragment[4];
        for (int round = 0; round < 2; round++) {
            // Visiting 1, 3, 2, 0 reaches every tab off the bar's order. Round one records each
            // fragment and round two requires the same instance, so revisiting a tab reuses its
            // fragment instead of creating a new one.
            for (int i : new int[]{1, 3, 2, 0}) {
                tab(main, i);
                Fragment fragment = shown(main);
                assertTrue(types[i].isInstance(fragment));
                if (round == 0) {
                    first[i] = fragment;
                } else {
                    assertEquals(first[i], fragment);
                }
            }
        }
        for (Class<?> type : types) {
            // Exactly one fragment of each type in the manager shows repeated clicks never add
            // duplicates.
            assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count());
        }
    }

    @Test
    public void homeTabShowsTheUsersDataAndOpensItsEntries() {
        MainActivity main = main();
        View home = shown(main).requireView();
        // All counts and the stored user_code are waited on together, since they come from
        // separate loads; the demo user has 2 accounts, 3 bills and 4 unread messages.
        waitFor(() -> "2".equals(text(home, R.id.tv_house_num)) && "3".equals(text(home, R.id.tv_bill_num))
                && "4".equals(text(home, R.id.tv_unread_num)) && text(home, R.id.tv_msg_three).startsWith("您的户号")
                && "100000001".equals(SpUtil.getSharedStringData(app, "user_code")));
        assertTrue(text(home, R.id.tv_msg_one).contains("100000001"));
        assertTrue(text(home, R.id.tv_msg_two).contains("100000002"));
        assertEquals(View.GONE, home.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals("水务用户", SpUtil.getSharedStringData(app, "nick_name"));

        // Each entry is a view id, the expected activity's simple name and an optional flag extra;
        // entries without one must start with no flag, read back as -1.
        Object[][] entries = {{R.id.ll_msg_center, "MsgCenterActivity"}, {R.id.tv_msg_more, "MsgCenterActivity"},
                {R.id.ll_water_free, "WaterFreeActivity"}, {R.id.ll_bill_num, "WaterFreeActivity"},
                {R.id.ll_bind_num, "MineAccountActivity"}, {R.id.ll_reserve_lookup, "ReserveLookupActivity"},
                {R.id.ll_self_report, "SelfReportActivity"}, {R.id.ll_payment, "SelectUserCodeActivity", 1},
                {R.id.ll_month_bill, "SelectUserCodeActivity", 2}, {R.id.ll_year_bill, "SelectUserCodeActivity", 3},
                {R.id.ll_water_analyze, "SelectUserCodeActivity", 4}, {R.id.ll_water_radar, "SelectUserCodeActivity", 5}};
        for (Object[] entry : entries) {
            click(home.findViewById((Integer) entry[0]));
            Intent intent = started();
            assertTrue(intent.getComponent().getClassName().endsWith("." + entry[1]));
            assertEquals(entry.length > 2 ? entry[2] : -1, intent.getIntExtra("flag", -1));
        }
        for (int id : new int[]{R.id.iv_electron_invoice, R.id.iv_user_transfer, R.id.iv_query_water}) {
            // Comparing toast counts before and after proves each click showed a new toast, even
            // though its text matches the last one.
            int toasts = ShadowToast.shownToastCount();
            click(home.findViewById(id));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("功能开发中", toast());
            assertNull(started());
        }
        click(home.findViewById(R.id.ll_bind_account));
        // The bind entry does not start its activity at once after the click, so the test waits
        // for an intent to appear before reading it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BindAccountActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void bindEntryIsRefusedBeyondTheLimit() throws Exception {
        // Binds a third account for the demo user through the API: the captcha call makes the
        // server issue an SMS code, which the bind call then sends as phoneCode.
        call("api/get_bind_code_captcha", "phoneNumber", StubServer.DEMO_MOBILE);
        call("api/user_code_bind_infos_bind", "code", "100000003", "address", "北京市朝阳区安苑路20号院5号楼1单元1102",
                "tagId", "1", "phone", StubServer.DEMO_MOBILE, "phoneCode", server.smsCode(StubServer.DEMO_MOBILE));
        MainActivity main = main();
        View home = shown(main).requireView();
        // With three accounts bound the count reads 3, and the bind entry refuses with a toast
        // instead of starting an activity.
        waitFor(() -> "3".equals(text(home, R.id.tv_house_num)));
        click(home.findViewById(R.id.ll_bind_account));
        waitFor(() -> "每个用户最多可绑定3个户号".equals(toast()));
        assertNull(started());
    }

    @Test
    public void updateCheckDownloadsANewerVersionAndInstallsIt() throws Exception {
        // The installed version is set to 1.2.6 before the screen opens, below the server's 1.2.7,
        // so the startup check finds an update and shows its popup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.6";
        MainActivity main = main();
        waitFor(() -> popup() != null && texts(popup().getContentView()).contains("1.优化账单查询"));
        // The startup check stores 2 here, where an update is offered, and 1 in the same-version
        // test below.
        assertEquals(2, SpUtil.getSharedIntData(app, "CHECK_VERSION_CODE"));
        View update = popup().getContentView().findViewById(R.id.tv_update_now);
        // The first tap downloads the package; the second tap, once the file is there, starts the
        // install intent.
        click(update);
        assertTrue(ShadowToast.showedToast("正在下载，请耐心等待..."));
        waitFor(() -> "下载完成".equals(toast()));
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bjzls_1.2.7.apk");
        // byte for byte the served package, which the package manager reads: the next tap installs it
        assertArrayEquals(Files.readAllBytes(Path.of(System.getProperty("stubserver.apk"))), Files.readAllBytes(apk.toPath()));
        // The download itself starts no activity; only the next tap does.
        assertNull(started());
        click(update);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer through the app's file provider under its
        // download path, named bjzls_1.2.7.apk.
        assertEquals(Uri.parse("content://com.obrivio.marketing.fileprovider/download/bjzls_1.2.7.apk"), install.getData());
        // the mine tab marks the update
        tab(main, 3);
        // After an update was offered, the mine tab shows its red version mark.
        waitFor(() -> main.findViewById(R.id.v_version_red).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sameVersionShowsNoUpdateAndMineReportsItOnRequest() {
        MainActivity main = main();
        // Waiting for the stored 1 shows the startup check has finished, so the null popup below
        // is a real result and not just too early.
        waitFor(() -> SpUtil.getSharedIntData(app, "CHECK_VERSION_CODE") == 1);
        assertNull(popup());
        tab(main, 3);
        // 138****8000 is the masked demo mobile, shown once the mine tab has loaded its profile.
        waitForText(main, "138****8000");
        assertEquals(View.GONE, main.findViewById(R.id.v_version_red).getVisibility());
        assertEquals("1.2.7", text(main.getWindow().getDecorView(), R.id.tv_version_name));
        click(main.findViewById(R.id.ll_check_update));
        waitFor(() -> "已经是最新版本".equals(toast()));
        assertNull(popup());
        // an older version installed: the mine tab offers the server's
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.3.0";
        click(main.findViewById(R.id.ll_check_update));
        waitFor(() -> popup() != null && texts(popup().getContentView()).contains("立即更新"));
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Only a showing popup counts, so a dismissed one still held as latest reads as none; this
        // lets tests assert that a popup closed.
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void waterTabDrivesTheBillPagesWithThePickedAccount() throws Exception {
        MainActivity main = main();
        tab(main, 1);
        View water = shown(main).requireView();
        // The water tab starts on the first account, 100000001, tagged 家 and marked as default.
        waitFor(() -> "100000001".equals(text(water, R.id.tv_user_code)));
        assertEquals("家", text(water, R.id.tv_tag));
        assertEquals(View.VISIBLE, water.findViewById(R.id.tv_default).getVisibility());
        click(water.findViewById(R.id.rl_select_account_num));
        // The picker lists the two bound accounts. Tapping the second closes it and switches the
        // tab to 100000002, whose default mark is INVISIBLE, keeping its space.
        RecyclerView list = popup().getContentView().findViewById(R.id.recycler_view);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("100000002"));
        click(list.getChildAt(1));
        assertNull(popup());
        assertEquals("100000002", text(water, R.id.tv_user_code));
        assertEquals("父母家", text(water, R.id.tv_tag));
        assertEquals(View.INVISIBLE, water.findViewById(R.id.tv_default).getVisibility());

        // Each entry starts its page with the picked account in itemJson and an optional type
        // extra, 0 when absent; the analysis entry opens WebActivity with type 3.
        Object[][] entries = {{R.id.ll_payment, "PayMentActivity"}, {R.id.ll_month_bill, "MonthBillActivity"},
                {R.id.ll_year_bill, "YearBillActivity"}, {R.id.ll_water_analyze, "WebActivity", 3}};
        for (Object[] entry : entries) {
            click(water.findViewById((Integer) entry[0]));
            Intent intent = started();
            assertTrue(intent.getComponent().getClassName().endsWith("." + entry[1]));
            assertTrue(intent.getStringExtra("itemJson").contains("\"code\":\"100000002\""));
            assertEquals(entry.length > 2 ? entry[2] : 0, intent.getIntExtra("type", 0));
        }
        click(water.findViewById(R.id.ll_water_radar));
        // The radar entry opens a web page; its last loaded URL is fetched directly so the stub
        // server's HTML can be checked for the picked account.
        WebActivity page = follow(WebActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = response.body().string();
            assertTrue(html, html.contains("用水雷达") && html.contains("用户编号：100000002"));
        }
    }

    @Test
    public void waterTabKeepsItsAccountWhenItsViewIsRebuilt() {
        MainActivity main = main();
        tab(main, 1);
        Fragment water = shown(main);
        waitFor(() -> "100000001".equals(text(water.requireView(), R.id.tv_user_code)));
        // the view goes and comes back while the fragment stays, as on the back stack
        main.getSupportFragmentManager().beginTransaction().detach(water).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(water).commitNow();
        waitFor(() -> "100000001".equals(text(water.requireView(), R.id.tv_user_code)));
    }

    @Test
    public void waterTabWithoutAccountsOffersBinding() throws Exception {
        // Unbinding both demo accounts, ids 11 and 12, before the screen opens leaves the water
        // tab with none.
        call("api/user_code_bind_infos_unbind", "id", "11");
        call("api/user_code_bind_infos_unbind", "id", "12");
        MainActivity main = main();
        tab(main, 1);
        View water = shown(main).requireView();
        waitFor(() -> water.findViewById(R.id.ll_top_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, water.findViewById(R.id.rl_select_account_num).getVisibility());
        click(water.findViewById(R.id.ll_payment));
        // With no account, the payment entry only toasts, while the bind button in the empty area
        // opens the bind screen.
        assertEquals("请添加户号", toast());
        click(water.findViewById(R.id.tv_bind_account));
        assertEquals(BindAccountActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mapTabListsServicePointsNearestFirstAndSearches() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 1000 m due north of 东城区安定门营业厅 (39.9563, 116.4139)
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 1000 / 6371000 is 1000 m of arc on a sphere of Earth's mean radius; in degrees that is
        // about 0.009 of latitude, so the point lies 1000 m north at the same longitude.
        here.setLatitude(39.9563 + Math.toDegrees(1000.0 / 6371000));
        here.setLongitude(116.4139);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = main();
        tab(main, 2);
        View map = shown(main).requireView();
        RecyclerView list = map.findViewById(R.id.recycler_view);
        // The demo data has five service points; the list is read once the adapter holds all of
        // them.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        List<String> rows = rows(list);
        // The nearest point shows metres, "1000m". The rest must show kilometres with two
        // decimals, e.g. "2.35km", each above 1 and none below the one before, so the list is
        // sorted by distance.
        assertTrue(rows.get(0), rows.get(0).startsWith("东城区安定门营业厅") && rows.get(0).endsWith(" 1000m"));
        double last = 0;
        for (String row : rows.subList(1, rows.size())) {
            assertTrue(row, row.matches(".* \\d+\\.\\d\\dkm"));
            // The pattern keeps only the number before km, e.g. "... 2.35km" gives 2.35.
            double km = Double.parseDouble(row.replaceAll(".* (\\S+)km", "$1"));
            assertTrue(row, km >= last && km > 1);
            last = km;
        }
        ((EditText) map.findViewById(R.id.et_search)).setText("朝阳");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rows(list).get(0).startsWith("朝阳区亚运村营业厅 北京市朝阳区安立路66号"));
        ((EditText) map.findViewById(R.id.et_search)).setText("没有的网点");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_no_data).getVisibility());
    }
}
