/*
 * Action kinds that PDFBookmark uses to filter and remove its actions.
 */
package com.brinemex.documents.pdf;

public enum PDFActionType {
	NONE,
	GOTO,
	REMOTE_GOTO,
	LAUNCH,
	URI,
	NAMED,
	JAVASCRIPT,
	FORM_SUBMIT,
	FORM_RESET
}
