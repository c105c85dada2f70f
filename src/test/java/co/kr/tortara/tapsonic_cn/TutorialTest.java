/*
 * Drives the tutorial from the main screen with the game and platform server stubs running. It
 * opens the chapter list and checks its two entries, opens the first chapter's pages, and moves to
 * the second page. Each screen hand-off goes through ScreenFlow.next, which waits for the started
 * activity and builds it up to resume.
 */
package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.SingleModeTest.text;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.util.ExtGallery;

import com.brareno.stubs.PlatformServerStub;

/** The tutorial: the chapters of raw scenario and the pages of one chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TutorialTest {
	@BeforeClass
	public static void servers() {
		// Both stubs start once for the class, before the test brings the app up to the main
		// screen.
		GameServerStub.start();
		PlatformServerStub.start();
	}

	@Test
	public void chaptersOfTheScenarioArePagedThrough() throws Exception {
		MainView main = ScreenSteps.startToMain();
		main.findViewById(R.id.Tutorial).performClick();
		TutorialView tutorial = next(main, TutorialView.class);

		ListView chapters = (ListView) tutorial.findViewById(R.id.TutorialListView);
		assertEquals(2, chapters.getAdapter().getCount());
		// The adapter builds the row at position 1 with no recycled view, so its title can be read
		// without the list being laid out.
		View second = chapters.getAdapter().getView(1, null, chapters);
		assertEquals("Modes", ((TextView) second.findViewById(R.id.SelectTitle)).getText().toString());

		chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
		TutorialPage page = next(tutorial, TutorialPage.class);
		assertEquals("Notes", text(page, R.id.TutorialPageTitle));
		ExtGallery gallery = (ExtGallery) page.findViewById(R.id.TutorialPageGallery);
		assertEquals(2, gallery.getAdapter().getCount());

		gallery.setSelection(1);
		// Runs whatever the selection queued on the main looper before the page title is read
		// again.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Long notes", text(page, R.id.TutorialPageTitle));
		// The index row holds two children, the same count as the gallery's pages.
		assertEquals(2, ((android.widget.LinearLayout) page.findViewById(R.id.TutorialPageIndexView)).getChildCount());
	}
}
