/*
 * Loads network images into ImageViews through the ImageLoader singleton. from returns a new
 * instance that holds no state. The three-argument displayImage forwards to the static
 * com.dratenex.ygsj.utils.ImageManager, while the five-argument one builds its own options and
 * decodes the image to the given size.
 */
package com.dratenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 旧版网络图片加载(实例方式)，同样使用在BaseApplication中初始化的Universal Image Loader
 */
public class ImageManager {

	public static ImageManager from(Context context) {
		return new ImageManager();
	}

	public void displayImage(ImageView imageView, String url, int defaultRes) {
		com.dratenex.ygsj.utils.ImageManager.displayImage(imageView, url, defaultRes);
	}

	/**
	 * 按给定宽高(像素)解码图片后显示；加载中、地址为空、加载失败时显示默认图片
	 */
	public void displayImage(ImageView imageView, String url, int defaultRes, int width, int height) {
		// The options are rebuilt on every call. RGB_565 uses two bytes per pixel instead of four,
		// so a 200×200 bitmap takes 80,000 bytes instead of 160,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		try {
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
					new ImageSize(width, height), null, null);
		} catch (Exception e) {
			System.out.println("----ImageManager displayImage-->" + e.getMessage());
			// If the loader throws, for example because it was never initialized, the default
			// image is set directly.
			imageView.setImageResource(defaultRes);
		}
	}
}
