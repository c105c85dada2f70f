/*
 * Static bridge to native decoder functions. No method takes a handle, so the open stream's state
 * lives on the native side. Status codes come back unchanged, and BgmPlayer treats a non-zero init
 * result as failure.
 */
package co.kr.tortara.audioplayer;

public class MPG123Wrapper
{
	private static native boolean ninitLib();
	
	private static native int ninitMP3(String path);

	private static native int ninitEncryptedMP3(String path);
	
	private static native void ncleanupMP3();
	
	private static native int ndecodeMP3(int samples, short[] dstBuffer);

	private static native int ninitMemoryMP3(byte[] srcBuffer, long size);

	private static native void nseekTo(int sampleOffset);

	/**
	 * Called from BgmPlayer's static initializer when that class loads; its result is ignored
	 * there.
	 */
	public static boolean initLibrary()
	{
		return ninitLib();
	}
	
	public static int initFile(String path)
	{
		return ninitMP3(path);
	}

	public static int initEncrypted(String path)
	{
		return ninitEncryptedMP3(path);
	}

	public static int initMemory(long param)
	{
		return ninitMemoryMP3(null, param);
	}

	public static void cleanup()
	{
		ncleanupMP3();
	}
	
	public static int decode(int samples, short[] buffer)
	{
		return ndecodeMP3(samples, buffer);
	}

	public static void rewind()
	{
		nseekTo(0);
	}
}
