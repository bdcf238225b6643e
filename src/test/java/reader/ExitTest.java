/*
 * Runs the reader's Exit path in the headless emulator, then checks that freshly opened stores
 * read back the settings and bookmark records written during that run. The two tests share the
 * static place array and depend on NAME_ASCENDING order. Test a records chapter, page and line at
 * the reader menu and exits. Test b compares the stores against what test a left, so it cannot
 * pass on its own.
 */
package reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static reader.Host.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Exit ends this JVM's MIDlet run, so it has a class of its own; the second test reads what the first left. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
	private static int[] place;

	@Test
	public void a_exitFromTheReaderMenuShowsTheSplashThenClosesAndDestroys() {
		Reader reader = start();
		select(mainMenu, 3);
		Form form = (Form) current();
		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		act(form, command(form, "OK"));

		openChapter(0);
		press(Canvas.KEY_NUM6);
		List menu = menu(Canvas.KEY_NUM5);
		// The place is chapter 0 plus the page and line after one NUM6 screen step. Opening the
		// reader menu stores it, and entry 0 then bookmarks it before its alert is dismissed.
		place = new int[] {0, reader.readCanvas.getPageIndex(), reader.readCanvas.getLinePosition()};
		select(menu, 0);
		act(current(), Alert.DISMISS_COMMAND);
		// Entry 3 is Exit. The reading canvas comes back in state 1 rather than the reading state
		// 2, and the emulator then drops the MIDlet.
		select(menu, 3);
		assertEquals(reader.readCanvas, current());
		assertEquals(1, get(reader.readCanvas, "state"));
		await(() -> MIDletBridge.getCurrentMIDlet() != reader);
		assertFalse(reader.isLive());
	}

	@Test
	public void b_whatIsStoredLastsWhenTheStoresAreOpenedAnew() {
		assertEquals(Font.SIZE_LARGE, new GameSettings().getFontSize());
		BookmarkStore stored = new BookmarkStore();
		assertArrayEquals(place, stored.getPosition());
		assertEquals(1, stored.getBookmarkCount());
		assertArrayEquals(place, stored.getBookmark(0));
	}
}
