/*
 * Runs at process start: it sets the isDebug flag on L, configures the Universal Image Loader
 * singleton and builds three shared display-option sets that other code reads statically, such as
 * advOptions for pager images. The loader must be set up here before any displayImage call made
 * through the static imageLoader field, which holds the same singleton.
 */
package com.dorritia.yibengbeng.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.util.L;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options;
	public static DisplayImageOptions headOptions;
	public static DisplayImageOptions advOptions;
	
	@Override
	public void onCreate() {
		initLog();
		initImageLoader(getApplicationContext());
		options = optionsInit(0);
		headOptions = optionsInit(1);
		advOptions = optionsInit(2);
	}
	
	
	/**
	 * Types 0, 1 and 2 pick the drawable shown while loading, for an empty URI and on failure.
	 * Only type 1 skips memory and disc caching, and any other type leaves the drawable id at 0.
	 */
	private DisplayImageOptions optionsInit(int type) {
		int img = 0;
		if (type == 0) {
			img = R.drawable.head_portrait_img2;
		} else if (type == 1) {
			img = R.drawable.head_img;
		} else if (type == 2) { //广告
			img = R.drawable.adv_img2;
		}
		DisplayImageOptions options;
		if (type == 1) {
			options = new DisplayImageOptions.Builder()
			.showStubImage(img).showImageForEmptyUri(img)
			.showImageOnFail(img).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		} else {
			options = new DisplayImageOptions.Builder()
			.showStubImage(img).showImageForEmptyUri(img)
			.showImageOnFail(img).cacheInMemory()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc().build();
		}
		return options;
	}

	private void initImageLoader(Context context) {
		// LIFO serves the newest request first, and disc cache file names are MD5 hashes of the
		// image URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	private void initLog() {
		L.isDebug = true;
	}
}
