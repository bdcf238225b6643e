/*
 * Serves one fixed string as a one-page source; getPageChars returns the same array for any page
 * number.
 */
package reader;

public final class TextPageSource implements PageSource {
  private char[] text;

  public TextPageSource(String whatToRead, String end) {
      this.text = whatToRead.toCharArray();
  }


  public final int getPageCount() {
    return 1;
  }

    public final char[] getPageChars(int page) {
    return text;
  }

}
