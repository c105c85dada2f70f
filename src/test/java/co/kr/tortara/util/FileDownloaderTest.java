package co.kr.tortara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.tortara.audioplayer.BgmPlayer;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.tapsonic_cn.GameState;

/** The engine's native side (shadows) as the game's Java code reaches it: downloads and encrypted songs. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
	@BeforeClass
	public static void startServer() {
		GameServerStub.start();
	}

	@Test
	public void downloadsFromTheGameServerWithProgressAndDate() throws Exception {
		final List<Integer> progress = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.what);
			}
		};
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File pak = new File(dir, "1001.pak");
		File song = new File(dir, "1001" + GameState.SUFFIX_EDATA);

		assertTrue(FileDownloader.downloadBg(pak.getPath(), handler));
		assertTrue(FileDownloader.downloadBgm(song.getPath(), handler));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(pak.length() > 0);
		assertEquals(Natives.NativeGetPakDate(), FileDownloader.readPakDateFile(pak.getPath() + GameState.SUFFIX_META));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		// the song is stored encrypted and plays through the game's own player
		BgmPlayer player = new BgmPlayer();
		assertTrue(player.start(song.getPath(), true));
		player.stop();

		File missing = new File(dir, "999999.pak");
		assertFalse(FileDownloader.downloadBg(missing.getPath(), handler));
		assertFalse(new File(missing.getPath() + GameState.SUFFIX_META).exists());
	}

	@Test
	public void encryptedCopyOfAnMp3PlaysAndThePlainFileIsNotTakenAsEncrypted() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File mp3 = new File(dir, "song.mp3");
		byte[] frame = new byte[417]; // one MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, silent
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
		FileOutputStream out = new FileOutputStream(mp3);
		for (int i = 0; i < 40; i++)
			out.write(frame);
		out.close();
		File encrypted = new File(dir, "song" + GameState.SUFFIX_EDATA);

		EncryptedDataStore.init(RuntimeEnvironment.getApplication());
		EncryptedDataStore.saveEncrypted(mp3.getPath(), encrypted.getPath());

		BgmPlayer player = new BgmPlayer();
		assertTrue(player.start(encrypted.getPath(), true));
		player.stop();
		assertFalse(new BgmPlayer().start(mp3.getPath(), true));
	}
}
