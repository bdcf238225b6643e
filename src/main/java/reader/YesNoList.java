package reader;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class YesNoList extends List
{
    public YesNoList(final String title)
    {
        // Type 3 is List.IMPLICIT. Index 0 is "No" and index 1 is "Yes".
        super(title, 3, new String[] { "No", "Yes" },
              new Image[] { null, null });
    }
}
