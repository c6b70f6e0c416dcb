package com.brinemex.documents.image;

/**
 * How the size of an output image page is chosen.
 */
public enum PageSizingMode {
	/** The size of the source page, at the output resolution. */
	USE_SOURCE,
	/** The {@link com.brinemex.core.PageSize} of the encoder settings. */
	USE_PAGE_SIZE,
	/** The source size scaled by the {@link RelativePageSizePercent} of the encoder settings. */
	USE_RELATIVE_SIZE
}
