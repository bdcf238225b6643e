/*
 * Opens a chapter at page 0 on the reading canvas, without the wait screen or seek that
 * OpenPageTask uses. Font and colours are applied first because openSource builds the page cache
 * with the canvas font. loadLines runs before the canvas becomes current, so its first paint in
 * state 2 has text.
 */
package reader;

/**
 * 
 * Otwiera {@link ReadingCanvas}. 
 *
 */
final class ShowPageTask implements Runnable {
	private final int chapterIndex;
	private final Reader reader;

	ShowPageTask(final Reader reader, final int chapterIndex) {
		this.reader = reader;
		this.chapterIndex = chapterIndex;
	}

	public final void run() {
		this.reader.readCanvas.setFont(Reader.settingsOf(this.reader).getFont());
		this.reader.readCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
		this.reader.readCanvas.setBackgroundColor(Reader.settingsOf(this.reader).getBackgroundColor());
		Reader.setChapterIndex(this.reader, this.chapterIndex);
		this.reader.readCanvas.openSource(Reader.bookOf(this.reader).pageSource(this.chapterIndex), 0);
		this.reader.readCanvas.loadLines();
		Reader.displayOf(this.reader).setCurrent(this.reader.readCanvas);
		this.reader.readCanvas.setState(2);
		this.reader.readCanvas.repaint();
	}
}
