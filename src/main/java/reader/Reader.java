/*
 * Runs the book reader MIDlet: startApp builds every menu, form and the reading canvas once, then
 * shows the main menu after the canvas reports a nonzero screen size. Both commandAction methods
 * dispatch on which screen or item raised the command. Opening a chapter or a saved position is
 * posted to TaskQueue as a task rather than done inside the command handler. The resume position
 * and bookmarks live in BookmarkStore and font and color choices in GameSettings, and both are
 * closed in destroyApp. Static helpers let other classes in the package reach private fields.
 */
package reader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class Reader extends MIDlet implements CommandListener, ItemCommandListener {

	/**
	 * Guards startApp; once set it stays true for the MIDlet's lifetime.
	 */
	private boolean started = false;

	/**
	 * True from startup until destroyApp, exposed through isLive.
	 */
	private boolean live;
	private List chapterList, bookmarkList, mainMenu, readerMenu;
	private Form fontForm;
	private String bookTitle;
	private Display display;
	ReadingCanvas readCanvas;
	private BookData book;
	private BookmarkStore bookmarkStore;
	private GameSettings settings;
	/**
	 * Chapter of the open text, written only through setChapterIndex and used when saving the
	 * position or a bookmark.
	 */
	private int currentChapter;
	private Command removeCommand, backCommand, okCommand;
	private ChoiceGroup sizeGroup, boldGroup, rotateGroup,
	 			typeGroup;
	private YesNoList removeConfirm ;
	private Item textColorItem, backgroundColorItem;
	private Command chooseCommand;
	private Form keysForm;

	/**
	 * Construct all the GUI components
	 * and open the bookmark store.
	 * */
	public void startApp() {
		// startApp runs again when the MIDlet resumes after a pause; everything is built once.
		if(started)
			return;
		started = true;
		// Task processing starts before any screen exists, and destroyApp stops it.
		TaskQueue.startTasks();
		live = true;

		bookmarkStore = new BookmarkStore();
		settings = new GameSettings();

		display = Display.getDisplay(this);

		readCanvas = new ReadingCanvas(this);
		LightController lc = null;
		try {
			// The light controller is loaded by name and any Throwable is swallowed, so startup
			// continues without it when the class cannot be loaded or startBacklight fails.
			lc = (LightController)
				loadClass("reader.LightController").newInstance();
			lc.startBacklight(this);
		} catch (Throwable e) {
		}

		book = new BookData();
		bookTitle = book.getTitle();
		chapterList = new List(bookTitle, List.IMPLICIT);
		// Entries follow chapter order, so the selected index is passed on directly as the chapter
		// number.
		for( int i = 0; i < book.getChapterCount(); i++)
			chapterList.append(book.getChapterName(i), null);
		chapterList.setCommandListener(this);

		mainMenu = new List( "Main menu", List.IMPLICIT);
      	// Positions 0 to 5 are the case labels of the mainMenu switch in commandAction, so
      	// reordering these appends means changing that switch too.
      	mainMenu.append("Read", null);
      	mainMenu.append("Select chapter", null);
      	mainMenu.append("Bookmarks", null);
        mainMenu.append("Settings", null);

		mainMenu.append("Keys", null);
        mainMenu.append("Exit", null);

        mainMenu.setTicker(new Ticker("ebookstore.example - "+bookTitle));

        mainMenu.setCommandListener(this);

		// The order here is what the readerMenu switch relies on: 0 bookmark, 1 back, 2 main menu,
		// 3 exit.
		readerMenu = new List(null, List.IMPLICIT);
		readerMenu.append("Add to bookmarks", null);
		readerMenu.append("Back", null);
		readerMenu.append("Main menu", null);
        readerMenu.append("Exit", null);
        readerMenu.setCommandListener(this);
		readerMenu.setTicker(new Ticker("ebookstore.example - "+bookTitle));
		bookmarkList = new List("Bookmarks", List.IMPLICIT);
		bookmarkList.setCommandListener(this);
		// Remove is attached to bookmarkList only while it has entries, both when the list is
		// built and after a removal.
		removeCommand = new Command("Remove", Command.ITEM, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		bookmarkList.addCommand(backCommand);
		removeConfirm = new YesNoList("Remove bookmark?");
		removeConfirm.setCommandListener(this);

		fontForm = new Form("Font settings");
		sizeGroup = new ChoiceGroup("Size", Choice.EXCLUSIVE);
		sizeGroup.setLayout(Item.LAYOUT_VSHRINK);

		sizeGroup.append("Small", null);

		sizeGroup.append("Medium", null);

		sizeGroup.append("Large", null);
		fontForm.append(sizeGroup);

		// Bold and rotate are single-option MULTIPLE groups, so each acts as a checkbox.
		boldGroup = new ChoiceGroup("", Choice.MULTIPLE);
		boldGroup.setLayout(Item.LAYOUT_VSHRINK);
		boldGroup.append("Bold", null);
		fontForm.append(boldGroup);

		rotateGroup = new ChoiceGroup("", Choice.MULTIPLE);
		rotateGroup.setLayout(Item.LAYOUT_VSHRINK);
		rotateGroup.append("Rotate", null);
		fontForm.append(rotateGroup);

		typeGroup = new ChoiceGroup("Type", Choice.EXCLUSIVE);
		typeGroup.append("Proportional", null);
		typeGroup.append("System", null);
		typeGroup.setLayout(Item.LAYOUT_VSHRINK);
		fontForm.append(typeGroup);

		okCommand = new Command("OK", Command.OK, 1);
		fontForm.addCommand(okCommand);
		fontForm.addCommand(backCommand);
		fontForm.setCommandListener(this);

		chooseCommand = new Command("Choose", Command.ITEM, 0);

		// Hyperlink items with Choose as default command; selecting one opens a color editor
		// through commandAction(Command, Item).
		backgroundColorItem = new StringItem(null, "Background color\n",
			Item.HYPERLINK);
		textColorItem = new StringItem(null, "Tekst color\n",
			Item.HYPERLINK);

        textColorItem.setItemCommandListener(this);
        textColorItem.setDefaultCommand(chooseCommand);
		backgroundColorItem.setItemCommandListener(this);
        backgroundColorItem.setDefaultCommand(chooseCommand);
        fontForm.append(backgroundColorItem);
        fontForm.append(textColorItem);


		keysForm = new Form("Keys");
		keysForm.append("8 OR DOWN next line\n2 OR UP previous line \n6 OR RIGHT next screen \n4 OR LEFT prev screen \n5 OR FIRE main menu\n0 ON / OF AutoScroll\n* AutoScroll speed decrease\n# AutoScroll speed increase \nWHEN SCREEN ROTATE :\n4 OR DOWN next line \n6 OR UP previous line\n8 OR RIGHT next screen \n2 OR LEFT prev screen \n");
		keysForm.setCommandListener(this);
		keysForm.addCommand(backCommand);
		// State 1 is also the state exit uses.
		readCanvas.setState(1);
		// wait until the canvas knows its screen size
		while(true) {
			// Polls every 200 ms, showing the canvas each time, until both size fields are
			// nonzero; startApp does not return before that happens.
			if(readCanvas.screenWidth != 0 &&
			   readCanvas.screenHeight != 0)
				break;
			display.setCurrent(readCanvas);
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {}
		}

		try {
			// Keeps the state-1 canvas on screen for a further 1.5 seconds before the main menu
			// replaces it.
			Thread.sleep(1500);
		} catch(InterruptedException e) {}

        display.setCurrent(mainMenu);
	}


	/**
	 * From MIDlet class, here only as a no-op
	 * */
	public void pauseApp() {}

	/**
	 * From MIDlet class, here used to clean up the bookmark store
	 * */
	public void destroyApp(boolean unconditional) {
		// Stops task processing before closing the stores, and clears live for anything that
		// checks isLive.
		TaskQueue.stopTasks();
		live = false;
		bookmarkStore.close();
		settings.close();
	}



	public Display getDisplay() {
		return display;
	}


	/**
	 * Saves chapter, page and line offset as the resume position before the reader menu appears,
	 * which is what Read in the main menu reopens.
	 */
	public void menu() {
		bookmarkStore.setPosition(currentChapter, readCanvas.getPageIndex(),
					readCanvas.getLinePosition());
		display.setCurrent(readerMenu);
	}

	/**
	 * Shows the canvas in state 1, repaints it and leaves the rest of shutdown to ExitThread, so
	 * this returns to the event loop at once.
	 */
	private void exit() {
		readCanvas.setState(1);
		display.setCurrent(readCanvas);
		readCanvas.repaint();
		new ExitThread(this).start();

	}

	/**
	 * Builds a font from the form's current choices, even ones not yet saved with OK. If nothing
	 * is selected, the defaults are SIZE_MEDIUM, STYLE_PLAIN and FACE_SYSTEM.
	 */
	private Font buildFont() {
		int s = Font.SIZE_MEDIUM;
		int t = Font.STYLE_PLAIN;
		int f = Font.FACE_SYSTEM;
		// One three-slot array serves every group; only the slots for a group's own options are
		// read afterwards, one for bold and two for type.
		boolean[] b = new boolean[3];
		sizeGroup.getSelectedFlags(b);
		// An EXCLUSIVE group has exactly one option selected, so the first true slot picks the
		// size; for example Large gives b = {false, false, true} and SIZE_LARGE.
		if(b[0])
			s = Font.SIZE_SMALL;
		else if(b[1])
			s = Font.SIZE_MEDIUM;
		else if(b[2])
			s = Font.SIZE_LARGE;

		boldGroup.getSelectedFlags(b);
		if(b[0])
			t = Font.STYLE_BOLD;
		else
			t = Font.STYLE_PLAIN;

		typeGroup.getSelectedFlags(b);
		if(b[0])
			f = Font.FACE_PROPORTIONAL;
		else if(b[1])
			f = Font.FACE_SYSTEM;


		return Font.getFont(f, t, s);
	}

	/**
	 * Dispatches first on the displayable, then where it matters on the command; the IMPLICIT
	 * lists act on their selected index whatever command arrives.
	 */
	public void commandAction(Command c, Displayable s) {
		if(s == fontForm) {
			if(c == okCommand) {

				// Writes every choice to settings and saves once; Back skips this block, so edits
				// on the form are dropped, but the main menu is shown either way.
				boolean[] b = new boolean[3];
				sizeGroup.getSelectedFlags(b);
				if(b[0])
					settings.setFontSize(Font.SIZE_SMALL);
				else if(b[1])
					settings.setFontSize(Font.SIZE_MEDIUM);
				else if(b[2])
					settings.setFontSize(Font.SIZE_LARGE);

				boldGroup.getSelectedFlags(b);
				if(b[0])
					settings.setFontStyle(Font.STYLE_BOLD);
				else
					settings.setFontStyle(Font.STYLE_PLAIN);
				rotateGroup.getSelectedFlags(b);
				if(b[0])
					settings.setRotated(true);
				else
					settings.setRotated(false);
				typeGroup.getSelectedFlags(b);
				if(b[0])
					settings.setFontFace(Font.FACE_PROPORTIONAL);
				else if(b[1]) {
					settings.setFontFace(Font.FACE_SYSTEM);
				}
				settings.save();

			}
			display.setCurrent(mainMenu);
		}
		else if(s == mainMenu) {
			switch(mainMenu.getSelectedIndex()) {
				case 0:
					// Resume position as {chapter, page, line offset}, the same layout a bookmark
					// has.
					int[] pos = bookmarkStore.getPosition();
					openAt(pos[0], pos[1], pos[2]);
				break;
				case 1:
					display.setCurrent(this.chapterList);
				break;
				case 2:
					// setup bookmark entries:
					bookmarkList.deleteAll();
					int count = bookmarkStore.getBookmarkCount();
					for(int i = 0; i < count; i++) {
						pos = bookmarkStore.getBookmark(i);
						// Labels count from 1, so the first bookmark reads "1)" followed by its
						// chapter name, while the list index stays zero-based to match the store.
						bookmarkList.append("" + (i + 1) + ")" +
							book.getChapterName(pos[0]), null);
					}
					display.setCurrent(bookmarkList);
					// check which of the two bookmark menu options are available:
					if(bookmarkList.size() > 0) {
						bookmarkList.setTitle("Bookmarks");
						bookmarkList.addCommand(removeCommand);
					} else {
						bookmarkList.setTitle("Bookmarks (empty)");
						bookmarkList.removeCommand(removeCommand);
					}
				break;
				case 3:
					// display a form with settings
					// size:
					switch(settings.getFontSize()) {
						// Each switch copies a stored setting into the form; a stored value
						// matching no case leaves that group's previous selection in place.
						case Font.SIZE_SMALL:
							sizeGroup.setSelectedFlags(new boolean[] {
								true, false, false });
						break;
						case Font.SIZE_MEDIUM:
							sizeGroup.setSelectedFlags(new boolean[] {
								false, true, false });
						break;
						case Font.SIZE_LARGE:
							sizeGroup.setSelectedFlags(new boolean[] {
								false, false, true });
						break;
					}
					switch(settings.getFontStyle()) {
						case Font.STYLE_PLAIN:
							boldGroup.setSelectedFlags(new boolean[]
							 { false });
						break;
						case Font.STYLE_BOLD:
							boldGroup.setSelectedFlags(new boolean[]
							 { true });
						break;
					}
					if(settings.isRotated())
						rotateGroup.setSelectedFlags(new boolean[] {
							true });
					else
						rotateGroup.setSelectedFlags(new boolean[] {
							false });

					switch(settings.getFontFace()) {
						case Font.FACE_PROPORTIONAL:
							typeGroup.setSelectedFlags(new boolean[]
							 { true, false });
						break;
						case Font.FACE_SYSTEM:
							typeGroup.setSelectedFlags(new boolean[]
							 { false, true });
						break;
					}
					display.setCurrent(fontForm);
				break;
				case 4:
                    display.setCurrent(keysForm);
				break;
				case 5:
					this.exit();
				break;
			}
		} else if(s == chapterList) {
				// Any command on the chapter list opens the selected chapter through a queued
				// ShowPageTask.
				int i = chapterList.getSelectedIndex();
				TaskQueue.post(new ShowPageTask(this, i));
		} else if(s == readerMenu) {
			switch(readerMenu.getSelectedIndex()) {
				case 0:
					bookmarkStore.addBookmark(this.currentChapter,
						readCanvas.getPageIndex(), readCanvas.getLinePosition());
					Alert a =
					new Alert("Confirm", "Bookmark added",
						null, AlertType.CONFIRMATION);
					// With FOREVER the alert stays until dismissed; as no next screen is given,
					// the display then returns to the reader menu it replaced.
					a.setTimeout(Alert.FOREVER);
					display.setCurrent(a);
				break;
				case 1:
					display.setCurrent(readCanvas);
				break;
				case 2:
					display.setCurrent(mainMenu);
					break;
				case 3:
					this.exit();

			}
		} else if(s == bookmarkList) {
			if(c == backCommand)
				display.setCurrent(mainMenu);
			else {
				int b = bookmarkList.getSelectedIndex();
				// With no selection the index is -1, and neither removal nor opening happens.
				if(b >= 0) {
					if(c == removeCommand) {
						// Preselects index 0 so that only an explicit choice of index 1 confirms
						// the removal.
						removeConfirm.setSelectedIndex(0, true);
						display.setCurrent(removeConfirm);
					} else {
						int[] pos = bookmarkStore.getBookmark(b);
						openAt(pos[0], pos[1], pos[2]);
					}
				}
			}
		} else if(s == removeConfirm) {
			if(removeConfirm.getSelectedIndex() == 1) {
				// Store and list are both cut at the same selected index, so list position i keeps
				// matching bookmark i as later entries shift down in both.
				bookmarkStore.removeBookmark(
					bookmarkList.getSelectedIndex());
				bookmarkList.delete(bookmarkList.getSelectedIndex());
				// After the last bookmark is gone, Remove is withdrawn and the title marks the
				// list empty, as when the list is first built.
				if(bookmarkList.size() < 1) {
					bookmarkList.removeCommand(removeCommand);
					bookmarkList.setTitle("Bookmarks (empty)");
				}
			}
			display.setCurrent(bookmarkList);
		}else if(s == keysForm){
			if(c == backCommand){
				display.setCurrent(mainMenu);
			}
		}
	}

	/**
	 * Opening is queued as an OpenPageTask carrying chapter, page and line offset, used for both
	 * Read and a chosen bookmark.
	 */
	private void openAt(int chapter, int page, int lineOffset) {
		TaskQueue.post(new OpenPageTask(this, chapter,
			page, lineOffset));
	}

	public boolean isLive() {
		return live;
	}

	public GameSettings getCfg() {
		return settings;
	}

	/**
	 * These package-level static accessors let other classes in this package read and set private
	 * fields of a Reader.
	 */
	static Display displayOf(Reader reader) {
		return reader.display;
	}

	static GameSettings settingsOf(Reader reader) {
		return reader.settings;
	}

	static Form fontFormOf(Reader reader) {
		return reader.fontForm;
	}

	static BookData bookOf(Reader reader) {
		return reader.book;
	}

	static void setChapterIndex(Reader reader, int chapterIndex) {
		reader.currentChapter = chapterIndex;
	}

	/**
	 * Both color items switch the canvas into an editing mode: apply the form's current font and
	 * the saved colors, load a fixed help text, install a key handler seeded with saved hue,
	 * saturation and brightness, lay out lines and set state 2.
	 */
	public void commandAction( Command c, Item i ) {
		if(c == chooseCommand ) {
			if(i == backgroundColorItem ) {
				this.display.setCurrent(this.readCanvas);
				this.readCanvas.setFont(this.buildFont());
				this.readCanvas.setTextColor(
					settings.getForegroundColor());
				this.readCanvas.setBackgroundColor(
					settings.getBackgroundColor());
				// The saved background values seed the handler, so editing starts from the stored
				// color.
				int bgHue = settings.getBgHue();
				int bgSat = settings.getBgSaturation();
				int bgInt = settings.getBgBrightness();
				this.readCanvas.openSource(new TextPageSource(
					"ebookstore.example" +
					"\n\nBackground color" +
					"\n\nKeys:"+
					"\n1 / 3 - Hue" +
					"\n4 / 6 - Saturation" +
					"\n7 / 9 - Value" +
					"\n5 - OK" +
					"\n0 - Cancel", ""), 0);
				this.readCanvas.setKeyHandler(
					new BackgroundColorKeyHandler(this, bgHue,
						bgSat, bgInt));
				this.readCanvas.loadLines();
				this.readCanvas.setState(2);
				this.display.setCurrent(this.readCanvas);
			} else if(i == textColorItem) {
				this.display.setCurrent(this.readCanvas);
				this.readCanvas.setFont(this.buildFont());
				this.readCanvas.setTextColor(
					settings.getForegroundColor());
				this.readCanvas.setBackgroundColor(
					settings.getBackgroundColor());
				// The saved foreground values seed this handler the same way for the text color.
				int fgHue = settings.getFgHue();
				int fgSat = settings.getFgSaturation();
				int fgInt = settings.getFgBrightness();
				this.readCanvas.openSource(new TextPageSource(
					"ebookstore.example" +
					"\n\nText color" +
					"\n\nKeys:"+
					"\n1 / 3 - Hue" +
					"\n4 / 6 - Saturation" +
					"\n7 / 9 - Value" +
					"\n5 - OK" +
					"\n0 - Cancel", ""), 0);
				this.readCanvas.setKeyHandler(
					new MenuKeyHandler(this, fgHue,
						fgSat, fgInt));
				this.readCanvas.loadLines();
				this.readCanvas.setState(2);
				this.display.setCurrent(this.readCanvas);
			}
		}

	}
    /**
     * Turns a missing class into NoClassDefFoundError, which the Throwable catch in startApp
     * absorbs.
     */
    private static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
