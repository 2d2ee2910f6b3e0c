/*
 * Robolectric checks on three shared helpers: the corner rounding done by RoundTransform, how
 * WatermarkUtil treats a photo file it cannot decode, and how MsgCenterItemAdapter rebinds a
 * message row. Each test builds its own input and checks pixels, file bytes or row text. The row
 * test lays out the list and reads views through the private helpers at the end, and turns JSON
 * into message records with GsonUtil.
 */
package com.obrivio.marketing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.google.gson.reflect.TypeToken;
import com.obrivio.marketing.R;
import com.obrivio.marketing.ScreenTestBase;
import com.obrivio.marketing.domain.MsgCenterItem;
import com.obrivio.marketing.ui.adapter.MsgCenterItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import rxhttp.wrapper.utils.GsonUtil;

/** The parts several screens share: rounded pictures, the watermark on a meter photo, the message rows. */
public class SharedPartsTest extends ScreenTestBase {

    /**
     * Native graphics mode makes Robolectric really draw into the bitmap, so getPixel reads the
     * rounded result.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRoundTransformKeepsItsOwnRadius() {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        RoundTransform small = new RoundTransform(5);
        // A second transform with a larger radius is built and then dropped; if instances shared
        // one radius, the first transform's output would show the corner of radius 30.
        new RoundTransform(30);
        Bitmap round = small.transform(new BitmapPoolAdapter(), square, 100, 100);
        // This point lies 3 dp in from the corner. With radius 5 the arc's centre sits at (5,5),
        // about 2.8 away, so the point stays opaque. With radius 30 it would be about 38 from
        // (30,30), so the rounding would clear it.
        int inside = Math.round(3 * Resources.getSystem().getDisplayMetrics().density);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(255, Color.alpha(round.getPixel(inside, inside)));
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsKept() throws Exception {
        File photo = File.createTempFile("dial", ".jpg");
        byte[] bytes = "not a picture".getBytes();
        Files.write(photo.toPath(), bytes);
        // False makes Robolectric's decoder return null for bytes that are not an image, instead
        // of giving a made-up bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        WatermarkUtil.addTextImg(photo.getPath());
        // The file must keep its exact bytes: addTextImg must not rewrite or empty a photo it
        // cannot decode.
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void aReusedMessageRowShowsOnlyItsMessage() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        MsgCenterItemAdapter adapter = new MsgCenterItemAdapter(screen);
        list.setAdapter(adapter);
        screen.setContentView(list);
        // The final check expects row 0 to show the second message, whose title and content are
        // empty strings, with none of this message's text left over.
        adapter.addDatas(messages("[{\"title\":\"账单通知\",\"content\":\"本期账单已出\",\"pushTime\":0,\"type\":3}]"));
        lay(list);
        adapter.addDatas(messages("[{\"title\":\"\",\"content\":\"\",\"pushTime\":0,\"type\":3}]"));
        lay(list);
        View row = list.getChildAt(0);
        assertEquals("", text(row, R.id.tv_msg_title) + text(row, R.id.tv_desc));
    }

    private static void lay(RecyclerView list) {
        idle();
        // A RecyclerView creates and binds rows only while it is laid out, so the list is measured
        // and laid out here at a fixed 1080x1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<MsgCenterItem.RecordsBean> messages(String json) {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds RecordsBean objects.
        return GsonUtil.fromJson(json, new TypeToken<List<MsgCenterItem.RecordsBean>>() {
        }.getType());
    }
}
