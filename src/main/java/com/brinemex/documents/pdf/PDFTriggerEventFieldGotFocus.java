/*
 * Trigger event typed FIELD_GOT_FOCUS; its constructor starts the empty action list that
 * loadActions fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventFieldGotFocus extends PDFTriggerEvent {
	PDFTriggerEventFieldGotFocus() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.FIELD_GOT_FOCUS;
	}

}
