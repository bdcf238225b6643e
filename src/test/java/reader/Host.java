package reader;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts reader.Reader once per test JVM in MicroEmulator's headless host and drives it through
 * the entry points the emulator calls. What the program prints is kept in {@link #printed}.
 */
final class Host {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static Reader reader;
	static Display display;
	static List mainMenu;

	static synchronized Reader start() {
		if (reader == null) {
			System.setOut(new PrintStream(printed, true));
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "reader.Reader"}));
			host.setDaemon(true);
			host.start();
			await(() -> MIDletBridge.getCurrentMIDlet() instanceof Reader
				&& ((Reader) MIDletBridge.getCurrentMIDlet()).getDisplay() != null
				&& ((Reader) MIDletBridge.getCurrentMIDlet()).getDisplay().getCurrent() instanceof List);
			reader = (Reader) MIDletBridge.getCurrentMIDlet();
			display = reader.getDisplay();
			mainMenu = (List) display.getCurrent();
		}
		return reader;
	}

	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	static Displayable current() {
		return display.getCurrent();
	}

	/** Picks an entry of an implicit list, as the emulator's select key does. */
	static void select(List list, int index) {
		list.setSelectedIndex(index, true);
		act(list, List.SELECT_COMMAND);
	}

	/** Hands a command to the screen's own listener once it shows, and waits until it gives way. */
	static void act(Displayable d, Command c) {
		await(() -> current() == d);
		((CommandListener) invoke(d, "getCommandListener")).commandAction(c, d);
		await(() -> current() != d);
	}

	static String entries(List list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
			s.append(i > 0 ? ", " : "").append(list.getString(i));
		return s.toString();
	}

	static void toMainMenu() {
		display.setCurrent(mainMenu);
		await(() -> current() == mainMenu);
	}

	static boolean reading() {
		return current() == reader.readCanvas && get(reader.readCanvas, "state").equals(2);
	}

	/** Main menu, Select chapter, then the chapter; returns once its first screen is loaded. */
	static String[] openChapter(int chapter) {
		select(mainMenu, 1);
		select((List) current(), chapter);
		await(Host::reading);
		return lines();
	}

	static String[] lines() {
		synchronized (Reader.class) {
			return Arrays.copyOf((String[]) get(reader.readCanvas, "lines"), ReadingCanvas.getLineCount(reader.readCanvas));
		}
	}

	/** Presses a key on the reading canvas and waits until the lines shown are others. */
	static String[] press(int keyCode) {
		String[] before = lines();
		reader.readCanvas.keyPressed(keyCode);
		await(() -> !Arrays.equals(before, lines()));
		return lines();
	}

	/** Presses the key that opens the reader menu and returns the menu. */
	static List menu(int keyCode) {
		reader.readCanvas.keyPressed(keyCode);
		await(() -> current() instanceof List);
		return (List) current();
	}

	static Command command(Displayable d, String label) {
		for (Object c : (Vector) invoke(d, "getCommands"))
			if (((Command) c).getLabel().equals(label))
				return (Command) c;
		return null;
	}

	private static Object invoke(Displayable d, String method) {
		try {
			Method m = Displayable.class.getDeclaredMethod(method);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object get(Object o, String name) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(name);
	}
}
