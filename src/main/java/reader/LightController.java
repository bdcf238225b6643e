package reader;

import com.nokia.mid.ui.DeviceControl;

public class LightController {
    private Reader reader;

    /**
     * Turns the backlight on at level 100.
     */
    public LightController() {
        DeviceControl.setLights(0, 100);
    }

    /**
     * Starts a thread that turns the backlight on every 3 seconds
     * while the reading canvas is shown.
     *
     * @param reader the {@link #reader} controlled by the thread
     */
    public final void startBacklight(Reader reader) {
        // The reader is stored before the thread starts, because the thread reads it at once. Each
        // call starts another thread.
        this.reader = reader;
        new BacklightThread(this).start();
    }


    static Reader getReader(LightController backlight) {
        return backlight.reader;
    }
}
