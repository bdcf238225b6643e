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

/** Each job of the reader, driven as a user drives it in the emulator. */
public class ReaderTest {
	private ReadingCanvas canvas;
	private GameSettings cfg;

	@Before
	public void mainMenu() {
		canvas = start().readCanvas;
		cfg = reader.getCfg();
		toMainMenu();
	}

	@Test
	public void startShowsSplashThenMainMenuWithBacklightFull() {
		// screenWidth is only recorded while the splash is painted
		assertEquals(176, canvas.screenWidth);
		assertEquals("Main menu", mainMenu.getTitle());
		assertEquals("Read, Select chapter, Bookmarks, Settings, Keys, Exit", entries(mainMenu));
		assertEquals("ebookstore.example - The Lamp on the Pier", mainMenu.getTicker().getString());
		assertTrue(printed.toString().contains("lights 0 100"));
	}
}
