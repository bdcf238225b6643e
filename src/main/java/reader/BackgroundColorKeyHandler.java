/*
 * Lets the user tune the reading background colour from the keypad while the text stays visible.
 * Keys 1/3, 4/6 and 7/9 lower or raise hue, saturation and brightness in the shared settings, and
 * each step at once repaints the canvas background from the recomputed colour. Key 0 cancels by
 * writing back the values captured at construction, while key 5 keeps the edits; both clear the
 * canvas key handler and return to the font form. Keys 2 and 8, and the UP and DOWN game actions,
 * scroll the text so the colour can be judged against it.
 */
package reader;

import javax.microedition.lcdui.Canvas;

final class BackgroundColorKeyHandler implements KeyHandler
{
    /**
     * Settings at the moment editing began, used only to undo the edit on key 0.
     */
    private final int bgHue;
    private final int bgSaturation;
    private final int bgBrightness;
    private final Reader reader;

    BackgroundColorKeyHandler(Reader reader, int bgHue, int bgSat, int bgBright)
    {
        this.reader = reader;
        this.bgHue = bgHue;
        this.bgSaturation = bgSat;
        this.bgBrightness = bgBright;
    }

    public final void handleKey(int key)
    {
        int n = 0;
        switch (key) {
        case '1':
            // decrease background hue value
            n = Reader.settingsOf(reader).getBgHue();
            // Hue moves in 18-degree steps clamped to 0..342; 342 is the last step below 360,
            // which hsvToRgb would reduce to 0. From 10, key 1 gives max(-8, 0) = 0.
            Reader.settingsOf(reader).setBgHue(Math.max(n - 18, 0));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '3':
            // increase background hue value
            n = Reader.settingsOf(reader).getBgHue();
            Reader.settingsOf(reader).setBgHue(Math.min(n + 18, 342));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '4':
            // decrease background saturation value
            n = Reader.settingsOf(reader).getBgSaturation();
            // Saturation and brightness move in 5-point steps within 0..100, the percent range
            // hsvToRgb expects; from 70, key 4 gives 65.
            Reader.settingsOf(reader).setBgSaturation(Math.max(n - 5, 0));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '6':
            // increase background saturation value
            n = Reader.settingsOf(reader).getBgSaturation();
            Reader.settingsOf(reader).setBgSaturation(Math.min(n + 5, 100));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '7':
            // decrease background brightness
            n = Reader.settingsOf(reader).getBgBrightness();
            Reader.settingsOf(reader).setBgBrightness(Math.max(n - 5, 0));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '9':
            // increase background brightness
            n = Reader.settingsOf(reader).getBgBrightness();
            Reader.settingsOf(reader).setBgBrightness(Math.min(n + 5, 100));
            reader.readCanvas.setBackgroundColor(
                Reader.settingsOf(reader).getBackgroundColor());
            break;
        case '0':
            // The handler is cleared before the screen changes, so this handler stops receiving
            // canvas keys.
            reader.readCanvas.setKeyHandler(null);
            Reader.settingsOf(reader).setBgHue(bgHue);
            Reader.settingsOf(reader).setBgSaturation(bgSaturation);
            Reader.settingsOf(reader).setBgBrightness(bgBrightness);
            Reader.displayOf(reader).setCurrent(Reader.fontFormOf(reader));
            break;
        case '5':
            reader.readCanvas.setKeyHandler(null);
            Reader.displayOf(reader).setCurrent(Reader.fontFormOf(reader));
            break;
        case '2':
            reader.readCanvas.scrollDown();
            break;
        case '8':
            reader.readCanvas.scrollUp();
            break;
        default:
            // UP calls scrollDown and DOWN calls scrollUp, the same pairing as keys 2 and 8.
            switch (reader.readCanvas.getGameAction(key)) {
            case Canvas.UP:
                reader.readCanvas.scrollDown();
                break;
            case Canvas.DOWN:
                reader.readCanvas.scrollUp();
                break;
            }
        }
    }
}
