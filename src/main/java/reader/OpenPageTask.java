/*
 * Works in a fixed order. First the canvas takes its font and colours from the settings and the
 * reader records the chapter. Then the canvas opens that chapter's page source and seeks. Lines
 * are loaded before the canvas is made current in state 2.
 */
package reader;

/**
 * 
 * Pokazuje ekran oczekiwania, otwiera rozdział {@link #chapterIndex} od pozycji {@link #position}
 * i przesuwa widok o {@link #offset}.
 */
final class OpenPageTask implements Runnable {
	private final int chapterIndex;
	private final int position;
	private final int offset;
	private final Reader reader;

	OpenPageTask(final Reader reader, final int chapterIndex, final int position, final int offset) {
		this.reader = reader;
		this.chapterIndex = chapterIndex;
		this.position = position;
		this.offset = offset;
	}

	public final void run() {
		Reader.displayOf(this.reader).setCurrent(WaitScreen.waitForm);

		// The font must be set before openSource, which sizes the page cache with the canvas font.
		// It must also be set before loadLines, which fills the array that setFont allocates.
		this.reader.readCanvas.setFont(Reader.settingsOf(this.reader).getFont());
		this.reader.readCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
		this.reader.readCanvas.setBackgroundColor(Reader.settingsOf(this.reader).getBackgroundColor());
		
		Reader.setChapterIndex(this.reader, this.chapterIndex);
		
		this.reader.readCanvas.openSource(Reader.bookOf(this.reader).pageSource(this.chapterIndex), this.position);
		// loadLines must follow seek, because it copies lines starting from wherever the navigator
		// now stands.
		this.reader.readCanvas.seek(this.position,this.offset);
		
		this.reader.readCanvas.loadLines();
		Reader.displayOf(this.reader).setCurrent(this.reader.readCanvas);
		// State 2 drops the splash image and lets paint and keyPressed handle text.
		this.reader.readCanvas.setState(2);
		this.reader.readCanvas.repaint();
		}
}
