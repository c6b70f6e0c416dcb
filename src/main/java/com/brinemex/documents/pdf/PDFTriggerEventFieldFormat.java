/*
 * Trigger event typed FORMAT; its constructor starts the empty action list that loadActions fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventFieldFormat extends PDFTriggerEvent {
	PDFTriggerEventFieldFormat() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.FORMAT;
	}

}
