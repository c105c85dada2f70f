/*
 * Reads a file's bytes through StorageCache, takes their CRC32 checksum and passes bytes, key and
 * checksum to FileEncrypt.saveEncryptedData; init hands the Application to FileEncrypt.initOnce.
 */
package co.kr.tortara.util;

import android.app.Application;

import java.util.zip.CRC32;

public final class EncryptedDataStore {
	private static EncryptedDataStore instance = null;
	
	public static EncryptedDataStore getInstance()
	{
		if (instance == null) {
			instance = new EncryptedDataStore();
		}
		
		return instance;
	}
	
	public static void init(Application app)
	{
		FileEncrypt.initOnce(app);
	}
	
	private EncryptedDataStore()
	{
		
	}
	
	public static void saveEncrypted(String aPath, String aKey)
	{
		StorageCache.getInstance();
		byte[] data = StorageCache.readFileBytes(aPath);
		CRC32 crc = new CRC32();
		crc.update(data);
		
		//방법1. CRC - int으로 획득...
		long crcValues = crc.getValue();
		// CRC32 values run from 0 to 2^32-1; the cast keeps the low 32 bits, so 0xFFFFFFFF becomes
		// -1.
		int crcValue = (int) (crcValues);
		
		FileEncrypt.saveEncryptedData(data, aKey, crcValue);
	}
}
