/*
 * Checks the pieces the reader's jobs rest on directly, without menus: how LineWrapper breaks
 * text, how PageNavigator crosses pages, which pages PageCache keeps, round trips through
 * BookmarkStore and GameSettings, and the HSV to RGB conversion behind the colours. host() starts
 * the shared emulator once first. Each store test closes and reopens a store, so the values must
 * come back from the records rather than from fields.
 */
package reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: layout, paging, the page cache, the stored records and colours. */
public class RulesTest {
	private static Font font;

	@BeforeClass
	public static void host() {
		// fonts and record stores need the emulator's device
		Host.start();
		font = Font.getDefaultFont();
	}

	@Test
	public void lineWrapperWrapsWordsAtNewlinesAndAroundOverlongWords() {
		// The 40-letter word is wider than any line, so it takes a line of its own unsplit. The
		// width fits "aa bb c" exactly, so "cc" cannot follow "aa bb " and moves down, keeping its
		// newline.
		String overlong = new String(new char[40]).replace('\0', 'w');
		LineWrapper page = new LineWrapper(font, font.stringWidth("aa bb c"),
			new TextPageSource("aa bb cc\ndd " + overlong + " ee", ""), 0);
		// Each layoutWord call places one word, until hasMore clears.
		while (page.hasMore)
			page.layoutWord();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < page.getLineCount(); i++)
			lines.append('[').append(page.getLine(i)).append(']');
		assertEquals("[aa bb ][cc\n][dd ][" + overlong + " ][ee]", lines.toString());
	}

	@Test
	public void pageNavigatorCrossesBackIntoAFreshPageAndForwardAgain() {
		PageSource chapter = new BookData().pageSource(0);
		LineWrapper first = new LineWrapper(font, 175, chapter, 0);
		while (first.hasMore)
			first.layoutWord();
		// The navigator starts on page 1. One line back crosses into page 0, laid out afresh at
		// width 175, so the text shown is page 0's last line. One step forward returns to page 1's
		// first line.
		PageNavigator pager = new PageNavigator(new PageCache(chapter, font, 175, null), 1);
		pager.scrollBack(1);
		assertEquals(0, pager.getPageIndex());
		assertEquals(first.getLine(first.getLineCount() - 1), pager.getCurrentText());
		pager.scrollForward();
		assertEquals(1, pager.getPageIndex());
		assertTrue(pager.getCurrentText().startsWith("Summer came slowly"));
	}

	@Test
	public void pageCacheKeepsTheLastTwoPagesRequested() {
		// Five tiny pages whose text is "page i", so each load is cheap and the index is easy to
		// tell.
		PageSource five = new PageSource() {
			public int getPageCount() {
				return 5;
			}

			public char[] getPageChars(int page) {
				return ("page " + page).toCharArray();
			}
		};
		PageCache cache = new PageCache(five, font, 100, null);
		// 3 then 2 are loaded and both stay cached. Loading 4 evicts 3, the one requested less
		// recently, so 2 is still the same object and 3 comes back as a new one.
		LineWrapper three = cache.loadPage(3), two = cache.loadPage(2);
		assertSame(three, cache.loadPage(3));
		assertSame(two, cache.loadPage(2));
		assertEquals(4, cache.loadPage(4).getIndex());
		assertSame(two, cache.loadPage(2));
		assertNotSame(three, cache.loadPage(3));
	}

	@Test
	public void bookmarkAndSettingsRecordsAreReadBackAsWritten() {
		BookmarkStore bookmarks = new BookmarkStore();
		// Removing index 1 drops the middle bookmark, so the last one shifts down to index 1.
		bookmarks.setPosition(1, 1, 40);
		bookmarks.addBookmark(0, 1, 5);
		bookmarks.addBookmark(1, 0, 7);
		bookmarks.addBookmark(0, 0, 9);
		bookmarks.removeBookmark(1);
		bookmarks.close();
		bookmarks = new BookmarkStore();
		assertArrayEquals(new int[] {1, 1, 40}, bookmarks.getPosition());
		assertEquals(2, bookmarks.getBookmarkCount());
		assertArrayEquals(new int[] {0, 1, 5}, bookmarks.getBookmark(0));
		assertArrayEquals(new int[] {0, 0, 9}, bookmarks.getBookmark(1));

		GameSettings cfg = new GameSettings();
		cfg.setFontSize(Font.SIZE_LARGE);
		cfg.setFontStyle(Font.STYLE_PLAIN);
		cfg.setFontFace(Font.FACE_MONOSPACE);
		cfg.setDelay(1300);
		cfg.setFgHue(36);
		cfg.setFgSaturation(40);
		cfg.setFgBrightness(50);
		cfg.setBgHue(108);
		cfg.setBgSaturation(60);
		cfg.setBgBrightness(70);
		cfg.setRotated(true);
		cfg.close();
		cfg = new GameSettings();
		// 16, 0 and 32 are MIDP's Font.SIZE_LARGE, STYLE_PLAIN and FACE_MONOSPACE values.
		assertEquals("16 0 32 1300 36 40 50 108 60 70 true", cfg.getFontSize() + " " + cfg.getFontStyle() + " "
			+ cfg.getFontFace() + " " + cfg.getDelay() + " " + cfg.getFgHue() + " " + cfg.getFgSaturation() + " "
			+ cfg.getFgBrightness() + " " + cfg.getBgHue() + " " + cfg.getBgSaturation() + " "
			+ cfg.getBgBrightness() + " " + cfg.isRotated());
	}

	@Test
	public void hsvTurnsIntoRgbInEverySector() {
		GameSettings cfg = new GameSettings();
		// Worked case: hue 72 lies in sector 1 with fraction 0.2. V = 0.65*255 ≈ 165 is green,
		// blue = V*(1-0.7) ≈ 49 and red = V*(1-0.7*0.2) ≈ 142.
		cfg.setBgHue(72);
		cfg.setBgSaturation(70);
		cfg.setBgBrightness(65);
		assertEquals(142 << 16 | 165 << 8 | 49, cfg.getBackgroundColor());
		int[] pure = {0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF};
		cfg.setBgSaturation(100);
		cfg.setBgBrightness(100);
		// At full saturation and brightness, each multiple of 60 must give a pure sector colour.
		// Hex strings make a mismatch readable.
		for (int sector = 0; sector < 6; sector++) {
			cfg.setBgHue(sector * 60);
			assertEquals(Integer.toHexString(pure[sector]), Integer.toHexString(cfg.getBackgroundColor()));
		}
		// Zero saturation gives grey. 50% of 255 truncates to 127, which is 0x7F on all three
		// channels.
		cfg.setBgSaturation(0);
		cfg.setBgBrightness(50);
		assertEquals(0x7F7F7F, cfg.getBackgroundColor());
	}
}
