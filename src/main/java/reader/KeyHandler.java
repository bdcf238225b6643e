package reader;

/**
 * While set, the handler also takes the menu keys. It must clear itself with setKeyHandler(null)
 * to hand keys back.
 */
public interface KeyHandler {
	/**
	 * Wywoływane przez {@link ReadingCanvas#keyPressed(int)} zamiast zwykłej obsługi klawiatury.
	 */
  void handleKey(int keyCode);
}
