/*
 * Lets the numeric keys tune the text colour: keys 1 and 3 lower and raise hue, 4 and 6
 * saturation, and 7 and 9 brightness. Each change is written to the settings, the foreground
 * colour is recomputed from them and handed to the canvas, which repaints. Keys 2 and 8 and the up
 * and down directions scroll the text. Keys 0 and 5 remove this handler and return to the font
 * form.
 */
package reader;

import javax.microedition.lcdui.Canvas;

/**
 * 
 * Zmienia ustawienia klawiszami numerycznymi; 0 przywraca zapamiętane wartości, 5 zostawia nowe.
 */
final class MenuKeyHandler implements KeyHandler {
	/**
	 * The text hue, saturation and value captured when the handler was made. Key 0 writes them
	 * back.
	 */
	private final int savedHue;
	private final int savedSaturation;
	private final int savedBrightness;
	private final Reader reader;

	MenuKeyHandler(final Reader reader, final int savedHue, final int savedSaturation, final int savedBrightness) {
		this.reader = reader;
		this.savedHue = savedHue;
		this.savedSaturation = savedSaturation;
		this.savedBrightness = savedBrightness;
	}

	/**
	 * Every change is clamped; for example, hue 340 + 18 stops at 342. Calling setTextColor
	 * with the unchanged color only forces a repaint with the new settings.
	 */
	public final void handleKey(int keyCode) {
		// The canvas is looked up once, and every case below works on it.
		final ReadingCanvas readingCanvas = this.reader.readCanvas;
		int value = 0;
		int previous = 0;
		switch (keyCode) {
			case Canvas.KEY_NUM1:
				previous = Reader.settingsOf(this.reader).getFgHue();
				// At hue 10, key 1 gives max(10 - 18, 0) = 0, and at 0 the hue stays 0.
				value = Math.max(previous - 18, 0);
				Reader.settingsOf(this.reader).setFgHue(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			case Canvas.KEY_NUM2:
				readingCanvas.scrollDown();
				break;
			case Canvas.KEY_NUM3:
				previous = Reader.settingsOf(this.reader).getFgHue();
				// Hue stays within 0..342 in steps of 18.
				value = Math.min(previous + 18, 342);
				Reader.settingsOf(this.reader).setFgHue(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			case Canvas.KEY_NUM4:
				// Saturation stays within 0..100 in steps of 5, and value does the same below.
				previous = Reader.settingsOf(this.reader).getFgSaturation();
				// From saturation 3, key 4 gives 0 rather than -2.
				value = Math.max(previous - 5, 0);
				Reader.settingsOf(this.reader).setFgSaturation(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			case Canvas.KEY_NUM5:
				// The handler is removed first, so keys on the canvas go back to its normal
				// handling once it is shown again.
				readingCanvas.setKeyHandler(null);
				Reader.displayOf(this.reader).setCurrent(Reader.fontFormOf(this.reader));
				break;
			case Canvas.KEY_NUM6:
				previous = Reader.settingsOf(this.reader).getFgSaturation();
				value = Math.min(previous + 5, 100);
				Reader.settingsOf(this.reader).setFgSaturation(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			case Canvas.KEY_NUM7:
				previous = Reader.settingsOf(this.reader).getFgBrightness();
				value = Math.max(previous - 5, 0);
				Reader.settingsOf(this.reader).setFgBrightness(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			case Canvas.KEY_NUM8:
				readingCanvas.scrollUp();
				break;
			case Canvas.KEY_NUM9:
				previous = Reader.settingsOf(this.reader).getFgBrightness();
				value = Math.min(previous + 5, 100);
				Reader.settingsOf(this.reader).setFgBrightness(value);
				readingCanvas.setTextColor(Reader.settingsOf(this.reader).getForegroundColor());
				break;
			// Restores the three saved values but does not call setTextColor. The canvas keeps its
			// last colour until something such as OpenPageTask applies the settings again.
			case Canvas.KEY_NUM0:
				readingCanvas.setKeyHandler(null);
				Reader.settingsOf(this.reader).setFgHue(this.savedHue);
				Reader.settingsOf(this.reader).setFgSaturation(this.savedSaturation);
				Reader.settingsOf(this.reader).setFgBrightness(this.savedBrightness);
				Reader.displayOf(this.reader).setCurrent(Reader.fontFormOf(this.reader));
				break;
			default :
				// Other keys fall back to game actions, mirroring 2 and 8: UP scrolls down and
				// DOWN scrolls up. FIRE and every other action do nothing.
				switch (readingCanvas.getGameAction(keyCode)) {
					case Canvas.UP :
						readingCanvas.scrollDown();
						break;
					case Canvas.DOWN :
						readingCanvas.scrollUp();
						break;
					case Canvas.FIRE :
					default:
				}
		}
	}
}
