package com.obrivio.marketing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** What a user does in forms, dialogs and pickers; what the camera or gallery hands back. */
final class Steps {

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The first view under root of the type (and showing the text, if given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void clickText(View root, String text) {
        TextView view = find(root, TextView.class, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + ScreenTestBase.texts(root));
        }
        ScreenTestBase.click(view);
    }

    static NumberPicker picker() {
        return dialog() == null ? null : find(dialog(), NumberPicker.class, null);
    }

    /** Turns the open picker to the item at index and confirms it. */
    static void pick(int index) {
        picker().setValue(index);
        clickText(dialog(), "确定");
    }

    static void allowCamera(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static LocalMedia media(String suffix) throws IOException {
        File file = File.createTempFile("media", suffix);
        Files.write(file.toPath(), file.getName().getBytes());
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        return media;
    }

    /** PictureSelector takes taps less than a second (wall clock) apart for one: as if a second had passed. */
    static void aSecondLater() throws Exception {
        ScreenTestBase.reset(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** A second later hands the result to the listener the screen gave PictureSelector. */
    static void handBack(LocalMedia... result) throws Exception {
        aSecondLater();
        PictureSelectionConfig.listener.onResult(Arrays.asList(result));
        ScreenTestBase.idle();
    }
}
