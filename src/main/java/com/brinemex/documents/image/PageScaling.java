package com.brinemex.documents.image;

/**
 * How a source page is scaled onto an output image page.
 */
public enum PageScaling {
	/** The page is drawn at its own size. */
	NONE,
	/** The page is stretched to fill the output page. */
	FIT_TO_PAGE,
	/** The page is scaled to fit the output page, keeping its aspect ratio. */
	FIT_TO_PAGE_WITH_ASPECT
}
