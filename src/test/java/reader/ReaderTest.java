/*
 * Drives each job of the reader through Host, as keys and menu picks would: menus, chapters, line
 * and screen steps, rotation, auto-scroll, pause and resume, bookmarks, settings, colour pickers
 * and the backlight. One Reader and its in-memory record stores last for the whole JVM, so
 * whatever one test stores, the next one finds. Tests therefore read starting values such as
 * bookmark count, delay or hue at run time and assert relative to them. Settings that would
 * disturb later tests, like rotation, are switched back in finally blocks.
 */
package reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static reader.Host.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Each job of the reader, driven as a user drives it in the emulator. */
public class ReaderTest {
	/**
	 * Canvas and settings of the single shared Reader, fetched again before each test.
	 */
	private ReadingCanvas canvas;
	private GameSettings cfg;

	@Before
	public void mainMenu() {
		canvas = start().readCanvas;
		cfg = reader.getCfg();
		// Every test begins its navigation from the main menu, whatever screen the previous test
		// left showing.
		toMainMenu();
	}

	@Test
	public void startShowsSplashThenMainMenuWithBacklightFull() {
		// screenWidth is only recorded while the splash is painted
		assertEquals(176, canvas.screenWidth);
		assertEquals("Main menu", mainMenu.getTitle());
		assertEquals("Read, Select chapter, Bookmarks, Settings, Keys, Exit", entries(mainMenu));
		assertEquals("ebookstore.example - The Lamp on the Pier", mainMenu.getTicker().getString());
		// printed collects what DeviceControl.setLights prints, so this line shows that light 0
		// was set to level 100 at start.
		assertTrue(printed.toString().contains("lights 0 100"));
	}

	@Test
	public void selectChapterOpensItsFirstScreenUnderAHeader() {
		select(mainMenu, 1);
		List chapters = (List) current();
		assertEquals("The Lamp on the Pier", chapters.getTitle());
		assertEquals("The Keeper, The Last Night", entries(chapters));
		select(chapters, 1);
		await(Host::reading);
		String[] shown = lines();
		assertEquals("www.ebooks.example\n", shown[0]);
		assertEquals("The Lamp on the Pier\n", shown[2]);
		assertEquals("The Last Night\n", shown[3]);
		assertTrue(shown[5].startsWith("The winter was quiet."));
	}

	@Test
	public void readingKeysStepLinesAndScreensAcrossPagesAndBack() {
		String[] first = openChapter(0);
		// NUM8 steps one line forward, so the old second line becomes the first. NUM2 steps back
		// to the identical screen, and the DOWN and UP game actions behave the same way.
		String[] next = press(Canvas.KEY_NUM8);
		assertEquals(first[1], next[0]);
		assertArrayEquals(first, press(Canvas.KEY_NUM2));
		assertEquals(first[1], press(canvas.getKeyCode(Canvas.DOWN))[0]);
		assertArrayEquals(first, press(canvas.getKeyCode(Canvas.UP)));

		java.util.List<String[]> screens = new java.util.ArrayList<>();
		screens.add(first);
		// mark() gives the vertical position of the progress mark. It must rise on every screen
		// step until the pager reaches page 1.
		int mark = mark();
		while (canvas.getPageIndex() == 0) {
			// Alternates NUM6 with the RIGHT game action, so both paths are covered. With one
			// screen held, size 1 is odd and the first press is RIGHT, the next NUM6, and so on.
			screens.add(press(screens.size() % 2 == 0 ? Canvas.KEY_NUM6 : canvas.getKeyCode(Canvas.RIGHT)));
			assertTrue(mark() > mark);
			mark = mark();
		}
		// One more screen past the page crossing. The joined screens must run the last sentence of
		// page 0 straight into the first of page 1, so nothing between them is lost at the
		// crossing.
		screens.add(press(Canvas.KEY_NUM6));
		StringBuilder text = new StringBuilder();
		for (String[] screen : screens)
			text.append(String.join("", screen));
		assertTrue(text.toString().contains("Nobody sleeps when a boat is late.\"Summer came slowly that year."));

		// Walks back from the second-last screen using the same parity, NUM4 for even indexes and
		// LEFT for odd ones. Each step must reproduce the screen recorded on the way forward,
		// ending on page 0.
		for (int i = screens.size() - 2; i >= 0; i--)
			assertArrayEquals(screens.get(i), press(i % 2 == 0 ? Canvas.KEY_NUM4 : canvas.getKeyCode(Canvas.LEFT)));
		assertEquals(0, canvas.getPageIndex());

		// Reader menu entry 1 goes back to reading. The FIRE game action also opens the reader
		// menu, whose entry 0 is the bookmark command.
		select(menu(Canvas.KEY_NUM5), 1);
		assertTrue(reading());
		assertEquals("Add to bookmarks", menu(canvas.getKeyCode(Canvas.FIRE)).getString(0));
	}

