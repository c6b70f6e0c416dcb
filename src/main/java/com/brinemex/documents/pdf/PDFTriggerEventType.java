/*
 * Enumerates six event kinds: cursor enter and exit, focus, keystroke, format, calculate.
 */
package com.brinemex.documents.pdf;

public enum PDFTriggerEventType {
	CURSOR_ENTER,
	CURSOR_EXIT,
	FIELD_GOT_FOCUS,
	KEY_STROKE,
	FORMAT,
	CALCULATE
}
