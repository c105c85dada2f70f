package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.tapsonic_cn.music.ShopManager;

/**
 * Warms the shop data (products and the point-shop page) in the background, so that the shop
 * popup opens without waiting. A call while a load runs does nothing.
 */
public final class ShopPreloader {
	private static Thread loader = null;

	/**
	 * Synchronized with the isAlive check, so two calls cannot start two loaders.
	 */
	public static synchronized void preload(final Application app) {
		if (loader != null && loader.isAlive())
			return;
		loader = new Thread(new Runnable() {
			public void run() {
				try {
					ShopManager.getInstance().loadShopData(app);
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so it never keeps the process from exiting.
		loader.setDaemon(true);
		loader.start();
	}
}
