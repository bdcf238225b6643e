/*
 * Holds at most two laid-out pages of one chapter, built with a fixed font and width, so stepping
 * back and forth between neighbouring pages reuses layout work. loadPage always returns the
 * requested page from slot 0.
 */
package reader;

import javax.microedition.lcdui.Font;

public final class PageCache {
	private PageSource chapter;
	private Font font;
	private int width;
	private LineWrapper[] pages;

	public PageCache(PageSource chapter, Font font,
		int width, ReadingCanvas canvas) {
		this.chapter = chapter;
		this.font = font;
		this.width = width;
		pages = new LineWrapper[2];
	}

	private void swapPages() {
		LineWrapper r = pages[0];
		pages[0] = pages[1];
		pages[1] = r;
	}

	final LineWrapper loadPage(int page) {
		if(pages[0] == null) {
			pages[0] = new LineWrapper(
				font, width, chapter, page);
		} else if(pages[1] == null) {
			if(pages[0].getIndex() != page) {
				pages[1] = new LineWrapper( font, width,chapter, page);
				swapPages();
			}
		} else {
			// When neither slot matches, the older page in slot 1 is replaced; otherwise a swap
			// brings the matching page into slot 0.
			if ((pages[0].getIndex() != page)
				&& (pages[1].getIndex() != page)) {
				pages[1]=null;
				pages[1] = new LineWrapper( font, width,chapter, page);
				swapPages();
			} else if(pages[0].getIndex() != page)
				swapPages();

		}
		return pages[0];
	}

	public final int getPageCount() {
		return chapter.getPageCount();
	}
}
