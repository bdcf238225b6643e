package reader;

final class BookPageSource implements PageSource {
  /**
   * Holds the chapter index passed by BookData.pageSource.
   */
  private final int pageIndex;
  private final BookData book;

  BookPageSource(BookData book, int pageIndex) {
    this.book = book;
    this.pageIndex = pageIndex;
  }

  public final int getPageCount() {
    return BookData.pageCountsOf(this.book)[this.pageIndex];
  }

  /**
   * Resources are named "/chapter.page", for example "/2.0". Only page 0 gets a header with the
   * title and chapter name.
   */
  public final char[] getPageChars(int position) {
    String header = "";
    if (position == 0) {
      header = new StringBuffer("www.ebooks.example\n\n").append(BookData.titleOf(this.book)).append("\n").append(BookData.chapterNamesOf(this.book)[this.pageIndex]).append("\n\n").toString();
    }

    return BookData.readPageOf(this.book, "/" + this.pageIndex + "." + position, header);
  }
}
