/*
 * Keeps the display backlit while reading: as long as the reader reports itself live, it sets
 * light 0 to level 100 whenever the reading canvas is the current screen, then sleeps three
 * seconds.
 */
package reader;

import com.nokia.mid.ui.DeviceControl;

final class BacklightThread extends Thread {
	private final LightController controller;

	BacklightThread(final LightController controller) {
		this.controller = controller;
	}

	public final void run() {
		while (LightController.getReader(this.controller).isLive()) {
			// podświetlenie tylko gdy widoczny jest ekran czytania
			if (LightController.getReader(this.controller).getDisplay().getCurrent() == LightController.getReader(this.controller).readCanvas) {
				DeviceControl.setLights(0, 100);
			}
			try {
				this.sleep(3000l);
			} catch (final InterruptedException e) {
			}
		}
	}
}
