package co.kr.tortara.util;

import java.io.File;

/**
 * ZIP 캐쉬 파일 관리자<br>
 * 이미 다운받은 파일이 있으면 다시 다운 및 압축해제하지 않고 기존 압축해제 디렉토리를 사용한다.
 * 
 *
 */
public final class ZipCacheManager {
	
	private static ZipCacheManager instance = null;
	
	/**
	 * 생성자(private)
	 */
	private ZipCacheManager() {
		
	}
	
	/**
	 * 인스턴스를 리턴한다.
	 * 
	 * @return	인스턴스
	 */
	public static ZipCacheManager getInstance() {
		if (instance == null) {
			instance = new ZipCacheManager();
		}
		return instance;
	}
	
	/**
	 * 경로 및 디렉토리를 삭제한다.
	 * 
	 * @param file	삭제할 경로
	 */
	private void deleteRecursively(File file) {
		
		// A plain file gives null from listFiles, so this must only be called on directories or
		// missing paths.
		if (file.exists()) {
			
			for (File f : file.listFiles()) {
				
				if (f.isDirectory()) {
					deleteRecursively(f);
				}
				else {
					f.delete();
				}
			}
			
		}
		
		// Children are removed first because a non-empty directory cannot be deleted.
		file.delete();
	}
	
	/**
	 * 번들 디렉토리를 삭제한다.
	 * 
	 * @param bundleKey	번들 키값
	 */
	private void clearDirectory(String bundleKey) {
		String removeDirPath = getBaseDir(bundleKey);
		deleteRecursively(new File(removeDirPath));
	}
	
	/**
	 * 파일명을 리턴한다.
	 * 
	 * @param filePath	파일 경로
	 * @return	파일명
	 */
	private static String getFileName(String filePath) {
		// The file name is the text after the last slash, so a query string in the URL becomes
		// part of the name.
		String[] pathArray = filePath.split("/");
		String fileName = pathArray[pathArray.length - 1];
		return fileName;
	}
	
	/**
	 * 디렉토리 및 파일명을 리턴한다.
	 * 
	 * @param fileName	파일명
	 * @param bundleKey	번들 키
	 * @return	디렉토리 및 파일명
	 */
	private static String buildFilePath(String fileName, String bundleKey) {
		return getBaseDir(bundleKey) + "/" + fileName;
	}
	
	/**
	 * 압축해제 디렉토리를 리턴한다.
	 * 
	 * @param bundleKey	번들 키값
	 * @return	압축해제 디렉토리
	 */
	private static String getUnzipDir(String bundleKey) {
		return getBaseDir(bundleKey) + "/unziped";
	}
	
	/**
	 * 캐쉬 디렉토리를 리턴한다.
	 * 
	 * @param bundleKey	번들 키
	 * @return	캐쉬 디렉토리
	 */
	private static String getBaseDir(String bundleKey) {
		return StorageCache.getInstance().getDataDir() + "zipFileCache/" + bundleKey;
	}
	
	/**
	 * 압축해제 디렉토리를 리턴한다.
	 * 
	 * @param url		압축파일 URL
	 * @param bundleKey	번들 키값
	 * @return	압축해제 디렉토리
	 */
	public final String getUnzippedDir(String url, String bundleKey) {
		
		String unzipDirPath = null;
		String fileName = getFileName(url);
		
		// A zip already present under this key is taken as a finished cache hit; the unzip folder
		// is reused without checking its contents.
		if (StorageCache.getInstance().isRegularFile(buildFilePath(fileName, bundleKey)) == true) {
			unzipDirPath = getUnzipDir(bundleKey);
		} 
		else {
			
			boolean result = false;
			
			// The key's directory is wiped before download so stale zips or partly extracted files
			// never mix with new ones.
			clearDirectory(bundleKey);
			
			String newUnzipDirPath = getUnzipDir(bundleKey);
			File newUnzipDir = new File(newUnzipDirPath);
			newUnzipDir.mkdirs();
			
			String zipOutputPath = buildFilePath(getFileName(url), bundleKey);
			if (StorageCache.getInstance().downloadFile(url, zipOutputPath) != 0) {
				String zipPath  = buildFilePath(getFileName(url), bundleKey);
				String outputDir = getUnzipDir(bundleKey);
				if (StorageCache.getInstance().unzip(zipPath, outputDir)) {
					result = true;
				}
			}
			
			// On any download or unzip failure the directory is cleared again and null is
			// returned, so the next call retries.
			if (!result) {
				clearDirectory(bundleKey);
			}
			else {
				String folder = getUnzipDir(bundleKey);
				File folderFile = new File(folder);
				if (folderFile.exists()) {
					unzipDirPath = folder;
				}
			}
			
		}
		
		return unzipDirPath;
	}
	
}
