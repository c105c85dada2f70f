package co.kr.tortara.audioplayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import co.kr.tortara.util.ShadowFileEncrypt;

/**
 * Robolectric shadow standing in for the native MP3 decoder (mpg123 in libwrapper) behind
 * MPG123Wrapper: it reads the MPEG audio frame headers of the file (plain, or in
 * ShadowFileEncrypt's format) and decodes it to silence of its length, as 44.1 kHz stereo 16-bit
 * samples. Status codes as BgmPlayer reads them: 0 data, -12 end, -1 error.
 */
@Implements(MPG123Wrapper.class)
public class ShadowMPG123Wrapper {
	private static final int OUTPUT_RATE = 44100;
	private static final int[] BITRATE_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATE_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] RATE_V1 = { 44100, 48000, 32000 };

	/** Output samples (shorts) of the open stream, and how many are left; -1 without a stream. */
	private static long total = -1;
	private static long remaining = -1;

	@Implementation
	protected static boolean ninitLib() {
		return true;
	}

	@Implementation
	protected static int ninitMP3(String path) {
		try {
			return open(Files.readAllBytes(Paths.get(path)));
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected static int ninitEncryptedMP3(String path) {
		try {
			return open(ShadowFileEncrypt.decrypt(Files.readAllBytes(Paths.get(path))));
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected static int ninitMemoryMP3(byte[] source, long size) {
		return source == null ? -1 : open(java.util.Arrays.copyOf(source, (int) size));
	}

	@Implementation
	protected static void ncleanupMP3() {
		total = remaining = -1;
	}

	@Implementation
	protected static int ndecodeMP3(int samples, short[] destination) {
		if (remaining < 0)
			return -1;
		if (remaining == 0)
			return -12;
		int count = (int) Math.min(Math.min(samples, destination.length), remaining);
		java.util.Arrays.fill(destination, 0, count, (short) 0);
		remaining -= count;
		return 0;
	}

	@Implementation
	protected static void nseekTo(int sampleOffset) {
		if (total >= 0)
			remaining = Math.max(0, total - 2L * sampleOffset);
	}

	private static int open(byte[] data) {
		long frames = 0;
		double seconds = 0;
		int pos = 0;
		if (data == null)
			return -1;
		// skips an ID3v2 tag (its size is a 28-bit "syncsafe" number)
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
		while (pos + 4 <= data.length) {
			int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
			int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
			if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1 || bitrateIndex == 0
					|| bitrateIndex == 15 || rateIndex == 3) {
				if (frames > 0)
					break;
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int rate = RATE_V1[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
			int bitrate = (mpeg1 ? BITRATE_V1 : BITRATE_V2)[bitrateIndex] * 1000;
			int samplesPerFrame = mpeg1 ? 1152 : 576;
			pos += samplesPerFrame / 8 * bitrate / rate + ((b2 >> 1) & 1);
			seconds += samplesPerFrame / (double) rate;
			frames++;
		}
		if (frames == 0)
			return -1;
		total = remaining = 2 * Math.round(seconds * OUTPUT_RATE);
		return 0;
	}
}
