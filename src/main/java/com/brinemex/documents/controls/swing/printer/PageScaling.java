package com.brinemex.documents.controls.swing.printer;

/**
 * How a page is scaled onto the paper when it is printed.
 */
public enum PageScaling {
	/** The page is printed at its own size. */
	NONE,
	/** The page is scaled to fit the printer margins. */
	FIT_TO_PRINTER_MARGINS,
	/** The page is scaled down to fit the printer margins if it is larger. */
	REDUCE_TO_PRINTER_MARGINS
}
