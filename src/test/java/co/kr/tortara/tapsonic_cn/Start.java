package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.kr.tortara.stubs.GameServerStub;
import com.brareno.stubs.PlatformServerStub;

/**
 * The start: runs the program under Robolectric against the stand-in servers. The Application
 * named in the manifest comes up, then the launcher Activity; every Activity the app starts is
 * followed, its name printed and a PNG of it written to target/screens/.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Start
{
	/** How long the app may stay on one screen without opening the next before the run ends. */
	public static final long QUIET_MS = 8000;

	@Test
	public void start() throws Exception
	{
		List<Activity> screens = run(QUIET_MS, null);
		// Without a last class the run ends when no screen opens for QUIET_MS, and the start is
		// expected to settle on MainView.
		assertEquals(MainView.class, screens.get(screens.size() - 1).getClass());
	}

	/**
	 * Starts the servers and the launcher screen and follows the screens until none opens for
	 * quietMs or the screen of class last is up; returns them in order.
	 */
	public static List<Activity> run(long quietMs, Class<?> last) throws Exception
	{
		GameServerStub.start();
		PlatformServerStub.start();
		Application app = RuntimeEnvironment.getApplication();
		List<Activity> screens = new ArrayList<Activity>();
		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (screen != null)
		{
			screens.add(screen);
			System.out.println("screen " + screens.size() + ": " + screen.getClass().getSimpleName());
			// The next screen is awaited before drawing this one, so the looper has run this
			// screen's pending work and the PNG shows it after that work.
			Activity next = screen.getClass() == last ? null : next(quietMs);
			screenshot(screen, screens.size() + "-" + screen.getClass().getSimpleName());
			screen = next;
		}
		return screens;
	}

	/** Builds, starts and shows the Activity the intent names, as the host would. */
	public static Activity open(Intent intent) throws Exception
	{
		// The intent must name its component. A null launch intent or component throws here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		// Idling runs the work that the lifecycle callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Runs the main looper until the app starts an Activity (then opens it) or waitMs pass. */
	public static Activity next(long waitMs) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The loop polls in 50 ms steps: 8000 ms gives at most 160 rounds. The real sleep lets
		// server threads answer between idles.
		for (long waited = 0; waited < waitMs; waited += 50)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// Each started Activity is taken from Robolectric's queue, so every screen is opened
			// once.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return open(intent);
			Thread.sleep(50);
		}
		return null;
	}

	/** Draws the screen's window into target/screens/name.png. */
	public static void screenshot(Activity screen, String name) throws Exception
	{
		// beside test-classes, in the build directory (target/)
		File dir = new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile().getParentFile(), "screens");
		dir.mkdirs();
		View view = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so an unlaid-out view still gets a 1x1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
