/*
 * Drives the water-fee screens against the server at R.string.server_url. Each test signs in,
 * sometimes changes server state first with signed calls, opens a screen, waits for its rows or
 * texts and then checks the intents it starts. The call helper turns key-value pairs into
 * parameters, signs them with EncryptUtils.paramsSign, posts them and decrypts the answer's data
 * with ResultParse, so setup such as binding the shop or unbinding every account follows the app's
 * request rules. The choose helper and Steps drive the NumberPicker dialogs, and tapPaymentLinks
 * feeds a payment page's app links to the WebViewClient. Accounts reach the screens as JSON in the
 * itemJson extra.
 */
package com.obrivio.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.SelectUserCodeActivity;
import com.obrivio.marketing.ui.activity.home.WaterBillActivity;
import com.obrivio.marketing.ui.activity.home.WaterBillDetailsActivity;
import com.obrivio.marketing.ui.activity.home.WaterFreeActivity;
import com.obrivio.marketing.ui.activity.water.MonthBillActivity;
import com.obrivio.marketing.ui.activity.water.PayMentActivity;
import com.obrivio.marketing.ui.activity.water.YearBillActivity;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ResultParse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Water fee, unpaid bills, month and year bills, payment records and the account picker (issue 6). */
public class WaterFeeTest extends ScreenTestBase {

    /** The demo user's second account (two meters) as the account picker hands it on. */
    private static final String SECOND = "{\"code\":\"100000002\",\"address\":\"北京市西城区阜成门内大街36号楼1门302\",\"tag\":\"父母家\",\"isDefault\":0}";

    // ------------------------------------------------------------------ jobs

    @Test
    public void waterFeeListsTheAccountsWithTheirUnpaidBills() throws Exception {
        signIn();
        bindShop();
        WaterFreeActivity free = open(WaterFreeActivity.class);
        RecyclerView list = free.findViewById(R.id.recycler_view);
        // The two accounts the signed-in user has plus the shop bound above make three rows;
        // waiting until all three are laid out keeps texts from reading a half-filled list.
        waitFor(() -> list.getChildCount() == 3);
        // texts gives each row's texts one per line, so each contains check matches one row's
        // values in order; the shop's tag is shown shortened with "...".
        String rows = texts(list);
        assertTrue(rows, rows.contains("100000001\n家\n默认\n待缴2笔\n") && rows.contains("100000002\n父母家\n待缴1笔\n")
                && rows.contains("100000004\n中关村底...\n待缴0笔\n"));
        // the shop has no unpaid bill
        click(list.getChildAt(2));
        // The click on the shop's row must start WaterBillActivity; follow gives that screen for
        // the check of its empty state.
        WaterBillActivity bills = follow(WaterBillActivity.class);
        waitForText(bills, "100000004\n中关村底...\n北京市海淀区中关村南大街9号底商101\n暂无待缴账单");
    }