	@Test
	public void rotateLaysTextOutAQuarterTurnRoundWithTheRotatedKeys() {
		// Rotation is switched on through the Settings form and switched off in finally, so later
		// tests lay out unrotated text.
		setRotate(true);
		try {
			String[] first = openChapter(0);
			Font font = cfg.getFont();
			// Rotated, lines run along the screen's height. The page holds screenWidth / font
			// height lines, and at least one line is wider than screenWidth.
			assertEquals(canvas.screenWidth / font.getHeight(), ReadingCanvas.getLinesPerPage(canvas));
			boolean wider = false;
			for (String line : first)
				wider |= font.stringWidth(line.trim()) > canvas.screenWidth;
			assertTrue(wider);
			// The keys turn with the text: NUM4 steps one line forward and NUM6 one back. NUM8
			// moves a whole screen, so no line of the new screen was on the old one, and NUM2
			// returns.
			assertEquals(first[1], press(Canvas.KEY_NUM4)[0]);
			assertArrayEquals(first, press(Canvas.KEY_NUM6));
			String[] second = press(Canvas.KEY_NUM8);
			assertFalse(Arrays.asList(first).contains(second[0]));
			assertArrayEquals(first, press(Canvas.KEY_NUM2));
		} finally {
			toMainMenu();
			setRotate(false);
		}
	}

