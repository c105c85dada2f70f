/*
 * Static helpers that save and load game options and account text in shared preferences through
 * AppPrefs. Several getters also copy the value they read into a GameState static field. Account
 * strings are XXTEA-encrypted with one fixed key string, then Base64-encoded and stored;
 * getDeviceEmail reverses those steps. Option getters parse the stored text with Integer.parseInt,
 * so a stored value that is not a number throws NumberFormatException.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Application;
import android.util.Base64;

import java.util.ArrayList;

public final class AppSettings
{
	private static AppSettings instance = null;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	public float scrollSpeed = 0;
	public int selectedMusic = 0;
	public int selectedDifficulty = 0;
	public int selectedLevel = 0;
	public int playCount = 0;
	public int stageIndex = 0;
	public org.json.JSONArray database = null;
	/**
	 * Lookup table read by MusicListItemView.decryptText, which maps a text key to the string
	 * shown. It must be set before any header or footer row is bound.
	 */
	public org.json.JSONObject cipher = null;	
	public ArrayList<ResourceItem> resourceItems = null;
	public int selectedMusicId = 0;
	
	public static AppSettings getInstance()
	{
		if(instance == null)
			instance = new AppSettings();
			
		return instance;
	}	
	
	/**
	 * Stores the Base64 form of the XXTEA-encrypted key under "TwitterID". key.getBytes() uses the
	 * platform default charset.
	 */
	public static void setTwitterId(final Application application, final String key)
	{
		new co.kr.tortara.util.XxteaCipher();
				
		byte[] value3 = co.kr.tortara.util.XxteaCipher.encrypt(key.getBytes(), "RebuildingOfTheS".getBytes());
		value3 = Base64.encode(value3, Base64.DEFAULT);
		
		final String encrypted = new String(value3);
		
		AppPrefs.getInstance();
		AppPrefs.putString(application, "TwitterID", encrypted);
	}
	
	/**
	 * Same encoding as setTwitterId, stored under "TwitterPW".
	 */
	public static void setTwitterPw(final Application application, final String key)
	{
		new co.kr.tortara.util.XxteaCipher();
		
		byte[] value3 = co.kr.tortara.util.XxteaCipher.encrypt(key.getBytes(), "RebuildingOfTheS".getBytes());
		value3 = Base64.encode(value3, Base64.DEFAULT);
		
		final String encrypted = new String(value3);

		AppPrefs.getInstance();
		AppPrefs.putString(application, "TwitterPW", encrypted);
	}
	
	/**
	 * Any stored value except 2 counts as on, including the "0" returned for a missing key. The
	 * result is also written to GameState.nonstopMode.
	 */
	public static boolean isEffectVoiceOn(final Application application)
	{
		AppPrefs.getInstance();
		GameState.nonstopMode = Integer.parseInt(AppPrefs.getString2(application, "EffectVoice")) != 2;
		
		return GameState.nonstopMode;
	}
	
	/**
	 * A stored "0", which is also the missing-key default, leaves GameState.randomType unchanged
	 * and returns it. A stored "3" would set it to 3 and return 3.
	 */
	public static int getRandomType(final Application application)
	{
		AppPrefs.getInstance();
		
		final String randomType = AppPrefs.getString2(application, "RandomType");
		
		if(!randomType.equals("0"))
		{
			GameState.randomType = Integer.parseInt(randomType);
		}			
		
		return GameState.randomType;
	}
	
	/**
	 * Same rule as getRandomType, for "SpeedType" and GameState.speedType.
	 */
	public static int getSpeedType(final Application application)
	{
		AppPrefs.getInstance();
		
		final String speedType = AppPrefs.getString2(application, "SpeedType");
		
		if(!speedType.equals("0"))
		{
			GameState.speedType = Integer.parseInt(speedType);
		}		
			
		return GameState.speedType;
	}
	
	/**
	 * Same rule as getRandomType, for "FadeType" and GameState.fadeType.
	 */
	public static int getFadeType(final Application application)
	{
		AppPrefs.getInstance();
		
		final String fadeType = AppPrefs.getString2(application, "FadeType");
		
		if(!fadeType.equals("0"))
		{
			GameState.fadeType = Integer.parseInt(fadeType);
		}			
		
		return GameState.fadeType;
	}
	
	/**
	 * Same on-unless-2 rule as isEffectVoiceOn; the result is kept in GameState.facebookShared.
	 */
	public static boolean isVibrationOn(final Application application)
	{
		AppPrefs.getInstance();
		GameState.facebookShared = Integer.parseInt(AppPrefs.getString2(application, "Vibration")) != 2;		
		
		return GameState.facebookShared;
	}
	
	/**
	 * Same on-unless-2 rule; the result is kept in GameState.mobileAlert.
	 */
	public static boolean isMobileAlertOn(final Application application)
	{
		AppPrefs.getInstance();
		GameState.mobileAlert = Integer.parseInt(AppPrefs.getString2(application, "MobileAlert")) != 2;
		
		return GameState.mobileAlert;
	}
	
	/**
	 * Same on-unless-2 rule; the result is kept in GameState.autoPlay.
	 */
	public static boolean isPushAlertOn(final Application application)
	{
		AppPrefs.getInstance();
		GameState.autoPlay = Integer.parseInt(AppPrefs.getString2(application, "PushAlert")) != 2;
		
		return GameState.autoPlay;
	}
	
	/**
	 * Saves the text and keeps GameState.version in step with it.
	 */
	public static void setBugsVersion(final Application application, final String key)
	{
		AppPrefs.getInstance();
		AppPrefs.putString(application, "BugsVersion", key);	
		GameState.version = key;
	}
	
	public static void setPrevVersion(final Application application, final String key)
	{
		AppPrefs.getInstance();
		AppPrefs.putString(application, "PrevVersion", key);
	}
	
	/**
	 * An empty key is stored as "" without encryption. getDeviceEmail then returns "" for it,
	 * because it only decrypts stored text longer than three characters.
	 */
	public static void setDeviceEmail(final Application application, final String key)
	{
		if(key.length() > 0)
		{
			new co.kr.tortara.util.XxteaCipher();
			
			byte[] value3 = co.kr.tortara.util.XxteaCipher.encrypt(key.getBytes(), "RebuildingOfTheS".getBytes());
			value3 = Base64.encode(value3, Base64.DEFAULT);
			
			final String encrypted = new String(value3);
	
			AppPrefs.getInstance();
			AppPrefs.putString(application, "DeviceEmail", encrypted);
		}
		else
			AppPrefs.putString(application, "DeviceEmail", "");
	}
	
	/**
	 * Stored values of three characters or fewer, such as "" or the missing-key "0", give "".
	 * Longer values are Base64-decoded, XXTEA-decrypted with the same key string, and turned into
	 * a String using the default charset.
	 */
	public static String getDeviceEmail(final Application application)
	{
		String decrypted = "";
		
		AppPrefs.getInstance();
		
		if(AppPrefs.getString2(application, "DeviceEmail").length() > 3)
		{
			new co.kr.tortara.util.XxteaCipher();
			
			AppPrefs.getInstance();
			
			final byte[] value = Base64.decode(AppPrefs.getString2(application, "DeviceEmail"), Base64.DEFAULT);
			final byte[] value2 = co.kr.tortara.util.XxteaCipher.decrypt(value, "RebuildingOfTheS".getBytes());
			
			decrypted = new String(value2);
		}
		
		return decrypted;
	}
	
	/**
	 * Same handling as setDeviceEmail, stored under "DeviceEmailPassword".
	 */
	public static void setDeviceEmailPassword(final Application application, final String key)
	{
		if(key.length() > 0)
		{
			new co.kr.tortara.util.XxteaCipher();
			
			byte[] value3 = co.kr.tortara.util.XxteaCipher.encrypt(key.getBytes(), "RebuildingOfTheS".getBytes());
			value3 = Base64.encode(value3, Base64.DEFAULT);
			
			final String encrypted = new String(value3);
	
			AppPrefs.getInstance();
			AppPrefs.putString(application, "DeviceEmailPassword", encrypted);
		}
		else
			AppPrefs.putString(application, "DeviceEmailPassword", "");
	}
	
	/**
	 * A stored "0" or a missing key returns GameState.emptySuffix unchanged; any other text
	 * replaces it first.
	 */
	public static String getAppVersion(final Application application)
	{
		AppPrefs.getInstance();
		final String result = AppPrefs.getString2(application, "AppVersion");
		
		if(!result.equals("0"))
		{
			GameState.emptySuffix = result;
		}
		
		return GameState.emptySuffix;
	}
}
