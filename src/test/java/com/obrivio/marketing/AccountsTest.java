/*
 * Robolectric screen tests for the account list, account details, tag editing and tag management,
 * driven by clicks on the real views. Helpers read the list as one compact string of codes with a
 * default marker, so each assertion checks the whole order at once. Reopening a screen after a
 * change checks what the server stored rather than what the old view still holds. Each test signs
 * in first, then uses waitFor for answers that arrive asynchronously before asserting.
 */
package com.obrivio.marketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.mine.AccountDetailsActivity;
import com.obrivio.marketing.ui.activity.mine.EditTagActivity;
import com.obrivio.marketing.ui.activity.mine.MineAccountActivity;
import com.obrivio.marketing.ui.activity.mine.TagManageActivity;
import com.obrivio.marketing.ui.activity.water.MonthBillActivity;
import com.obrivio.marketing.ui.activity.water.PayMentActivity;
import com.obrivio.marketing.ui.activity.water.YearBillActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** My accounts, account details, an account's tag and the user's own tags. */
public class AccountsTest extends ScreenTestBase {

    /**
     * Waits until the recycler has laid out at least one row, so callers never read a list that
     * simply has not loaded yet.
     */
    private MineAccountActivity openList() {
        MineAccountActivity list = open(MineAccountActivity.class);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount() > 0);
        return list;
    }

    /**
     * getChildAt indexes the attached rows, which match data positions here because the two or
     * three accounts all fit on screen.
     */
    private static View row(MineAccountActivity list, int index) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    /** "code" or "code 默认" for each row, top to bottom. */
    static String rows(MineAccountActivity list) {
        StringBuilder out = new StringBuilder();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Example: a first row with code 100000001 and a visible default badge and a second
            // row with 100000002 give "100000001 默认;100000002;".
            out.append(((TextView) row.findViewById(R.id.tv_user_code)).getText())
                    .append(row.findViewById(R.id.tv_default).getVisibility() == View.VISIBLE ? " 默认" : "").append(';');
        }
        return out.toString();
    }

    /**
     * Opens the details for the row at index by clicking that row.
     */
    private AccountDetailsActivity details(MineAccountActivity list, int index) {
        click(row(list, index));
        return follow(AccountDetailsActivity.class);
    }

    @Test
    public void savedOrderIsTheOrderTheListShowsNextTime() {
        signIn();
        MineAccountActivity list = openList();
        assertTrue(texts(list.getWindow().getDecorView()).contains("全部(2)"));
        // the default account stays on top while it is the default: switch that off in its details first
        click(details(list, 0).findViewById(R.id.toggle_button));
        // With the default switched off, the list falls back to code order: 100000001, then
        // 100000002.
        waitFor(() -> rows(list).equals("100000001;100000002;"));
        click(list.findViewById(R.id.ll_edit_sort));
        // In sort mode, tapping up on the second row swaps it with the first before anything is
        // saved.
        click(row(list, 1).findViewById(R.id.iv_up));
        assertEquals("100000002;100000001;", rows(list));
        click(list.findViewById(R.id.tv_save_edit));
        waitFor(() -> "保存成功".equals(toast()));
        // A fresh list screen shows the saved order, which proves the server kept it.
        assertEquals("100000002;100000001;", rows(openList()));
    }

    @Test
    public void aDefaultAccountIsTheOnlyDefaultAndStaysOnTop() {
        signIn();
        MineAccountActivity list = openList();
        assertEquals("100000001 默认;100000002;", rows(list));
        click(list.findViewById(R.id.ll_edit_sort));
        // The default row is first and has no up arrow, and tapping up on the row below it does
        // not move that row above the default.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_up).getVisibility());
        click(row(list, 1).findViewById(R.id.iv_up));
        assertEquals("100000001 默认;100000002;", rows(list));
        // Tapping the sort entry again leaves sort mode and also saves, as the success toast
        // shows.
        click(list.findViewById(R.id.ll_edit_sort));
        waitFor(() -> "保存成功".equals(toast()));

        // Switching on the toggle in the second account's details makes that account the default.
        click(details(list, 1).findViewById(R.id.toggle_button));
        waitFor(() -> "设置成功".equals(toast()));
        // message 7 reloads the list: the new default is the only one and comes first
        waitFor(() -> rows(list).equals("100000002 默认;100000001;"));
        assertEquals("100000002 默认;100000001;", rows(openList()));
    }

    @Test
    public void detailsOpenTheAccountsPagesAndUnbindAfterConfirming() {
        signIn();
        MineAccountActivity list = openList();
        AccountDetailsActivity details = details(list, 1);
        assertTrue(texts(details.getWindow().getDecorView()).contains("100000002\n北京市西城区阜成门内大街36号楼1门302"));
        // entries and pages are parallel arrays: the i-th entry must start the i-th page.
        int[] entries = {R.id.ll_payment, R.id.ll_month_bill, R.id.ll_year_bill, R.id.ll_water_analyze, R.id.ll_water_radar};
        Class<?>[] pages = {PayMentActivity.class, MonthBillActivity.class, YearBillActivity.class, WebActivity.class, WebActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(details.findViewById(entries[i]));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // Each page receives the account as JSON in itemJson, carrying code 100000002.
            assertTrue(intent.getStringExtra("itemJson").contains("\"code\":\"100000002\""));
            // The three bill and payment pages carry no type extra, so getIntExtra returns its
            // fallback of -1.
            assertEquals(i < 3 ? -1 : i, intent.getIntExtra("type", -1)); // analysis page 3, radar page 4
        }

        click(details.findViewById(R.id.tv_unbind));
        assertTrue(texts(Steps.dialog()).contains("您是否确定解绑此户号100000002（父母家）?"));
        // Cancelling first shows that the dialog can be dismissed; the second tap on unbind asks
        // again and is confirmed.
        Steps.clickText(Steps.dialog(), "取消");
        click(details.findViewById(R.id.tv_unbind));
        Steps.clickText(Steps.dialog(), "确定");
        waitFor(() -> "解绑成功".equals(toast()));
        waitFor(() -> rows(list).equals("100000001 默认;")); // message 2 reloads the list
        // Advancing the main looper by 2.5 seconds lets the delayed close of the details screen
        // run after the success toast.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(details.isFinishing());
        assertEquals("100000001 默认;", rows(openList()));
    }

    @Test
    public void changeAnAccountsTagFromItsDetails() {
        signIn();
        MineAccountActivity list = openList();
        AccountDetailsActivity details = details(list, 0);
        click(details.findViewById(R.id.ll_tag));
        EditTagActivity edit = follow(EditTagActivity.class);
        TextView tag = edit.findViewById(R.id.tv_tag);
        assertEquals("家", tag.getText().toString());
        // the picker opens once the tags have come (before that a tap only shows a toast)
        waitFor(() -> {
            click(edit.findViewById(R.id.rl_tag));
            return Steps.picker() != null;
        });
        Steps.pick(2);
        assertEquals("公司", tag.getText().toString());
        click(edit.findViewById(R.id.tv_confirm));
        // The edit screen closes itself after a successful change; only then is the toast checked.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        // message 6: the details show the new tag, the list reloads it from the server
        assertTrue(texts(details.getWindow().getDecorView()).contains("户号标签\n公司"));
        // On the list the code, the tag and the default badge read as one text, so the new tag
        // shows in the row.
        waitForText(list, "100000001\n公司\n默认");
    }

    /**
     * Row texts joined with ';' in place of newlines, for example "爷爷家;外婆家;".
     */
    private static String names(TagManageActivity screen) {
        return texts(screen.findViewById(R.id.recycler_view)).replace('\n', ';');
    }

    /**
     * Taps an icon inside one row and returns the dialog that tap opened, taken as the latest
     * dialog.
     */
    private static Dialog openRow(TagManageActivity screen, int row, int icon) {
        click(((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(icon));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addRenameAndDeleteOwnTags() {
        signIn();
        TagManageActivity screen = open(TagManageActivity.class);
        waitFor(() -> names(screen).equals("爷爷家;"));

        click(screen.findViewById(R.id.tv_add_tag));
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty name is rejected with a toast and the dialog stays open, so the same dialog can
        // then be filled in and confirmed.
        Steps.clickText(add.getWindow().getDecorView(), "确定");
        assertEquals("请填写标签名称", toast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_tag_name)).setText("外婆家");
        Steps.clickText(add.getWindow().getDecorView(), "确定");
        waitFor(() -> names(screen).equals("爷爷家;外婆家;"));

        // ivEdit opens the rename dialog prefilled with the row's current name.
        Dialog rename = openRow(screen, 0, R.id.ivEdit);
        EditText name = rename.findViewById(R.id.et_tag_name);
        assertEquals("爷爷家", name.getText().toString());
        name.setText("");
        Steps.clickText(rename.getWindow().getDecorView(), "确定");
        assertEquals("请填写标签名称", toast());
        assertTrue(rename.isShowing());
        name.setText("姥姥家");
        Steps.clickText(rename.getWindow().getDecorView(), "确定");
        waitFor(() -> "编辑成功".equals(toast()));
        assertEquals("姥姥家;外婆家;", names(screen));

        // ivDel on the second row opens a confirmation whose delete button removes that tag.
        Steps.clickText(openRow(screen, 1, R.id.ivDel).getWindow().getDecorView(), "删除");
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals("姥姥家;", names(screen));
        // what the server stored is what the screen shows when opened again
        TagManageActivity again = open(TagManageActivity.class);
        waitFor(() -> names(again).equals("姥姥家;"));
    }
}
