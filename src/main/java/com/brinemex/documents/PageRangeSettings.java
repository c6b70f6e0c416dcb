/*
 * Describes which pages to process as a range string, a sub-range mode and an ordering, which
 * default to an empty string, ALL and NORMAL. clone builds a new instance through the
 * three-argument constructor instead of Object.clone, so no CloneNotSupportedException can arise.
 * The range string is shared between copies, which is harmless because Java strings are immutable.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;

public class PageRangeSettings implements Cloneable {
	String pageRange = "";
	PageRange pageSubRangeMode = PageRange.ALL;
	PageOrdering pageOrdering = PageOrdering.NORMAL;

	/**
	 * Only the range is set; the mode and ordering keep their defaults of ALL and NORMAL.
	 */
	public PageRangeSettings(String pageRange) {
		this.pageRange = pageRange;
	}

	public PageRangeSettings(String pageRange, PageRange pageSubRangeMode,
			PageOrdering pageOrdering) {
		this.pageRange = pageRange;
		this.pageSubRangeMode = pageSubRangeMode;
		this.pageOrdering = pageOrdering;
	}

	public PageRangeSettings() {
	}

	public String getPageRange() {
		return pageRange;
	}

	public PageRange getPageSubRangeMode() {
		return pageSubRangeMode;
	}

	public PageOrdering getPageOrdering() {
		return pageOrdering;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public void setPageSubRangeMode(PageRange subRangeMode) {
		this.pageSubRangeMode = subRangeMode;
	}

	public void setPageOrdering(PageOrdering order) {
		this.pageOrdering = order;
	}

	public Object clone() {
		return new PageRangeSettings(this.pageRange,
				this.pageSubRangeMode, this.pageOrdering);
	}
}
