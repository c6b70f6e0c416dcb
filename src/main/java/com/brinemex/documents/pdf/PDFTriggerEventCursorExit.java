/*
 * Trigger event typed CURSOR_EXIT; its constructor starts the empty action list that loadActions
 * fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventCursorExit extends PDFTriggerEvent {
	PDFTriggerEventCursorExit() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.CURSOR_EXIT;
	}

}
