/*
 * Trigger event typed CURSOR_ENTER; its constructor starts the empty action list that loadActions
 * fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventCursorEnter extends PDFTriggerEvent {
	PDFTriggerEventCursorEnter() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.CURSOR_ENTER;
	}

}