	private void setRotate(boolean on) {
		select(mainMenu, 3);
		Form form = (Form) current();
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, on);
		act(form, command(form, "OK"));
		assertEquals(on, cfg.isRotated());
	}

	@Test
	public void autoScrollMovesALineEachDelayAndStopsAtTheEnd() {
		String[] first = openChapter(1);
		int delay = cfg.getDelay();
		// NUM0 starts auto-scroll, and STAR adds 100 to the delay. The first tick then moves
		// exactly one line.
		canvas.keyPressed(Canvas.KEY_NUM0);
		canvas.keyPressed(Canvas.KEY_STAR);
		assertEquals(delay + 100, cfg.getDelay());
		await(() -> !Arrays.equals(first, lines()));
		assertEquals(first[1], lines()[0]);
		// A second NUM0 stops scrolling. The lines must stay unchanged for longer than one old
		// delay plus 300 ms.
		canvas.keyPressed(Canvas.KEY_NUM0);
		String[] stopped = lines();
		long until = System.currentTimeMillis() + delay + 300;
		while (System.currentTimeMillis() < until)
			assertArrayEquals(stopped, lines());

		// Restarting and pressing POUND 30 times brings the delay to 0. The scroll then runs to
		// the chapter's end, where the repaint thread stops by itself and the pager has nothing
		// more.
		canvas.keyPressed(Canvas.KEY_NUM0);
		for (int i = 0; i < 30; i++)
			canvas.keyPressed(Canvas.KEY_POUND);
		assertEquals(0, cfg.getDelay());
		await(() -> !((RepaintThread) get(canvas, "scrollController")).isRunning());
		assertFalse(ReadingCanvas.getPager(canvas).hasMore());
		String[] last = lines();
		assertTrue(last[last.length - 1].endsWith("All well."));
	}

	@Test
	public void resumeAfterAPauseKeepsTheScreenBeingRead() throws Exception {
		openChapter(1);
		String[] shown = press(Canvas.KEY_NUM6);
		// Calls pauseApp then startApp through the emulator's MIDletAccess. The same canvas must
		// come back, reading and showing the same lines.
		MIDletAccess host = MIDletBridge.getMIDletAccess(reader);
		host.pauseApp();
		host.startApp();
		assertSame(canvas, reader.readCanvas);
		assertTrue(reading());
		assertArrayEquals(shown, lines());
	}

	@Test
	public void readerMenuStoresThePlaceAndAddsBookmarks() {
		openChapter(1);
		press(Canvas.KEY_NUM6);
		List menu = menu(Canvas.KEY_NUM5);
		// Opening the reader menu has already written the place as chapter, page and line. A new
		// BookmarkStore reads it back from the record store.
		int[] place = {1, canvas.getPageIndex(), canvas.getLinePosition()};
		BookmarkStore stored = new BookmarkStore();
		assertArrayEquals(place, stored.getPosition());
		int count = stored.getBookmarkCount();

		// Entry 0 appends a bookmark with that triple at index count and shows a confirming alert.
		// Entry 1 returns to reading, and entry 2 to the main menu.
		select(menu, 0);
		assertEquals("Bookmark added", ((Alert) current()).getString());
		stored = new BookmarkStore();
		assertEquals(count + 1, stored.getBookmarkCount());
		assertArrayEquals(place, stored.getBookmark(count));
		act(current(), Alert.DISMISS_COMMAND);
		select(menu, 1);
		assertTrue(reading());
		select(menu(Canvas.KEY_NUM5), 2);
		assertSame(mainMenu, current());
	}

	@Test
	public void readResumesAtTheStoredPlaceAfterTheWaitScreen() {
		openChapter(0);
		// Crosses into page 1 and then one line further, so the stored place lies mid-page rather
		// than at a page start.
		while (canvas.getPageIndex() == 0)
			press(Canvas.KEY_NUM6);
		String[] shown = press(Canvas.KEY_NUM8);
		select(menu(Canvas.KEY_NUM5), 2);
		// Read shows WaitScreen.waitForm before reading resumes. The form is awaited while holding
		// the Reader.class monitor, the same one lines() takes.
		synchronized (Reader.class) {
			select(mainMenu, 0);
			await(() -> current() == WaitScreen.waitForm);
		}
		await(Host::reading);
		// The stored place is restored exactly: page 1 and the same lines as when reading was
		// left.
		assertEquals(1, canvas.getPageIndex());
		assertArrayEquals(shown, lines());
	}

	@Test
	public void bookmarksOpenAndAreRemovedOnlyOnYes() {
		// A bookmark is taken on the second screen of chapter 1. Read then resumes and moves one
		// screen on, so the stored position no longer equals the bookmark.
		openChapter(1);
		String[] marked = press(Canvas.KEY_NUM6);
		select(menu(Canvas.KEY_NUM5), 0);
		toMainMenu();
		select(mainMenu, 0);
		await(Host::reading);
		press(Canvas.KEY_NUM6);
		select(menu(Canvas.KEY_NUM5), 2);

		select(mainMenu, 2);
		List list = (List) current();
		int n = list.size();
		assertEquals("Bookmarks", list.getTitle());
		// The newest bookmark is last, labelled with its 1-based number and chapter title; for n =
		// 3 it reads "3)The Last Night".
		assertEquals(n + ")The Last Night", list.getString(n - 1));
		select(list, n - 1);
		await(Host::reading);
		assertArrayEquals(marked, lines());

		toMainMenu();
		select(mainMenu, 2);
		// The same Bookmarks list object shows again, since act waits for it. Remove asks through
		// a confirm list, where choice 0 keeps the entry (the size stays n) and choice 1 deletes
		// it. Once the list is empty, its title says so and the Remove command is gone.
		Command remove = command(list, "Remove");
		act(list, remove);
		List confirm = (List) current();
		select(confirm, 0);
		assertEquals(n, list.size());
		while (list.size() > 0) {
			act(list, remove);
			select(confirm, 1);
		}
		assertEquals(0, new BookmarkStore().getBookmarkCount());
		assertEquals("Bookmarks (empty)", list.getTitle());
		assertNull(command(list, "Remove"));
		act(list, command(list, "Back"));
		assertSame(mainMenu, current());
	}

	@Test
	public void settingsShowTheStoredFontAndOkStoresTheChoice() {
		select(mainMenu, 3);
		Form form = (Form) current();
		ChoiceGroup size = (ChoiceGroup) form.get(0), bold = (ChoiceGroup) form.get(1), type = (ChoiceGroup) form.get(3);
		// The size group lists small, medium and large in that order. Bold is choice 0 of group 1,
		// and index 1 of the type group stands for the system face.
		assertEquals(Arrays.asList(Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE).indexOf(cfg.getFontSize()), size.getSelectedIndex());
		assertEquals(cfg.getFontStyle() == Font.STYLE_BOLD, bold.isSelected(0));
		assertEquals(cfg.isRotated(), ((ChoiceGroup) form.get(2)).isSelected(0));
		assertEquals(cfg.getFontFace() == Font.FACE_SYSTEM ? 1 : 0, type.getSelectedIndex());

		// Large, plain and proportional are chosen. OK stores them both in the live settings and
		// in the record store, and a page then holds screenHeight / font height lines.
		size.setSelectedIndex(2, true);
		bold.setSelectedIndex(0, false);
		type.setSelectedIndex(0, true);
		act(form, command(form, "OK"));
		assertSame(mainMenu, current());
		Font chosen = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		assertEquals(chosen, cfg.getFont());
		assertEquals(chosen, new GameSettings().getFont());
		openChapter(0);
		assertEquals(canvas.screenHeight / chosen.getHeight(), ReadingCanvas.getLinesPerPage(canvas));

		// The same form object is shown again. Picking small and leaving with Back stores nothing,
		// so the size stays large.
		toMainMenu();
		select(mainMenu, 3);
		size.setSelectedIndex(0, true);
		act(form, command(form, "Back"));
		assertSame(mainMenu, current());
		assertEquals(Font.SIZE_LARGE, cfg.getFontSize());
	}

	/** Opens a colour picker from the Settings form: item 4 is the background's, 5 the text's. */
	private Form openPicker(int item) {
		toMainMenu();
		select(mainMenu, 3);
		Form form = (Form) current();
		Item link = form.get(item);
		// The link item's private defaultCommand is passed straight to Reader.commandAction, as
		// pressing the item does. The picker then shows on the reading canvas.
		reader.commandAction((Command) get(link, "defaultCommand"), link);
		await(Host::reading);
		return form;
	}

	@Test
	public void backgroundColourChangesAtOnceAndZeroRestoresIt() {
		Form form = openPicker(4);
		assertEquals("Background color\n", lines()[2]);
		int hue = cfg.getBgHue(), colour = cfg.getBackgroundColor();
		// NUM1 lowers the hue by 18 and the canvas takes the new colour at once. NUM0 then
		// restores the hue captured when the picker opened and returns to the form.
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(hue - 18, cfg.getBgHue());
		assertEquals(cfg.getBackgroundColor(), get(canvas, "backgroundColor"));
		assertNotEquals(colour, cfg.getBackgroundColor());
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(hue, cfg.getBgHue());
		await(() -> current() == form);

		openPicker(4);
		int saturation = cfg.getBgSaturation();
		canvas.keyPressed(Canvas.KEY_NUM4);
		// NUM5 accepts, so the lowered saturation stays and the key handler is cleared.
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(saturation - 5, cfg.getBgSaturation());
		await(() -> current() == form);
		assertNull(get(canvas, "keyHandler"));
	}

	@Test
	public void textColourChangesAtOnceAndZeroRestoresIt() {
		Form form = openPicker(5);
		assertEquals("Text color\n", lines()[2]);
		int fontSize = cfg.getFontSize(), value = cfg.getFgBrightness(), colour = cfg.getForegroundColor();
		// NUM9 raises text brightness by 5 and leaves the font size as it was, so only colour
		// values change.
		canvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals(value + 5, cfg.getFgBrightness());
		assertEquals(fontSize, cfg.getFontSize());
		assertEquals(cfg.getForegroundColor(), get(canvas, "textColor"));
		assertNotEquals(colour, cfg.getForegroundColor());
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(value, cfg.getFgBrightness());
		await(() -> current() == form);

		openPicker(5);
		// This time NUM5 accepts, so the hue step made by NUM3 is kept rather than restored.
		canvas.keyPressed(Canvas.KEY_NUM3);
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(18, cfg.getFgHue());
		await(() -> current() == form);
		assertNull(get(canvas, "keyHandler"));
	}

	@Test
	public void keysScreenAndBack() {
		select(mainMenu, 4);
		Form keys = (Form) current();
		assertEquals("Keys", keys.getTitle());
		act(keys, command(keys, "Back"));
		assertSame(mainMenu, current());
	}

	@Test
	public void backlightIsSetEveryThreeSecondsOnlyWhileReading() throws InterruptedException {
		openChapter(0);
		int from = printed.size();
		// While reading, a new "lights 0 100" line must appear after from. Back at the menu, a 100
		// ms pause lets any call already under way print. Then 3.5 s with no new "lights" line
		// shows the repeat stops outside reading.
		await(() -> printed.toString().indexOf("lights 0 100", from) >= 0);
		toMainMenu();
		Thread.sleep(100);
		int after = printed.size();
		Thread.sleep(3500);
		assertEquals(-1, printed.toString().indexOf("lights", after));
	}

	/** Paints the canvas and returns the top of the 3x3 progress mark at its right edge. */
	private int mark() {
		Image shot = Image.createImage(canvas.screenWidth, canvas.screenHeight);
		canvas.paint(shot.getGraphics());
		// The text colour is made opaque to match the ARGB values getRGB returns. The scan goes
		// down the right edge and returns the first 3x3 block made only of that colour, or -1 if
		// there is none.
		int ink = 0xFF000000 | (Integer) get(canvas, "textColor");
		int[] px = new int[9];
		for (int y = 0; y + 3 <= canvas.screenHeight; y++) {
			shot.getRGB(px, 0, 3, canvas.screenWidth - 3, y, 3, 3);
			if (Arrays.stream(px).allMatch(p -> p == ink))
				return y;
		}
		return -1;
	}
}
