package reader;

/**
 * Wątek, który po chwili czyści ekran i zamyka aplikację.
 */
final class ExitThread
		extends Thread {
	private final Reader reader;

	ExitThread(final Reader reader) {
		this.reader = reader;
	}

	
	/**
	 * Wychodzi.
	 */
	@Override
	public final void run() {
		// The 1.5 s pause runs out even if interrupted. The display is cleared before the app is
		// destroyed.
		try {
			this.sleep(1500l);
		} catch (final InterruptedException e) {
		}
		
		Reader.displayOf(this.reader).setCurrent(null);
		this.reader.destroyApp(true);
		this.reader.notifyDestroyed();
	}
}
