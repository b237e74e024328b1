/*
 * Holds app-wide mutable static state: the preferences tag, merchant location, network flag,
 * request codes, login and update data, the last error text, version numbers and the download
 * path. These fields have no locking, and any code may read or replace them. For example,
 * ShopTypeActivity writes errorInfo from a server retMsg. initImageConfig sets up the singleton
 * ImageLoader and fills the shared options that image displays use.
 */
package com.mq.mq_manager.system;

import android.content.Context;
import android.graphics.Bitmap;

import com.mq.mq_manager.model.Company;
import com.mq.mq_manager.model.UpdateModel;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Global {
	
	// 配置信息
	final public static String SP_TAG = "mq_app";
	/**
	 * Stays null until initImageConfig has run.
	 */
	public static DisplayImageOptions options;

	// 位置信息
	public static double latitude = 0.0d; // 商家维度
	public static double lontitude = 0.0d; // 商家经度
	public static String locationAddress = ""; // 商家位置名称
	public static String locationCity = ""; // 商家所在城市

	/**
	 * Starts as false and stays false until some code sets it.
	 */
	public static boolean isNet = false; // 是否连接网络

	// 百度地图
	public static String strBaiduKey = "YOUR_BAIDU_MAP_KEY"; // 百度地图key

	// 固定请求码
	public static int r_shoptype = 101; // 选择商家类型
	public static int r_addproduct = 102; // 添加商品页面

	// 商家验证登录信息
	public static Company login_shop_info = null;

	// 缓存刚开应用的信息
	public static UpdateModel um = null;

	// 商品页面是修改(true)还是新增(false)
	public static boolean isModify = false;

	// 登录返回信息
	public static boolean isvalid = false;
	/**
	 * Holds the most recent server error message, for example the retMsg that ShopTypeActivity
	 * stores when retCode is not "1".
	 */
	public static String errorInfo = "";

	// 升级所需数据
	public static int localVersion = 0;
	public static String localVersionName = "1.0";
	public static int serverVersion = 0;

	// 下载文件目录
	public static String downloadDir = "mq/cache/download/";

	/**
	 * Must run before ImageLoader.getInstance() displays images and before options is read.
	 */
	public static void initImageConfig(Context ctx) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(ctx,
				"mq/cache/imageCache");
		// Creates the cache directory so the disk cache has a folder to write into.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// LIFO processing loads the most recently requested images first, such as the rows
		// currently visible while scrolling. HashCodeFileNameGenerator names each cached file
		// after the hashCode of its URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx)
				.memoryCacheExtraOptions(800, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1)
				// 设置低优先级
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				// 内存缓存大小
				.memoryCacheSize(2 * 1024 * 1024)
				// 缓存到内存的最大数据
				.memoryCacheSizePercentage(13)
				// 可用内存的百分比
				.diskCache(
						new UnlimitedDiscCache(cacheDir)
				).diskCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(100)
				// 最大缓存文件个数
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 将保存的时候的URI名称用hashCode命名
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(new BaseImageDownloader(ctx))
				.imageDecoder(new BaseImageDecoder(false))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

		// RGB_565 uses 2 bytes per pixel instead of 4. An 800 by 800 bitmap therefore takes
		// 1,280,000 bytes. IN_SAMPLE_POWER_OF_2 reduces images by factors of 2, 4 and so on.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 是否緩存都內存中
				.cacheOnDisk(true)
				// 是否緩存到sd卡上
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

	}
}
