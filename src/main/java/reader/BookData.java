/*
 * Loads a book's metadata from the /config.dat resource at construction and reads page text from
 * per-page resources on demand. The constructor fills the title, the chapter count and the
 * parallel chapterNames and pageCounts arrays, which are indexed by chapter. BookPageSource
 * reaches these through the static helpers and builds the resource paths that readPageText opens.
 */
package reader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BookData {
    private String title;
    private int chapterCount;
    private int[] pageCounts;
    private String[] chapterNames;


    /**
     * /config.dat is expected to hold a UTF title and an int chapter count, then a UTF name and an
     * int page count for each chapter. An IOException partway through is only printed, so any
     * field not yet assigned keeps its default value.
     */
    public BookData() {
        InputStream is = this.getClass().getResourceAsStream("/config.dat");
        DataInputStream dis = new DataInputStream(is);

        try {
            try {
                this.title = dis.readUTF();
                this.chapterCount = dis.readInt();
                this.pageCounts = new int[this.chapterCount];
                this.chapterNames = new String[this.chapterCount];

                for(int i = 0; i < this.chapterCount; ++i) {
                    this.chapterNames[i] = dis.readUTF();
                    this.pageCounts[i] = dis.readInt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Each page resource holds one UTF string, and the header is placed in front of it. A missing
     * resource yields the text "(empty !)", and a read error yields null.
     */
    private char[] readPageText(String resourcePath, String header) {
        InputStream is = this.getClass().getResourceAsStream(resourcePath);
        if (is == null) {
            return "(empty !)".toCharArray();
        } else {
            DataInputStream dis = new DataInputStream(is);

            try {
                return new StringBuffer().append(header).append(dis.readUTF()).toString().toCharArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public final PageSource pageSource(int chapterIndex) {
        return new BookPageSource(this, chapterIndex);
    }

    public final int getChapterCount() {
        return this.chapterCount;
    }

    public final String getChapterName(int chapterIndex) {
        return this.chapterNames[chapterIndex];
    }

    public final String getTitle() {
        return this.title;
    }



    /**
     * Returns the array itself, so a change made through it also changes the book.
     */
    static int[] pageCountsOf(BookData book) {
        return book.pageCounts;
    }


    static String titleOf(BookData book) {
        return book.title;
    }

    static char[] readPageOf(BookData book, String resourcePath, String header) {
        return book.readPageText(resourcePath, header);
    }

    static String[] chapterNamesOf(BookData book) {
        return book.chapterNames;
    }
}
