/*
 * Presents one chapter of a BookData as a PageSource. The page count comes from the book's table
 * for that chapter, and page n is read from the resource "/chapter.n", for example "/2.0" for the
 * first page of chapter 2.
 */
package reader;

final class BookPageSource implements PageSource {
  private final int chapterIndex;
  private final BookData book;

  BookPageSource(BookData book, int chapterIndex) {
    this.book = book;
    this.chapterIndex = chapterIndex;
  }

  public final int getPageCount() {
    return BookData.pageCountsOf(this.book)[this.chapterIndex];
  }

  public final char[] getPageChars(int position) {
    String header = "";
    // Only page 0 carries a header: a fixed site line, then the book title and the chapter name,
    // separated by line breaks.
    if (position == 0) {
      header = new StringBuffer("www.ebooks.example\n\n").append(BookData.titleOf(this.book)).append("\n").append(BookData.chapterNamesOf(this.book)[this.chapterIndex]).append("\n\n").toString();
    }

    return BookData.readPageOf(this.book, "/" + this.chapterIndex + "." + position, header);
  }
}
