/*
 * Holds the app data and external storage roots and offers file helpers built on them: asset
 * copying and reading, guarded zip extraction, deletion, length and CRC32 checks, a resumable HTTP
 * download, and bitmap loading. init must run before any method that joins a relative path onto a
 * root; until then the roots are empty and paths resolve relative to the process working
 * directory. downloadFile writes into a ".tmp" file, keeps a ".paused" ResumeState file when an
 * I/O error interrupts it, verifies an optional hex CRC32, and renames the file into place only on
 * success.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StorageCache 
{
	/**
	 * Both roots end with a separator once init runs, so relative parts are appended directly.
	 */
	private String dataDir = "";
	private String externalDir = "";
	
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	private static StorageCache instance = null;

	public static StorageCache getInstance()
	{

		if (null == instance)
		{
			instance = new StorageCache();
		}

		return instance;
	}

	public StorageCache()
	{
		// Lets the system reclaim pixel memory of decoded bitmaps on platform versions that honor
		// the flag; the same options serve every loader below.
		decodeOptions.inPurgeable = true;
	}

	/**
	 * Returns true only when compress reports success and the flush and close succeed; an
	 * IOException returns false, while a null bitmap throws out of the method.
	 */
	public final static boolean saveBitmapAsPng(Bitmap bitmap, String pngPath)
	{
		final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		final int quality = 100;
		FileOutputStream fileos = null;
	
		try
		{
			fileos = new FileOutputStream(pngPath);
			
			if (bitmap.compress(format, quality, fileos))
			{
				fileos.flush();
				fileos.close();
				
				return true;
			}
		}
		catch (IOException e)
		{			
			return false;
		}
			
		return false;
	}
	
	private static boolean copyAssetToFile(Application ctx, String assetPath, String outFilePath)
	{
		try
		{
			// deleteFile reports success for a missing file, so a new target proceeds; if an
			// existing target cannot be deleted, nothing is copied and the method returns false.
			if (deleteFile(outFilePath))
			{
				AssetManager assetManager = ctx.getResources().getAssets();
				InputStream in = assetManager.open(assetPath);
				FileOutputStream ostream = new FileOutputStream(outFilePath, false);
				byte[] buffer = new byte[2048];

				try
				{
					while (true)
					{
						int read = in.read(buffer);

						if (-1 == read)
						{
							break;
						}

						// Copies in 2048-byte chunks; true is returned only after the whole asset
						// is written, and any failure removes the partial output file.
						ostream.write(buffer, 0, read);
					}

					if (in != null)
					{
						in.close();
					}

					ostream.close();

					return true;
				}
				catch (IOException e)
				{
					ostream.close();
					ostream = null;

					deleteFile(outFilePath);
				}
				finally
				{
					if (in != null)
					{
						in.close();
						in = null;
					}

					if (ostream != null)
					{
						ostream.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			deleteFile(outFilePath);
		}

		return false;
	}
	
	/**
	 * Reads with the platform default charset and appends "\n" after every line, so "a\r\nb"
	 * becomes "a\nb\n"; an IOException yields "".
	 */
	public static String readAssetText(Application ctx, String assetPath)
	{
		String content = "";
		InputStream inputStream = null;
		InputStreamReader ir = null;
		BufferedReader reader = null;
		StringWriter sw =  null;
		
		AssetManager assetManager = ctx.getAssets();
		
		try
		{
			inputStream = assetManager.open(assetPath);
						
			ir = new InputStreamReader(inputStream);
            reader = new BufferedReader(ir);
            sw = new StringWriter();
               
            String str;
            while ((str = reader.readLine()) != null) 
            {
            	sw.append(str + "\n");
            }		
            
            sw.flush();
          	content = sw.toString();
		}
		catch (IOException e)
		{
			content = "";
		}
		finally
		{
			try 
	        {
				if (sw != null)
				{
					sw.close();
					sw = null;
				}
				
				if (reader != null)
				{
					reader.close();
					reader = null;
				}
				
				if (ir != null)
				{
					ir.close();
					ir = null;
				}
				
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
	         }
	         catch (Exception e) 
	         {

	         } 
		}
		
		return content;
	}
	
	/**
	 * A file entry's parent directory must already exist or come from an earlier directory entry,
	 * otherwise opening it throws. Every failure, including an unreadable archive, deletes the zip
	 * file and returns false.
	 */
	public static boolean unzip(String zipFile, String targetDir)
	{
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = new FileInputStream(zipFile);
		}
		catch (Exception e)
		{
			deleteFile(zipFile);
			return false;
		}

		ZipInputStream zipInputStream = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			zipInputStream = new ZipInputStream(fileInputStream);
			ZipEntry entry = null;
			File baseDir = new File(targetDir + File.separator);

			while (null != (entry = zipInputStream.getNextEntry()))
			{
				String newFileName = targetDir + File.separator + entry.getName();
				// For example, with targetDir "/data/t" the entry "../x" resolves to "/data/x" and
				// is rejected, aborting the whole extraction.
				if (!isInsideDirectory(baseDir, new File(newFileName)))
				{
					throw new IOException("Zip entry outside target directory: " + entry.getName());
				}

				if (entry.isDirectory())
				{
					makeDirectory(newFileName);
				}
				else
				{
					fileOutputStream = new FileOutputStream(newFileName);

					byte[] buffer = new byte[1024];
					int read = 0;
					while (-1 != (read = zipInputStream.read(buffer)))
					{
						fileOutputStream.write(buffer, 0, read);
					}

					zipInputStream.closeEntry();
					fileOutputStream.close();
				}
			}
		}
		catch (Exception e)
		{
			// a failed extraction removes the archive
			try
			{
				fileInputStream.close();
			}
			catch (Exception e1)
			{

			}

			deleteFile(zipFile);
			return false;
		}

		try
		{
			fileInputStream.close();

			return true;
		}
		catch (Exception e)
		{
			deleteFile(zipFile);
		}

		return false;
	}


	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so that "/data/t2/f" does not count as inside "/data/t".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath))
		{
			return true;
		}

		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}

		return filePath.startsWith(basePath);
	}

	/**
	 * Returns the Base64Util encoding of the default-charset bytes; null input or an encoding
	 * failure yields null.
	 */
	public static String md5(String target)
	{
		try
		{
			return Base64Util.encode(target.getBytes());
		}
		catch (Exception e)
		{

		}

		return null;
	}

	private static long parseHexLong(String hex)
	{
		try
		{
			// Removes every "0x", so "0x1A2B" parses to 6699; an uppercase "0X", an empty string
			// or null yields -1.
			String filtered = hex.trim().replace("0x", "");
			return Long.parseLong(filtered, 16);
		}
		catch (Exception e)
		{

		}

		return -1;
	}

	private static ArrayList<String> listFileNames(File[] files)
	{
		// Passing null through lets callers tell an unlistable directory apart from an empty one.
		if (null == files)
		{
			return null;
		}

		ArrayList<String> fileNames = new ArrayList<String>();
		for (File file : files)
		{
			fileNames.add(file.getName());
		}

		return fileNames;
	}

	// State of an interrupted download, kept in a ".paused" file beside the temp file
	private final class ResumeState
	{
		/**
		 * tag holds the checksum string the download began with, offset the bytes already in the
		 * temp file, and length the expected total size.
		 */
		public String tag;
		public long offset;
		public long length;

		public ResumeState()
		{
			tag = "";
			offset = 0L;
			length = 0L;
		}

		public ResumeState(String tag, long offset, long length)
		{
			this.tag = tag;
			this.offset = offset;
			this.length = length;
		}

		/**
		 * Writes the tag as modified UTF-8 followed by two longs; load reads them back in the same
		 * order.
		 */
		public final boolean save(String filePath)
		{
			FileOutputStream fileOutputStream = null;
			DataOutputStream dataOutputStream = null;

			try
			{
				File file = new File(filePath);
				fileOutputStream = new FileOutputStream(file);
				dataOutputStream = new DataOutputStream(fileOutputStream);
				dataOutputStream.writeUTF(tag);
				dataOutputStream.writeLong(offset);
				dataOutputStream.writeLong(length);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				return false;
			}
			finally
			{
				try
				{
					if (null != fileOutputStream)
					{
						fileOutputStream.close();
					}

					if (null != dataOutputStream)
					{
						dataOutputStream.close();
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}

			return true;
		}

		/**
		 * A missing or truncated file returns false, possibly after some fields were already
		 * overwritten.
		 */
		public final boolean load(String filePath)
		{
			FileInputStream fileInputStream = null;
			DataInputStream dataInputStream = null;

			try
			{
				File file = new File(filePath);
				fileInputStream = new FileInputStream(file);
				dataInputStream = new DataInputStream(fileInputStream);
				tag = dataInputStream.readUTF();
				offset = dataInputStream.readLong();
				length = dataInputStream.readLong();
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				try
				{
					if (null != fileInputStream)
					{
						fileInputStream.close();
					}

					if (null != dataInputStream)
					{
						dataInputStream.close();
					}
				}
				catch (Exception e)
				{

				}
			}

			return true;
		}
	}

	private static boolean renameFile(String filePath, String newPath)
	{
		try
		{
			File file = new File(filePath);
			return file.renameTo(new File(newPath));
		}
		catch (Exception e)
		{

		}

		return false;
	}

	/**
	 * True when the directory already exists; mkdirs also creates missing parents and returns
	 * false when a regular file occupies the path.
	 */
	private static boolean makeDirectory(String filePath)
	{
		try
		{
			File directory = new File(filePath);
			if (directory.exists() && directory.isDirectory())
			{
				return true;
			}

			return directory.mkdirs();

		}
		catch (Exception e)
		{

		}

		return false;
	}
	
	public static boolean deleteFile(String filePath)
	{
		boolean result = false;
		try
		{
			File file = new File(filePath);
			
			// A missing file counts as deleted, so callers can use this to clear a target before
			// writing.
			result = file.exists() ? file.delete() : true;
		}
		catch (Exception e)
		{
			result = false;
		}
		
		return result;
	}

	public static boolean isRegularFile(String filePath)
	{
		boolean result = false;

		try
		{
			File file = new File(filePath);
			// Directories and missing paths give false.
			if (file.isFile() && file.exists())
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Returns -1 for a missing path or a directory, and 0 for an empty file.
	 */
	public static long getFileLength(String filePath)
	{
		long length = -1;

		try
		{
			File file = new File(filePath);
			if (file.exists() && file.isFile())
			{
				length = file.length();
			}
		}
		catch (Exception e)
		{
			length = -1;
		}

		return length;
	}

	private static long computeCrc32(String filePath)
	{
		long checksum = -1;
		FileInputStream fileInputStream = null;

		try
		{
			fileInputStream = new FileInputStream(filePath);
			// The buffer is sized from available() and filled by a single read; the CRC covers the
			// whole buffer. An empty file reads 0 bytes and yields 0, while any failure leaves -1.
			byte[] buffer = new byte[fileInputStream.available()];
			int read = fileInputStream.read(buffer);
			if (-1 == read)
			{
				fileInputStream.close();
				checksum = -1;
			}
			else
			{
				fileInputStream.close();

				CRC32 crc = new CRC32();
				crc.update(buffer);

				checksum = crc.getValue();
			}
		}
		catch (Exception e)
		{
			try
			{
				if (null != fileInputStream)
				{
					fileInputStream.close();
				}
			}
			catch (Exception e1)
			{

			}
		}
		finally
		{
			try
			{
				if (null != fileInputStream)
				{
					fileInputStream.close();
				}
			}
			catch (Exception e)
			{

			}
		}

		return checksum;
	}

	public static byte[] readFileBytes(String filePath)
	{
		byte[] fileBytes = null;
		File file = new File(filePath);
		FileInputStream fileInputStream = null;

		try
		{
			fileInputStream = new FileInputStream(file);
			// The buffer is sized to the file length at open time; a file that grows past it
			// overflows the buffer, which is caught and yields null.
			ByteBuffer buffer = ByteBuffer.allocate((int) file.length());
			byte[] temp = new byte[2048];

			while (true)
			{
				int read = fileInputStream.read(temp);
				if (-1 == read)
				{
					break;
				}

				buffer.put(temp, 0, read);
			}

			fileBytes = buffer.array();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (null != fileInputStream)
				{
					fileInputStream.close();
				}
			}
			catch (IOException e)
			{

			}
		}

		return fileBytes;
	}

	/**
	 * Returns the content length on success and -1 otherwise. Despite its name, the md5 argument
	 * is compared as a hex CRC32 string: an empty string skips both resuming and verification.
	 */
	private int downloadFile(String url, String filePath, String md5)
	{
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		final String tempPath = filePath + ".tmp";
		final String tempSavePath = filePath + ".paused";
		int receiveSize = 0;
		int contentLength = 0;

		try
		{
			URL urlObject = new URL(url);
			connection = (HttpURLConnection) urlObject.openConnection();
			File tempFile = new File(tempPath);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (tempFile.exists())
			{
				// resume only when the saved state belongs to the same checksum
				boolean restored = false;
				ResumeState resumeState = new ResumeState();
				if (resumeState.load(tempSavePath))
				{
					// A resume needs a non-empty checksum equal to the saved tag; through the
					// public overload this never holds, so an existing temp file is discarded and
					// the download restarts.
					if (false == md5.equals("") && null != md5 && true == md5.equals(resumeState.tag))
					{
						restored = true;
					}
				}

				if (restored)
				{
					long offset = resumeState.offset;
					connection.addRequestProperty("Range", "bytes=" + Long.toString(offset) + "-");
					receiveSize = (int) offset;
					// The saved total is used because a ranged reply reports only the remaining
					// bytes in its Content-Length.
					contentLength = (int) resumeState.length;
				}
				else
				{
					tempFile.delete();

					receiveSize = 0;
					contentLength = 0;
				}

				// Once a temp file exists, the state file is removed whether or not it was used,
				// so a later failure saves a fresh one.
				File temp = new File(tempSavePath);
				if (temp.exists())
				{
					temp.delete();
				}
			}

			connection.connect();

			if (0 == contentLength)
			{
				// HttpURLConnection gives -1 here when the server sends no length.
				contentLength = connection.getContentLength();
			}

			byte[] buffer = new byte[1024];
			int read = 0;
			inputStream = connection.getInputStream();

			if (null != inputStream)
			{
				// Append mode puts resumed bytes after those already on disk; for a fresh download
				// the temp file was deleted or never existed.
				fileOutputStream = new FileOutputStream(tempFile, true);

				while (true)
				{
					read = inputStream.read(buffer);
					if (-1 == read)
					{
						break;
					}

					receiveSize += read;
					fileOutputStream.write(buffer, 0, read);

					// progress in percent
					Message msg = new Message();
					msg.what = (int) ((double) receiveSize * 100.0 / (double) contentLength);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				fileOutputStream = null;

				long desiredCrc32Checksum = parseHexLong(md5);
				long actualCrc32Checksum = computeCrc32(tempPath);

				// On a mismatch the temp file is deleted and -1 returned; if the rename fails, the
				// temp file is deleted and control falls through to -1.
				if (!md5.equals("") && desiredCrc32Checksum != actualCrc32Checksum)
				{
					tempFile.delete();

					return -1;
				}
				else
				{
					if (false == renameFile(tempPath, filePath))
					{
						tempFile.delete();
					}
					else
					{
						return contentLength;
					}
				}
			}
			else
			{
				// NullPointerException is not caught by the handlers below, so it leaves the
				// method after the finally block closes the connection.
				throw new NullPointerException("InputStream is Null!!new ");
			}
		}
		catch (MalformedURLException e)
		{
			return -1;
		}
		catch (IOException e)
		{	
			// Timeouts and dropped connections keep the partial temp file and record how far it
			// got, so a later call with the same checksum can send a Range request; if the state
			// cannot be written, the state file is removed.
			if (false == new ResumeState(md5, receiveSize, contentLength).save(tempSavePath))
			{
				File temp = new File(tempSavePath);
				if (temp.exists())
				{
					temp.delete();
				}
			}
		}
		finally
		{
			// Runs on every exit, so the streams close and the connection is released even after
			// an early return.
			try
			{
				if (null != inputStream)
				{
					inputStream.close();
				}

				if (null != fileOutputStream)
				{
					fileOutputStream.close();
				}

				if (null != connection)
				{
					connection.disconnect();
				}
			}
			catch (IOException e)
			{

			}
		}

		return -1;
	}

	public final int downloadFile(String url, String filePath)
	{
		// Passes no checksum, so there is no resuming and no CRC check.
		return downloadFile(url, filePath, "");
	}

	public final void init(Application ctx)
	{
		// Both roots get a trailing separator, so makeDataDir("img") targets dataDir + "img".
		dataDir = ctx.getApplicationInfo().dataDir + File.separator;
		externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public final String getDataDir()
	{
		return dataDir;
	}

	public final String getExternalDir()
	{
		return externalDir;
	}

    /**
     * Checks every direct child's name before descending into subdirectories, so a match in this
     * directory wins over a deeper one; the match may itself be a directory. Subdirectories are
     * searched in listFiles order, and null means nothing was found.
     */
    public final String findFileRecursive(String directory, String fileName)
    {
    	if (directory == null)
    	{
    		return null;
    	}

    	File dataDir = new File(directory);
		if (!dataDir.exists())
		{
			return null;
		}

		File[] files = dataDir.listFiles();
		if (files == null)
		{
			return null;
		}

		for (File file : files)
		{
			String path = file.getAbsolutePath();
			String name = file.getName();

			if (name.equals(fileName))
			{
	    		return path;
			}
		}

		for (File file : files)
		{
			if (file.isDirectory())
			{
				String dirName = file.getAbsolutePath();
				String value = findFileRecursive(dirName, fileName);

				if (value != null)
				{
					return value;
				}
			}
		}

    	return null;
    }
	
	public final boolean makeDataDir(String relativePath)
	{
		return makeDirectory(dataDir + relativePath);
	}

	public final boolean makeExternalDir(String externalSubDir)
	{
		return makeDirectory(externalDir + externalSubDir);
	}

	public final boolean copyAssetToDataDir(Application ctx, String assetPath, String assetSubPath)
	{
		return copyAssetToFile(ctx, assetPath, dataDir + assetSubPath);
	}

	public final boolean deleteDataFile(String filePath)
	{
		return deleteFile(dataDir + filePath);
	}

	public final boolean isDataFile(String filePath)
	{
		return isRegularFile(dataDir + filePath);
	}

	/**
	 * directoryPath is relative to dataDir and must end with a separator, because names are
	 * appended directly, as in "cache/" + "a.png". Only entries accepted by FileOnlyFilter are
	 * deleted; individual delete failures are ignored, and a missing directory still returns true.
	 */
	public final boolean clearDirectory(String directoryPath)
	{
		try
		{
			String path = dataDir + directoryPath;
			ArrayList<String> fileNames = listFileNames(new File(path).listFiles(new FileOnlyFilter(this)));
			if (null == fileNames)
			{
				return true;
			}
			else
			{
				for (int i = 0; i < fileNames.size(); ++i)
				{
					new File(dataDir + directoryPath + fileNames.get(i)).delete();
				}

				return true;
			}
		}
		catch (Exception e)
		{

		}

		return false;
	}

	public final Bitmap loadBitmapFromFile(String filePath)
	{
		try
		{
			// decodeFile returns null for a missing or undecodable file.
			return BitmapFactory.decodeFile(filePath, decodeOptions);
		}
		catch (Exception e)
		{
		}

		return null;
	}
	
	public final Bitmap loadBitmapFromUri(Application app, Uri uri)
	{
		try
		{
			ContentResolver resolver = app.getContentResolver();
			InputStream is = resolver.openInputStream(uri);
			try
			{
				return BitmapFactory.decodeStream(is, null, decodeOptions);
			}
			finally
			{
				// The stream is closed even when decoding fails; a missing URI or any other error
				// yields null.
				is.close();
			}
		}
		catch (Exception e)
		{		
			return null;
		}
	}

	public final Bitmap loadBitmapFromUrl(String url)
	{
		try
		{
			// A content type that does not come back as an InputStream throws ClassCastException,
			// which is caught and yields null.
			InputStream is = (InputStream) new URL(url).getContent();
			try
			{
				return BitmapFactory.decodeStream(is, null, decodeOptions);
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}
}
