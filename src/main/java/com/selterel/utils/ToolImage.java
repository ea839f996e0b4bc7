/*
 * Sets up the shared Universal Image Loader singleton and displays images through it.
 * initImageLoader configures the singleton only on the first call, with an unlimited disc cache
 * and the fade options from getFadeOptions as the default. displayImage calls initImageLoader
 * every time, so callers need no separate init step, and every later call reuses that first
 * configuration.
 */
package com.selterel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selterel.app.MyApplication;

import java.io.File;

/**
 * 图片加载（Universal Image Loader）
 */
public class ToolImage {

	/**
	 * 第一次调用时配置 ImageLoader（缓存目录 MyApplication.IMAGE_CACHE），之后直接返回同一个实例
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only the first call configures the loader; later calls keep whatever settings that call
		// chose, including its placeholder images.
		if (!imageLoader.isInited()) {
			// The cache folder is named by MyApplication.IMAGE_CACHE. UnlimitedDiscCache never
			// removes files because of size.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, MyApplication.IMAGE_CACHE);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.defaultDisplayImageOptions(getFadeOptions(MyApplication.loadingImageResId,
							MyApplication.errorImageResid, MyApplication.emptyImageResId))
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 加载中、加载失败、地址为空时各显示一张图，加载完成后淡入
	 */
	public static DisplayImageOptions getFadeOptions(int loadingImageResId, int errorImageResid, int emptyImageResId) {
		return new DisplayImageOptions.Builder()
				.showStubImage(loadingImageResId)
				.showImageOnFail(errorImageResid)
				.showImageForEmptyUri(emptyImageResId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * 用默认（淡入）选项显示图片
	 */
	public static void displayImage(String url, ImageView imageView) {
		// The view's own Context is enough to configure the loader when this is the first image
		// shown.
		initImageLoader(imageView.getContext()).displayImage(url, imageView);
	}
}
