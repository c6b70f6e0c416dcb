/*
 * Gives code in this package write access to the page count and fully-loaded flag inherited from
 * CurrentPageCount.
 */
package com.brinemex.documents.image;

import com.brinemex.documents.CurrentPageCount;

class PageCountAccessor extends CurrentPageCount {
	
	public void setFullyLoaded(boolean fullyLoaded) {
		this.isFullyLoaded = fullyLoaded;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
