/*
 * Stand-in for luozm Captcha (com.luozm.captcha.Captcha): a slider puzzle check, written for an XML tag.
 * A picture with a square gap, the piece cut from it, and a SeekBar that moves the piece. Releasing the slider
 * with the piece over the gap (within a small tolerance) calls onAccess(time in ms since the slider was
 * touched); otherwise onFailed(count) and the slider goes back to the start, and at the maximum number of
 * failures (3) onMaxFailed() and the slider locks. The text each returns is shown under the slider.
 * The picture comes from the tag's android:src and from setBitmap(resId); it must be a raster image.
 */
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class Captcha extends LinearLayout {

    public interface CaptchaListener {

        String onAccess(long time);

        String onFailed(int count);

        String onMaxFailed();
    }

    private static final int MAX_FAILED_COUNT = 3;
    /** How far (as a share of the track) the piece may be from the gap and still fit. */
    private static final float TOLERANCE = 0.03f;

    private final PuzzleView puzzleView;
    private final SeekBar seekBar;
    private final TextView tvInfo;
    private final Random random = new Random();
    private CaptchaListener captchaListener;
    private int failCount;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        puzzleView = new PuzzleView(context);
        addView(puzzleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvInfo = new TextView(context);
        tvInfo.setText("拖动滑块完成拼图");
        addView(tvInfo);

        int src = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        reset(src == 0 ? null : BitmapFactory.decodeResource(getResources(), src));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                puzzleView.setBlockFraction(progress / (float) bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check();
            }
        });
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    /**
     * A new picture with a new gap; the slider goes back to the start.
     */
    public void setBitmap(int resId) {
        reset(BitmapFactory.decodeResource(getResources(), resId));
    }

    private void reset(Bitmap bitmap) {
        puzzleView.setBitmap(bitmap, 0.4f + random.nextFloat() * 0.55f, 0.1f + random.nextFloat() * 0.45f);
        seekBar.setProgress(0);
    }

    private void check() {
        float position = seekBar.getProgress() / (float) seekBar.getMax();
        if (Math.abs(position - puzzleView.gapFraction) <= TOLERANCE) {
            seekBar.setEnabled(false);
            tvInfo.setTextColor(Color.rgb(0x2e, 0x9d, 0x4a));
            tvInfo.setText(captchaListener.onAccess(SystemClock.uptimeMillis() - startTime));
            return;
        }
        failCount++;
        tvInfo.setTextColor(Color.RED);
        if (failCount >= MAX_FAILED_COUNT) {
            seekBar.setEnabled(false);
            tvInfo.setText(captchaListener.onMaxFailed());
        } else {
            tvInfo.setText(captchaListener.onFailed(failCount));
            seekBar.setProgress(0);
        }
    }

    /**
     * Draws the picture, the gap (darkened) and the piece at the slider's position. Positions are shares of the
     * view: gapFraction and the piece's place along the track (width minus the piece), gapTop down the height.
     */
    private static class PuzzleView extends View {

        private final Paint gapPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap bitmap;
        private float gapFraction;
        private float gapTop;
        private float blockFraction;

        PuzzleView(Context context) {
            super(context);
            gapPaint.setColor(Color.argb(160, 0, 0, 0));
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(3);
        }

        void setBitmap(Bitmap bitmap, float gapFraction, float gapTop) {
            this.bitmap = bitmap;
            this.gapFraction = gapFraction;
            this.gapTop = gapTop;
            requestLayout();
            invalidate();
        }

        void setBlockFraction(float blockFraction) {
            this.blockFraction = blockFraction;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = bitmap == null ? width / 2 : width * bitmap.getHeight() / bitmap.getWidth();
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            float size = height / 3f;
            float top = gapTop * height;
            float gapLeft = gapFraction * (width - size);
            float blockLeft = blockFraction * (width - size);
            float scale = bitmap.getWidth() / (float) width;
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
            RectF gap = new RectF(gapLeft, top, gapLeft + size, top + size);
            canvas.drawRect(gap, gapPaint);
            Rect piece = new Rect((int) (gapLeft * scale), (int) (top * scale),
                    (int) ((gapLeft + size) * scale), (int) ((top + size) * scale));
            RectF block = new RectF(blockLeft, top, blockLeft + size, top + size);
            canvas.drawBitmap(bitmap, piece, block, null);
            canvas.drawRect(block, borderPaint);
        }
    }
}
