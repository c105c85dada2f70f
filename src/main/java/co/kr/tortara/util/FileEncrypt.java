package co.kr.tortara.util;

import android.app.Application;

/**
 * Native file encryption wrapper.
 */
public class FileEncrypt {
	private static boolean initialized = false;
	
	private static native void ninitKey(Application application);
	
	/**
	 * Initializes encryption key once per process.
	 * @param application application passed to the native key setup
	 */
	public static void initOnce(Application application) {
		// Not synchronized; concurrent first calls may both run ninitKey.
		if (!initialized) {
			ninitKey(application);
			initialized = true;
		}
	}
	
	/**
	 * Encrypts and saves data to file.
	 * @param data data to encrypt
	 * @param destPath destination file path
	 * @param mode flag passed to native code
	 * @return true if save succeeded
	 */
	public static native boolean saveEncryptedData(byte[] data, String destPath, int mode);
}
