package com.brinemex.documents.pdf;

/**
 * How the text written over a redacted area is sized.
 */
public enum FontSizingMode {
	/** The font size is chosen so that the text fills the area. */
	AUTO_FIT,
	/** The size of the given font is used. */
	USE_FONT_SIZE
}
