package co.kr.tortara.util;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.brareno.ui.R;

import java.io.File;
import java.util.Date;

/**
 * 디스크 캐쉬 관리 기능
 * 
 */
public final class ImageDiskCache {
	
	/**
	 * Lazily created on first getInstance call with no locking, so only one instance exists only
	 * when all callers share a thread.
	 */
	private static ImageDiskCache instance = null;
	
	private SQLiteDatabase database = null;
	
	private DatabaseUtils dbHelper = new DatabaseUtils();
	
	private String appDataDir = "";
	private String cacheDir = "";
	
	public static ImageDiskCache getInstance() {
		if (instance == null) {
			instance = new ImageDiskCache();
		}
		return instance;
	}
	
	/**
	 * 캐쉬 정보를 초기화 한다.
	 * 
	 * @param app				APP 인스턴스
	 * @param cachePathName				디스크 캐쉬 DB 파일명
	 * @return					초기화 성공여부
	 */
	public boolean initialize(Application app, String cachePathName) {
		
		boolean result = false;
		
		try {
			
			appDataDir = app.getApplicationInfo().dataDir + File.separator;
			cacheDir = app.getResources().getString(R.string.cache_path) + File.separator;
			
			// initialize must run before any put or lookup; until the database opens, every other
			// method returns false or null.
			database = DatabaseUtils.openDatabase(app, cachePathName);
			
			if (database == null || database.isOpen() == false) {
				return false;
			}
			
			// The table is created inside a transaction so a failed create is rolled back and
			// initialize reports false.
			if (DatabaseUtils.beginTransaction(database)) {
				
				// image_url is the primary key, so each URL maps to at most one cached path.
				if (DatabaseUtils.execSql(database, "create table if not exists cache_table(image_url text primary key,cache_path text);")) {
					
					DatabaseUtils.commitTransaction(database);
					
					result = true;
				}
				else {
					DatabaseUtils.rollbackTransaction(database);
				}
			}
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * 이미지를 저장한다.
	 * 
	 * @param imageUrl	이미지 URL
	 * @param bitmap	이미지
	 * @return	성공여부
	 */
	public boolean putBitmap(String imageUrl, Bitmap bitmap) {
		
		boolean result = false;
		
		try {
			
			if (database == null || database.isOpen() == false) {
				return false;
			}
			
			// An existing entry makes this return false without writing anything; callers cannot
			// overwrite a cached image this way.
			if (getCachePath(imageUrl) != null) {
				return false;
			}
			
			String cacheFileName = generateFileName();
			
			if (cacheFileName != null) {
				
				// appDataDir and cacheDir each end with a separator, so plain concatenation yields
				// a valid path.
				String fullPath = appDataDir + cacheDir + cacheFileName;
				
				// The row is inserted only after the PNG is written, so a failed save leaves no
				// row pointing at a missing file.
				if (StorageCache.getInstance().saveBitmapAsPng(bitmap, fullPath)) {
					
					// 캐쉬정보 DB에 정보 저장
					if (DatabaseUtils.execSql(database, "insert into cache_table (image_url,cache_path) values ('" + escapeQuotes(imageUrl) + "','" + escapeQuotes(fullPath) + "');")) {
						result = true;
					}
					
				}
				
			}
			
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * PATH 정보를 저장한다.
	 * 
	 * @param imageUrl	이미지 URL
	 * @param imagePath	이미지 PATH
	 * @return	성공여부
	 */
	public boolean putPath(String imageUrl, String imagePath) {
		
		boolean result = false;
		
		if (database == null || database.isOpen() == false) {
			return false;
		}
		
		if (getCachePath(imageUrl) != null) {
			return false;
		}
		
		// 캐쉬정보 DB에 정보 저장
		if (DatabaseUtils.execSql(database, "insert into cache_table (image_url,cache_path) values ('" + escapeQuotes(imageUrl) + "','" + escapeQuotes(imagePath) + "');")) {
			result = true;
		}
		
		return result;
		
	}
	
	/**
	 * 이미지 정보를 DB에서 삭제한다.
	 * 
	 * @param imageUrl	이미지 URL
	 * @return	성공여부
	 */
	private boolean deleteByUrl(String imageUrl) {
		
		boolean result = false;
		
		try {
			
			if (database != null && database.isOpen()) {
				// 해당 데이터 삭제
				result = DatabaseUtils.execSql(database, "delete from cache_table where image_url='" + escapeQuotes(imageUrl) + "';");
			}
			
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * 신규 파일명을 생성한다.
	 * 
	 * @return	신규 파일명(Full Path)
	 */
	public String newCacheFilePath() {
		// If the name cannot be generated, this returns a path ending in the text "null" rather
		// than null.
		String cacheFileName = generateFileName();
		return appDataDir + cacheDir + cacheFileName;
	}
	
	/**
	 * 신규 파일명을 생성한다.
	 * 
	 * @return	신규 파일명
	 */
	private static String generateFileName() {
		
		String cacheFileName = null;
		
		try {
			// The date part has only second resolution; the appended millisecond count keeps two
			// names in the same second apart, e.g. "24_03_05_02_10_07_" plus "1709604607123".
			CharSequence sequence = DateFormat.format("yy_MM_dd_hh_mm_ss_", new Date(System.currentTimeMillis()));
			String nowTime = sequence.toString();
			String msTime = Long.toString(System.currentTimeMillis());
			cacheFileName = nowTime + msTime;
		}
		catch (Exception e) {
		}
		
		return cacheFileName;
	}
	
	/**
	 * SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프한다.
	 * 
	 * @param value	값
	 * @return	이스케이프된 값
	 */
	private static String escapeQuotes(String value) {
		// Doubling each quote keeps the value inside its SQL literal, so "it's" becomes "it''s"; a
		// null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/***********************************************************************************************
	 * 
	 * 캐쉬이미지 정보 조회
	 * 
	 ***********************************************************************************************/
	
	/**
	 * 이미지 캐쉬 정보를 조회한다.
	 * 
	 * @param imageUrl	이미지 URL
	 * @return	이미지 캐쉬 정보
	 */
	public final String getCachePath(String imageUrl) {
		
		String image_path = null;
		
		if (database == null || database.isOpen() == false) {
			return null;
		}
		
		String query = "select cache_path from cache_table where image_url='" + escapeQuotes(imageUrl) + "';";
		Cursor cursor = database.rawQuery(query, null);
		try {
			
			image_path = null;
			
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				
				image_path = cursor.getString(0);
				
				// A row whose file no longer exists is deleted and reported as a miss, so the next
				// put for that URL can proceed.
				if (StorageCache.getInstance().isRegularFile(image_path) == false) {
					deleteByUrl(imageUrl);
					return null;
				}
				
			}
			
		}
		catch (Exception e) {
			image_path = null;
		}
		finally {
			cursor.close();
		}
		
		return image_path;
	}
	
}