    @Test
    public void withoutAccountsThePaymentPageHandsPayingToThePaymentApps() throws Exception {
        signIn();
        // Unbinds every account the user has, so the fee screen opens in its no-account mode.
        for (JsonElement account : JsonParser.parseString(call("api/get_bind_account_list")).getAsJsonArray()) {
            call("api/user_code_bind_infos_unbind", "id", account.getAsJsonObject().get("id").getAsString());
        }
        WaterFreeActivity free = open(WaterFreeActivity.class);
        WebView web = free.findViewById(R.id.web_view);
        // The page URL is loaded only after the empty account list comes back, so the test waits
        // for it before reading it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(View.GONE, free.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is fetched with OkHttp because the shadow WebView only records loads; an empty
        // userCode field shows that no account was filled in.
        assertTrue(fetch(url).contains("用户编号：<input name=\"userCode\" value=\"\">"));
        // the user queries an account number on the page: http(s) pages stay in the WebView
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Fills the account into the query as the form would, for example "userCode=" becomes
        // "userCode=100000001".
        String query = url.replace("userCode=", "userCode=100000001");
        // true means the client handled the URL itself, reloading it in the same WebView with the
        // Referer header checked below.
        assertTrue(client.shouldOverrideUrlLoading(web, query));
        assertEquals(query, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://yaoyao.cebbank.com", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        String page = fetch(query);
        assertTrue(page, page.contains("应缴金额：115.00元"));
        tapPaymentLinks(web, page);
        // the account picker has nothing to offer
        waitForText(open(SelectUserCodeActivity.class, new Intent(app, SelectUserCodeActivity.class).putExtra("flag", 2)), "暂无数据");
    }

    @Test
    public void unpaidBillOpensItsDetailsAndItsPaymentPage() throws Exception {
        signIn();
        WaterFreeActivity free = open(WaterFreeActivity.class);
        RecyclerView list = free.findViewById(R.id.recycler_view);
        // Without the shop, only the user's two accounts are listed.
        waitFor(() -> list.getChildCount() == 2);
        // The second row is account 100000002, which has one unpaid bill.
        click(list.getChildAt(1));
        WaterBillActivity bills = follow(WaterBillActivity.class);
        RecyclerView rows = bills.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("2025-06\n账单周期：\n2025年06月01日\n至\n2025年06月30日\n账单金额：\n165.00元\n查看详情\n立即缴费\n", texts(rows));
        click(rows.getChildAt(0).findViewById(R.id.tv_pay_now));
        // The pay button must open WebActivity for the 2025-06 bill of account 100000002, as
        // assertPaysBill checks.
        assertPaysBill(shadowOf(app).getNextStartedActivity(), "2025-06");
        click(rows.getChildAt(0).findViewById(R.id.tv_see_details));
        // The details add up: readings 1122−1106=16 and 700−683=17 give 33 m³; 33×2.07=68.31,
        // 33×1.36=44.88 and 33×1.57=51.81 sum to 165.00, and the first step of 180 m³ less the 168
        // m³ used in the year leaves 12 m³.
        WaterBillDetailsActivity details = follow(WaterBillDetailsActivity.class);
        // two meters, each with its readings; 33 m³ in the first step, with the two fees
        waitForText(details, "2025-06账单总计\n165.00\n元\n立即缴费\n用水信息\n起始日期\n2025年06月01日\n"
                + "截止日期\n2025年06月30日\n水表SB21030201：\n起数1106，止数1122，用水量16m³\n水表SB21030202：\n起数683，止数700，用水量17m³\n"
                + "本期用水量\n33m³\n年累计用水量\n168m³\n费用明细\n水费（第一阶梯）\n水价：2.07元/m³\n用量：33m³\n金额：68.31元\n"
                + "污水处理费\n水价：1.36元/m³\n用量：33m³\n金额：44.88元\n水资源费\n水价：1.57元/m³\n用量：33m³\n金额：51.81元\n"
                + "阶梯剩余水量\n第一阶梯剩余：12m³\n");
        click(details.findViewById(R.id.tv_pay_now));
        // The pay button on the details screen opens WebActivity; its last loaded URL is fetched
        // to read the page the server serves.
        WebView pay = follow(WebActivity.class).findViewById(R.id.web_view);
        String page = fetch(shadowOf(pay).getLastLoadedUrl());
        // The page lists the bill as month, usage, amount and status, with the same amount due.
        assertTrue(page, page.contains("<td>2025-06</td><td>33</td><td>165.00</td><td>待缴</td>") && page.contains("应缴金额：165.00元"));
        tapPaymentLinks(pay, page);
    }

    @Test
    public void monthBillShowsTheChosenMonth() {
        signIn();
        MonthBillActivity month = open(MonthBillActivity.class, account(MonthBillActivity.class, SECOND));
        // The screen opens on 2025-06, the account's unpaid month, showing the first meter's
        // readings.
        waitForText(month, "起数1106，止数1122\n用水量16m³");
        assertEquals("2025-06", ((TextView) month.findViewById(R.id.tv_month)).getText().toString());
        click(month.findViewById(R.id.tv_pay_now));
        assertPaysBill(shadowOf(app).getNextStartedActivity(), "2025-06");
        // an earlier month, paid: no pay button
        choose(month, R.id.rl_month, "2025-01");
        // 2025-01 is paid, so the screen shows its amount and hides the pay button.
        waitForText(month, "2025-01\n本月账单金额(元)\n135.00\n用水信息");
        assertEquals(View.GONE, month.findViewById(R.id.tv_pay_now).getVisibility());
        // a month into the second step, then one without: its line goes
        choose(month, R.id.rl_month, "2024-09");
        // 2024-09 falls in the second step, so the second-step remainder line is shown.
        waitForText(month, "第二阶梯剩余：1m³");
        choose(month, R.id.rl_month, "2024-03");
        // 2024-03 has no second-step remainder, and the screen hides that view rather than showing
        // it empty.
        waitFor(() -> month.findViewById(R.id.tv_second_last).getVisibility() == View.GONE);
    }

    @Test
    public void yearBillShowsTheChosenYearWithItsSteps() {
        signIn();
        YearBillActivity year = open(YearBillActivity.class, account(YearBillActivity.class, SECOND));
        // The screen opens on 2025, whose year total is 840.00.
        waitForText(year, "年度账单金额(元)\n840.00");
        // 2024: 339 m³ over the three steps of 180 and 260 m³ a year
        choose(year, R.id.rl_year, "2024");
        // 176+163=339 m³ is split as 180 m³ in step one, 260−180=80 m³ in step two and 79 m³ in
        // step three: 372.60+325.60+479.53 for water, plus 339×1.36=461.04 and 339×1.57=532.23,
        // gives 2171.00, with both step remainders at 0.
        waitForText(year, "2024年\n年度账单金额(元)\n2171.00\n用水信息\n水表SB21030201：\n起数860，止数1036\n用水量176m³\n"
                + "水表SB21030202：\n起数455，止数618\n用水量163m³\n年累计用水量\n339m³\n费用明细\n水费（第一阶梯）\n水价：2.07元/m³\n"
                + "用量：180m³\n金额：372.60元\n水费（第二阶梯）\n水价：4.07元/m³\n用量：80m³\n金额：325.60元\n水费（第三阶梯）\n"
                + "水价：6.07元/m³\n用量：79m³\n金额：479.53元\n污水处理费\n水价：1.36元/m³\n用量：339m³\n金额：461.04元\n水资源费\n"
                + "水价：1.57元/m³\n用量：339m³\n金额：532.23元\n阶梯剩余水量\n第一阶梯剩余：0m³\n第二阶梯剩余：0m³\n");
        // back to 2025, no second step: its line goes
        choose(year, R.id.rl_year, "2025");
        waitForText(year, "2025年\n年度账单金额(元)\n840.00");
        // In 2025 the year stays within the first step, so the second-step remainder view is
        // hidden.
        assertEquals(View.GONE, year.findViewById(R.id.tv_second_last).getVisibility());
    }

    @Test
    public void paymentRecordsNewestFirst() {
        signIn();
        PayMentActivity records = open(PayMentActivity.class, account(PayMentActivity.class, SECOND));
        RecyclerView rows = records.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        // Seventeen records, one per month from 2024-01 to 2025-05; the first row holds the
        // newest.
        assertEquals(17, rows.getAdapter().getItemCount());
        assertEquals("账单月份：2025-05\n130.00元\n缴费机构\n支付宝\n费用类型\n水费\n结算方式\n线上缴费\n缴费时间\n2025年06月15日\n",
                texts(rows.getChildAt(0)));
        // RecyclerView binds only the rows near the visible ones, so the oldest record appears
        // only after scrolling to the last position.
        rows.scrollToPosition(16);
        waitForText(records, "账单月份：2024-01\n");
    }

    @Test
    public void pickingAnAccountOpensTheScreenOfTheTile() {
        signIn();
        String[] titles = {"缴费记录", "月度账单", "年度账单", "用水分析", "用水雷达"};
        Class<?>[] screens = {PayMentActivity.class, MonthBillActivity.class, YearBillActivity.class, WebActivity.class, WebActivity.class};
        // Flags 1 to 5 pick the tile, and the picker's title and the screen it opens are read from
        // titles and screens at index flag−1.
        for (int flag = 1; flag <= 5; flag++) {
            SelectUserCodeActivity pick = open(SelectUserCodeActivity.class,
                    new Intent(app, SelectUserCodeActivity.class).putExtra("flag", flag));
            RecyclerView list = pick.findViewById(R.id.recycler_view);
            waitFor(() -> list.getChildCount() == 2);
            assertEquals(titles[flag - 1] + "\n100000001\n家\n默认\n北京市东城区安定门外大街128号院3号楼2单元501\n100000002\n父母家\n"
                    + "北京市西城区阜成门内大街36号楼1门302\n", texts(pick.getWindow().getDecorView()));
            // The second row is account 100000002, which the itemJson check below expects.
            click(list.getChildAt(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[flag - 1].getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("itemJson").contains("\"code\":\"100000002\""));
            // Only flags 4 and 5, both opening WebActivity, pass a type (3 and 4); for the others
            // the extra is read with default 0 and must be 0.
            assertEquals(flag > 3 ? flag - 1 : 0, next.getIntExtra("type", 0));
        }
    }

    // ------------------------------------------------------------------ rules, empty and error paths

    @Test
    public void nonTieredBillAndMonthWithoutBill() throws Exception {
        signIn();
        bindShop();
        // The account JSON gives the shop the address "A", which the header text check below
        // expects.
        MonthBillActivity month = open(MonthBillActivity.class, account(MonthBillActivity.class,
                "{\"code\":\"100000004\",\"address\":\"A\",\"tag\":\"中关村底商\",\"isDefault\":0}"));
        // a flat price: one "水费" panel, no steps left
        waitForText(month, "水费\n水价：6.00元/m³");
        // A flat price has no steps, so the remainder panel is hidden.
        assertEquals(View.GONE, month.findViewById(R.id.ll_jtsl).getVisibility());
        assertTrue(texts(month.getWindow().getDecorView()).contains("100000004\n中关村底...\nA\n"));
        // the shop was opened in 2024-07: earlier months have no bill
        choose(month, R.id.rl_month, "2024-03");
        // Before the shop's first bill the screen shows its no-data view and hides the content.
        waitFor(() -> month.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, month.findViewById(R.id.sv_content).getVisibility());
    }

    @Test
    public void anErrorAnswerShowsItsMessage() throws Exception {
        signIn();
        // Signs out on the server only, so the token the app still stores is refused.
        call("api/login_out");    // the sign-in is no longer valid on the server
        open(WaterFreeActivity.class);
        waitFor(() -> "登录已失效,请重新登录".equals(toast()));
        // Clears the last toast so the next wait cannot pass on the message from the screen
        // before.
        ShadowToast.reset();
        open(MonthBillActivity.class, account(MonthBillActivity.class, SECOND));
        waitFor(() -> "登录已失效,请重新登录".equals(toast()));
        // the screens that don't show the server's message give the network notice
        open(PayMentActivity.class, account(PayMentActivity.class, SECOND));
        // PayMentActivity shows the general network notice instead of the server's message.
        waitFor(() -> "网络开小差了".equals(toast()));
    }

    // ------------------------------------------------------------------ steps

    private Intent account(Class<? extends Activity> screen, String itemJson) {
        // Opens the given screen for one account, passed as JSON in the itemJson extra.
        return new Intent(app, screen).putExtra("itemJson", itemJson);
    }

    private static void assertPaysBill(Intent pay, String billDate) {
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        // Type 5 is the value the pay buttons on the bill screens give WebActivity.
        assertEquals(5, pay.getIntExtra("type", 0));
        assertEquals(billDate, pay.getStringExtra("billDate"));
        assertEquals("100000002", pay.getStringExtra("userCode"));
    }

    /** Taps the page's links to the three payment apps: each goes out to its app. */
    private void tapPaymentLinks(WebView web, String page) {
        // Group 1 captures the whole href of each link with one of the three app schemes.
        Matcher link = Pattern.compile("href=\"((upwrp|alipays|weixin)://[^\"]+)\"").matcher(page);
        int links = 0;
        for (; link.find(); links++) {
            // HTML writes & as &amp; in attributes; decoding it gives the URL the WebView would
            // hand the client.
            String href = link.group(1).replace("&amp;", "&");
            // true means the WebView does not load the link; instead an ACTION_VIEW intent
            // carrying the same URL is started.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
            Intent out = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(href, out.getDataString());
        }
        // The page must carry exactly three such links.
        assertEquals(3, links);
    }

    /** Opens the screen's picker and chooses the text in it. */
    private static void choose(Activity screen, int row, String text) {
        click(screen.findViewById(row));
        // Finds the text among the values the open picker displays; indexOf gives −1 when it is
        // not offered, which fails the next check.
        int index = java.util.Arrays.asList(Steps.find(Steps.dialog(), NumberPicker.class, null).getDisplayedValues()).indexOf(text);
        assertTrue(text + " not offered", index >= 0);
        // Steps.pick sets the picker to this index and confirms it.
        Steps.pick(index);
    }

    /** The shop 100000004 (no unpaid bill, flat price) bound by the demo user with a tag of its own. */
    private void bindShop() throws Exception {
        // Saves the tag, then looks up its id by name; if several tags carry the name, the last
        // one listed wins.
        call("api/save_user_account_tag", "name", "中关村底商");
        String tagId = null;
        for (JsonElement tag : JsonParser.parseString(call("api/get_user_account_tag_list")).getAsJsonArray()) {
            if (tag.getAsJsonObject().get("name").getAsString().equals("中关村底商")) {
                tagId = tag.getAsJsonObject().get("id").getAsString();
            }
        }
        // Requests a bind code, so server.smsCode can return it for the bind call below.
        call("api/get_bind_code_captcha", "phoneNumber", StubServer.DEMO_MOBILE);
        // Binds the shop as a non-default account under the new tag.
        call("api/user_code_bind_infos_bind", "code", "100000004", "address", "北京市海淀区中关村南大街9号底商101",
                "tagId", tagId, "phone", StubServer.DEMO_MOBILE, "phoneCode", server.smsCode(StubServer.DEMO_MOBILE), "isDefault", "0");
    }

    /** Calls the server as the app does, signed with the stored sign-in; returns the answer's data, decrypted. */
    private String call(String path, String... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Pairs the arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        FormBody.Builder form = new FormBody.Builder();
        // The map paramsSign returns is sent, with each key and value turned into a string for the
        // form.
        for (Object entry : EncryptUtils.paramsSign(app, params, new HashSet<>()).entrySet()) {
            form.add(String.valueOf(((Map.Entry<?, ?>) entry).getKey()), String.valueOf(((Map.Entry<?, ?>) entry).getValue()));
        }
        String body = new OkHttpClient().newCall(new Request.Builder().url(app.getString(R.string.server_url) + path)
                .post(form.build()).build()).execute().body().string();
        // Any answer whose code is not 0 fails the test, with the body as the message.
        assertTrue(body, body.startsWith("{\"code\":0,"));
        // The data field of the envelope is decrypted with ResultParse.parseData before it is
        // returned.
        return ResultParse.parseData(JsonParser.parseString(body).getAsJsonObject().get("data").getAsString());
    }

    /** The page at url as the server serves it to the WebView. */
    private static String fetch(String url) throws Exception {
        // A plain GET with no extra headers, so the server returns the page as any client would
        // get it.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
