/*
 * Moves a canvas's page navigator back by a count chosen by mode, then reloads and repaints the
 * visible lines.
 */
package reader;

final class PageCommand implements Runnable {
	private int mode;
	private final ReadingCanvas canvas;

	public PageCommand(final ReadingCanvas canvas, final int action) {
		this.canvas = canvas;
		this.mode = action;
	}

	public final void run() {
		switch (this.mode) {
			case 0 :
				ReadingCanvas.getPager(this.canvas).scrollBack(ReadingCanvas.getLineCount(this.canvas) - 1);
				break;
			case 1 :
				ReadingCanvas.getPager(this.canvas).scrollBack(ReadingCanvas.getLineCount(this.canvas) + 1);
				break;
			case 2 :
				break;
			case 3 :
				ReadingCanvas.getPager(this.canvas).scrollBack(ReadingCanvas.getLinesPerPage(this.canvas) + ReadingCanvas.getLineCount(this.canvas));
		}
		this.canvas.loadLines();
		this.canvas.repaint();
	}
}
