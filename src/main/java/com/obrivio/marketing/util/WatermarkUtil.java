/*
 * Stamps a photo file in place with a text watermark built from a stored running counter and the
 * current time. addTextImg decodes the file, rotates it upright from its EXIF orientation, draws
 * the text near the bottom right, rewrites the file as JPEG, increments the counter and asks the
 * media scanner to index the file. Failures are logged and shown as a toast; one before the write
 * leaves the counter unchanged.
 */
package com.obrivio.marketing.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.obrivio.marketing.appconfig.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WatermarkUtil {


    public static void addTextImg(String absolutePath) {
        Bitmap rawBitmap ;
        Bitmap rawBitmap2 = null;
        try {
            // decodeFile gives null for an unreadable image; that null later raises an exception
            // caught below, which shows the toast.
            rawBitmap = BitmapFactory.decodeFile(absolutePath);
            //处理图片旋转角度
            int degree = readPictureDegree(absolutePath);
            if (degree != 0) {

                /* 旋转图片 */
                Matrix m = new Matrix();
                m.postRotate(degree);

                // Rotating by 90 or 270 degrees swaps width and height; filtering smooths the
                // rotated pixels.
                rawBitmap2 = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), m, true);

            }
            Bitmap waterImg ;
            if(rawBitmap2 !=null){
                waterImg = rawBitmap2;
            }else{
                waterImg =rawBitmap;
            }


            //添加文字水印
            int imgNum = SpUtil.getSharedIntData(MyApplication.getAppContext(), "imgNum");
            DecimalFormat df = new DecimalFormat("000000");
            // Example: imgNum 42 formats as 000042, followed by @ and the time as yyyyMMddHHmmss;
            // counts above 999999 print more digits.
            String textWaterMark = "水印："+df.format(imgNum)+"@"+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            // The source is recycled after copying, so waterImg is unusable once this returns.
            Bitmap bitmap = addTextWatermark(
                    waterImg, // 原始图片资源
                    textWaterMark,  // 待添加的文字水印
                    150,    // 文字大小，单位px
                    Color.BLACK, // 字体颜色
                    50, // 相对于右边缘的偏移
                    50, // 相对于底边的偏移
                    false,  // 是否同时绘制在左侧
                    true    // 是否回收原图（当原图不再使用的时候）
            );

            File file = new File(absolutePath);
            // Compressed in memory first, so the photo file is rewritten only once the JPEG is whole.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The new JPEG carries no EXIF orientation, so viewers show the already rotated pixels
            // as they are.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bos.toByteArray());
            }
            // Incremented only after the file is written, so a failed write reuses the same number
            // next time.
            SpUtil.setSharedIntData(MyApplication.getAppContext(), "imgNum", imgNum+1);
            MyApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + absolutePath)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort("可能因硬件原因压缩照片异常 请重新拍照！("+e.getMessage()+")");
        }
    }

    /**
     * 添加文字水印
     *
     * @param src         原始图片资源
     * @param waterMark   水印文字
     * @param textSize    文字大小
     * @param color       文字颜色
     * @param offsetRight 相对于右边的偏移，单位px
     * @param offsetBtm   相对于底部的偏移，单位px
     * @param isCenter    为 true 时同时绘制在左侧
     * @param recycleSrc  是否回收原始图片
     * @return
     */
    public static Bitmap addTextWatermark(Bitmap src, String waterMark, int textSize, int color,
                                           float offsetRight, float offsetBtm, boolean isCenter, boolean recycleSrc) {
        if (isEmptyBitmap(src) || waterMark == null) return null;
        // Drawing goes onto a mutable copy, leaving src untouched until it is optionally recycled.
        Bitmap ret = src.copy(src.getConfig(), true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(ret);
        Rect bounds = new Rect();

        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.getTextBounds(waterMark, 0, waterMark.length(), bounds);
        // x puts the text's right edge offsetRight px from the right border; y puts its bottom
        // offsetBtm px above the bottom, since bounds.top is negative above the baseline. Example:
        // height 3000, bounds top -110 and height 140, offset 50 give baseline 3000 - 140 + 110 -
        // 50 = 2920.
        canvas.drawText(waterMark, src.getWidth() - offsetRight - bounds.width() - bounds.left,
                src.getHeight() - bounds.height() - bounds.top - offsetBtm, paint);
        if (isCenter) {
            // When isCenter is true, a second copy starts offsetRight px from the left border on
            // the same baseline.
            canvas.drawText(waterMark,
                    offsetRight,
                    src.getHeight() - bounds.height() - bounds.top - offsetBtm, paint);
        } else {
            canvas.drawText(waterMark, src.getWidth() - offsetRight - bounds.width() - bounds.left,
                    src.getHeight() - bounds.height() - bounds.top - offsetBtm, paint);
        }
        if (recycleSrc && !src.isRecycled()) src.recycle();

        return ret;
    }

    public static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            // An unreadable file throws IOException here, leaving degree at 0 so the image is used
            // unrotated.
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to default and give 0, so those photos
            // stay as decoded.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
