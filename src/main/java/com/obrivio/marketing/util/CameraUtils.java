/*
 * Picks the camera preview or picture size whose aspect ratio is nearest the screen's. Both public
 * methods pass the supported list and the current size to one shared search.
 */
package com.obrivio.marketing.util;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * 相机分辨率选择
 */
public class CameraUtils {

    /**
     * 最合适的预览分辨率
     */
    public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
        return findBestSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize(), screenResolution);
    }

    /**
     * 最合适的照片分辨率
     */
    public static Point findBestPictureSizeValue(Camera.Parameters parameters, Point screenResolution) {
        return findBestSize(parameters.getSupportedPictureSizes(), parameters.getPictureSize(), screenResolution);
    }

    /**
     * 宽高比最接近屏幕的尺寸, 比例相同时取最大的. 相机尺寸是横屏的, 所以屏幕按长边/短边比较
     */
    private static Point findBestSize(List<Camera.Size> sizes, Camera.Size defaultSize, Point screenResolution) {
        // The ratio is the long side over the short side, so 1080x2340 gives about 2.17 in either
        // orientation.
        double screenRatio = (double) Math.max(screenResolution.x, screenResolution.y)
                / Math.min(screenResolution.x, screenResolution.y);
        // If the list is empty, the current camera size is returned.
        Camera.Size best = defaultSize;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - screenRatio);
            // A size wins when its ratio is more than 0.01 closer, or within 0.01 and larger in
            // area. For a 2.17 screen, 1280x720 ties 1920x1080 at diff 0.39 and loses on area.
            if (diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }
}
