/*
 * Gives package code setters for the page count and fully-loaded flag kept by CurrentPageCount.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.CurrentPageCount;

class CurrentPageCountSetter extends CurrentPageCount {
	public void setPageCount(final int newPageCount) {
		this.pageCount = newPageCount;
	}

	public void setFullyLoaded(final boolean isFullyLoaded) {
		this.isFullyLoaded = isFullyLoaded;
	}
}
