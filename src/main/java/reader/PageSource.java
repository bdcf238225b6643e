/*
 * Supplies text as numbered pages: a page count and the characters of any one page.
 */
package reader;

public interface PageSource {
  int getPageCount();

  char[] getPageChars(int page);
}
