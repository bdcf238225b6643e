package reader;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class YesNoList extends List
{
    public YesNoList(final String title)
    {
        // Index 0 is "No" and index 1 is "Yes".
        super(title, List.IMPLICIT, new String[] { "No", "Yes" },
              new Image[] { null, null });
    }
}
