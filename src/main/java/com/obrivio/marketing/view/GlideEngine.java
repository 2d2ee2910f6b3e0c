/*
 * Implements PictureSelector's image engine on top of Glide, so the picker's folder covers, grid
 * cells, GIFs and previews all load through one shared instance. Plain loads go straight into an
 * ImageView. Folder covers and grid cells are decoded at a fixed override size and centre-cropped.
 * Both preview overloads funnel into loadLongImage. That method decodes a Bitmap and, once the
 * size is known, chooses whether the long-image view or the plain view shows it, while the
 * optional callback shows and hides the picker's loading state.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载引擎, 通过 Glide 加载
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares one
     * engine; the private constructor leaves this as the only way to get one.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载网络图片适配长图方案
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadLongImage(context, url, imageView, longImageView, callback);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        // Same path without a callback; loadLongImage checks callback for null before each use, so
        // passing null is allowed.
        loadLongImage(context, url, imageView, longImageView, null);
    }

    /**
     * A long picture goes to longImageView and a normal one to imageView; the other view is hidden.
     */
    private void loadLongImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // A custom ImageViewTarget is used instead of into(imageView), so setResource can pick
        // between the two views once the bitmap's width and height are known.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                // super keeps ImageViewTarget's placeholder handling; only after that does the
                // callback show the loading state.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Failure only hides the loading state; neither view's visibility changes, so
                // whichever view was showing before stays visible.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // Glide passes null when the target is cleared.
                if (resource == null) {
                    return;
                }
                if (callback != null) {
                    callback.onHideLoading();
                }
                boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                // After these two lines exactly one view is visible, so a pair reused for a normal
                // picture after a long one shows the plain view again.
                longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                if (isLongImg) {
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // cachedBitmap hands the Glide bitmap to the long view; the ImageViewState
                    // passes scale 0, centre (0, 0) and orientation 0 as the starting state.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // asBitmap decodes a single frame, so a GIF cover stays still; 180 by 180 keeps the
        // decoded bitmap small for the folder list.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    /**
     * 加载gif
     */
    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /**
     * 加载图片列表图片
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Unlike the folder cover this does not force a Bitmap, so a GIF in the grid can still
        // animate; centreCrop fills each 200 by 200 cell whatever the picture's aspect.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
