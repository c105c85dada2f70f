/*
 * Lazily creates one shared holder on the first getInstance call and keeps returning it; its state
 * field holds a BitmapCache.
 */
package co.kr.tortara.util;

/**
 * 글로벌 상태 처리 관리 객체
 * 
 *
 */
public final class GlobalHolder {
	
	private static GlobalHolder instance = null;
	
	public final BitmapCache state = new BitmapCache();
	
	public static GlobalHolder getInstance() {
		if (instance == null) {
			instance = new GlobalHolder();
		}
		return instance;
	}
}
