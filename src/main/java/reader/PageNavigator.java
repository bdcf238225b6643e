/*
 * Tracks a reading position as a page index plus a line index within that page, loading pages
 * through PageCache. Every method locks on Reader.class, so calls to these methods do not
 * interleave.
 */
package reader;

public final class PageNavigator {

	private PageCache pageCache;
	private LineWrapper page;
	private int lineIndex, pageIndex;

	public PageNavigator(PageCache cache, int pageIndex) {

		pageCache = cache;
		this.pageIndex = pageIndex;

		lineIndex = 0;
		page = pageCache.loadPage(this.pageIndex);
	}

	public final void scrollForward() {
		synchronized(Reader.class) {
			// Stays on the page while lines remain or layout is still pending (hasMore); only at
			// the last line of a finished page does it move to the next page, and on the last page
			// nothing changes.
			if(lineIndex<page.getLineCount()-1
				|| page.hasMore) {
				lineIndex++;
			} else if(pageIndex<pageCache.getPageCount()-1){
				pageIndex++;
				page =null;
				System.gc();
				page=pageCache.loadPage(pageIndex);
				lineIndex = 0;
			}
		}
	}

	/**
	 * offset is passed to findLine, which turns it into a line index.
	 */
	public final void seek(int page, int offset) {
		synchronized(Reader.class) {
			this.pageIndex = page;
			this.page = pageCache.loadPage(this.pageIndex);
			lineIndex=this.page.findLine(offset);
		}
	}

	public final boolean hasMore() {
		synchronized(Reader.class) {
			return (lineIndex < page.getLineCount() - 1)
			 || (pageIndex < pageCache.getPageCount() - 1)
			 || page.hasMore;
		}
	}

	public final int getPageCount() {
		synchronized(Reader.class) {
			return pageCache.getPageCount();
		}
	}

	public final int getPageIndex() {
		synchronized(Reader.class) {
			return pageIndex;
		}
	}

	public final void scrollBack(int lines) {
		synchronized(Reader.class) {
			while(lines-- > 0) {
				synchronized(Reader.class) {
					if(lineIndex > 0) {
						lineIndex--;
					} else if(pageIndex > 0) {
						pageIndex--;
						page =null;
						System.gc();
						page = pageCache.loadPage(pageIndex);
						lineIndex=page.getLineCount()-1;
						// A page with no lines laid out yet gives -1 here; laying out the rest of
						// the page lets the position land on its real last line.
						if(lineIndex==-1){
							while(page.hasMore){
								page.layoutWord();
							}
							lineIndex=page.getLineCount()-1;
						}
					}
				}
			}
		}
	}

	public final int getLinePosition() {
		synchronized(Reader.class) {
			return page.getLineOffset(lineIndex);
		}
	}

	public final int getPageLength() {
		synchronized(Reader.class) {
			return page.getTextLength();
		}
	}

	public final String getCurrentText() {
		synchronized(Reader.class) {
			return page.getLine(lineIndex);
		}
	}


}
