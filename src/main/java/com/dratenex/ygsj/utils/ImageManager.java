/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader instance, using
 * one placeholder resource for the loading, empty-address and failure states.
 */
package com.dratenex.ygsj.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载(Universal Image Loader，在BaseApplication中初始化)
 */
public class ImageManager {

    /**
     * 加载图片：加载中、地址为空、加载失败时都显示默认图片
     */
    public static void displayImage(ImageView imageView, String url, int placeholderRes) {
        if (imageView == null) {
            return;
        }
        // Cached in memory and on disk; RGB_565 stores two bytes per pixel instead of four and has
        // no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // If the loader itself throws, the placeholder is set directly so the view is not left
        // blank.
        try {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        } catch (Exception e) {
            System.out.println("----ImageManager displayImage-->" + e.getMessage());
            imageView.setImageResource(placeholderRes);
        }
    }
}
