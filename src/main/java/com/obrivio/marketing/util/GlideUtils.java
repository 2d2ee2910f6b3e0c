/*
 * Loads an image through Glide into an ImageView, center-cropped and with rounded corners.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide加载图片
 */
public class GlideUtils {

    /**
     * 加载圆角图片
     *
     * @param url         网络地址或本地路径
     * @param radius      圆角(dp)
     * @param placeholder 加载中显示的图片
     * @param error       加载失败显示的图片
     */
    public static void roundImg(Context context, String url, int radius, ImageView imageView, int placeholder, int error) {
        // The transforms run in order: CenterCrop first fills the view's bounds, then
        // RoundTransform rounds the corners of the cropped bitmap.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundTransform(radius))
                .placeholder(placeholder)
                .error(error);
        // Glide.with(context) ties the request to the lifecycle of that context.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
