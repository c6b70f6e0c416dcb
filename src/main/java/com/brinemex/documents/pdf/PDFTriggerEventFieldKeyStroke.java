/*
 * Trigger event typed KEY_STROKE; its constructor starts the empty action list that loadActions
 * fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventFieldKeyStroke extends PDFTriggerEvent {
	PDFTriggerEventFieldKeyStroke() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.KEY_STROKE;
	}

}
