/*
 * Keeps the reader's display preferences in memory and persists them as record 1 of the "cfg3"
 * record store: font face, style and size, scroll delay, foreground and background colour as hue,
 * saturation and brightness, and a rotation flag. The constructor opens the store and decodes that
 * record; if getRecord fails, it loads defaults, adds a placeholder record and saves over it. save
 * and the constructor share one field order and must change together. Setters change memory only;
 * values reach the store on save or close, and the colour getters convert HSV to packed 0xRRGGBB
 * on each call.
 */
package reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSettings
{
    private RecordStore store;

    private int fontStyle;

    private int fontSize;

    private int fontFace;

    private int scrollDelay;

    private int fgHue;

    private int fgSaturation;

    private int fgBrightness;

    private int bgHue;

    private int bgSaturation;

    private int bgBrightness;

    private boolean rotated;

    public GameSettings()
    {
        try {
            store = RecordStore.openRecordStore("cfg3", true);
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            // A store that cannot be opened makes construction fail with an unchecked exception,
            // so no settings object exists without a store.
            throw new RuntimeException(e.getMessage());
        }

        try {
            final byte[] record = store.getRecord(1);
            try {
                final ByteArrayInputStream bais =
                    new ByteArrayInputStream(record);
                final DataInputStream dis = new DataInputStream(bais);
                // Read order must match save exactly: fontSize comes before fontStyle, unlike the
                // field declarations.
                fontSize = dis.readInt();
                fontStyle = dis.readInt();
                fontFace = dis.readInt();
                scrollDelay = dis.readInt();
                fgHue = dis.readInt();
                fgSaturation = dis.readInt();
                fgBrightness = dis.readInt();
                bgHue = dis.readInt();
                bgSaturation = dis.readInt();
                bgBrightness = dis.readInt();

                // A complete record is 41 bytes, ten 4-byte ints and one boolean byte; a shorter
                // record makes a read throw an IOException, which is turned into a
                // RuntimeException.
                rotated = dis.readBoolean();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
        catch (RecordStoreException e) {
            // Any RecordStoreException from getRecord, including a missing record, falls back to
            // these defaults.
            fontStyle = Font.STYLE_BOLD;
            fontSize = Font.SIZE_SMALL;
            fontFace = Font.FACE_PROPORTIONAL;
            scrollDelay = 800;
            fgHue = 0;
            fgSaturation = 0;
            // Brightness 0 makes the default foreground black whatever hue and saturation hold,
            // since val, p, q and t all become 0.
            fgBrightness = 0;
            bgHue = 72;
            bgSaturation = 70;
            bgBrightness = 65;
            rotated = false;

            try {
                // A one-byte placeholder gives save a record to overwrite with setRecord(1); in a
                // new store the first record gets id 1.
                store.addRecord(new byte[] { 0 }, 0, 1);
            }
            catch (RecordStoreException rse) {
                rse.printStackTrace();
                throw new RuntimeException(rse.getMessage());
            }

            save();
        }
    }

    final int getBackgroundColor()
    {
        return hsvToRgb(bgHue, bgSaturation, bgBrightness);
    }

    final int getForegroundColor()
    {
        return hsvToRgb(fgHue, fgSaturation, fgBrightness);
    }

    final void save()
    {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(fontSize);
            dos.writeInt(fontStyle);
            dos.writeInt(fontFace);
            dos.writeInt(scrollDelay);
            dos.writeInt(fgHue);
            dos.writeInt(fgSaturation);
            dos.writeInt(fgBrightness);
            dos.writeInt(bgHue);
            dos.writeInt(bgSaturation);
            dos.writeInt(bgBrightness);

            dos.writeBoolean(rotated);

            final byte[] bytes = baos.toByteArray();
            // setRecord only replaces an existing record, which is why the constructor adds one
            // before the first save.
            store.setRecord(1, bytes, 0, bytes.length);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new RuntimeException(rse.getMessage());
        }
    }

    public final void close()
    {
        try {
            // Saving first means setter changes not yet saved are written before the store closes.
            save();
            store.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    public final int getFontStyle()
    {
        return fontStyle;
    }

    public final void setFontStyle(int fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public final int getFontSize()
    {
        return fontSize;
    }

    public final void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public final int getFontFace()
    {
        return fontFace;
    }

    public final void setFontFace(int fontFace)
    {
        this.fontFace = fontFace;
    }

    public final int getDelay()
    {
        return scrollDelay;
    }

    public final void setDelay(int scrollDelay)
    {
        this.scrollDelay = scrollDelay;
    }

    public final int getFgHue()
    {
        return fgHue;
    }

    public final void setFgHue(int fgHue)
    {
        this.fgHue = fgHue;
    }

    public final int getFgSaturation()
    {
        return fgSaturation;
    }

    public final void setFgSaturation(int fgSaturation)
    {
        this.fgSaturation = fgSaturation;
    }

    public final int getFgBrightness()
    {
        return fgBrightness;
    }

    public final void setFgBrightness(int fgBrightness)
    {
        this.fgBrightness = fgBrightness;
    }

    public final int getBgHue()
    {
        return bgHue;
    }

    public final void setBgHue(int bgHue)
    {
        this.bgHue = bgHue;
    }

    public final int getBgSaturation()
    {
        return bgSaturation;
    }

    public final void setBgSaturation(int bgSaturation)
    {
        this.bgSaturation = bgSaturation;
    }

    public final int getBgBrightness()
    {
        return bgBrightness;
    }

    public final void setBgBrightness(int bgBrightness)
    {
        this.bgBrightness = bgBrightness;
    }

    final Font getFont()
    {
        // Font.getFont takes face, style and size in that order, and the device may return the
        // nearest font it has.
        return Font.getFont(fontFace, fontStyle, fontSize);
    }

    // HSV (hue in degrees, saturation and value in percent) to 0xRRGGBB,
    // computed in 16.16 fixed point
    private static int hsvToRgb(int h, int s, int v)
    {
        // h must be non-negative: a negative h keeps a negative remainder, giving a negative
        // sector that matches no case.
        final int hue = (h % 360) << 16;
        final int sat = (s << 16) / 100;
        final int val = (v << 16) / 100;
        // hue / 60; the integer part selects the colour sector
        final int scaled = (int)(((long)hue << 32) / 3932160L >> 16);
        final int sector = scaled >> 16 << 16;
        final int f = scaled - sector;
        // p, q and t are v(1 - s), v(1 - s*f) and v(1 - s*(1 - f)); the long products keep the
        // 16.16 multiplications from overflowing int.
        final int p = (int)((long)val * (65536 - sat) >> 16);
        final int q = (int)((long)val * (65536 - (int)((long)sat * f >> 16)) >> 16);
        final int t = (int)((long)val * (65536 - (int)((long)sat * (65536 - f) >> 16)) >> 16);
        final int r;
        final int g;
        final int b;
        // The case labels are sectors 0 to 5 as 16.16 values, each a multiple of 65536; h % 360
        // keeps the sector below 6.
        switch (sector) {
        case 0:
            r = val;
            g = t;
            b = p;
            break;
        case 65536:
            r = q;
            g = val;
            b = p;
            break;
        case 131072:
            r = p;
            g = val;
            b = t;
            break;
        case 196608:
            r = p;
            g = q;
            b = val;
            break;
        case 262144:
            r = t;
            g = p;
            b = val;
            break;
        case 327680:
            r = val;
            g = p;
            b = q;
            break;
        default:
            throw new RuntimeException("invalid FP operation !");
        }

        // Each 16.16 channel is scaled to 0..255 and truncated, with the shifts binding tighter
        // than |. The default background 72, 70, 65 gives r = 142, g = 165, b = 49, that is
        // 0x8EA531.
        return b * 255 >> 16 | g * 255 >> 16 << 8 | r * 255 >> 16 << 16;
    }

    public final boolean isRotated()
    {
        return rotated;
    }

    public final void setRotated(boolean rotated)
    {
        this.rotated = rotated;
    }
}
