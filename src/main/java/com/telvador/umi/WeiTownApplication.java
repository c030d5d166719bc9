package com.telvador.umi;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 保存实例与首个 MainActivity, 初始化图片加载器
 */
public class WeiTownApplication extends Application {

	private static WeiTownApplication instance;

	// 第一个 MainActivity, 由 MainActivity.onCreate 写入, 它的 onDestroy 清除
	public MainActivity mainActivity;

	public static WeiTownApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 所有页面的图片都经 ImageLoader 显示
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
}
