/*
 * Trigger event typed CALCULATE; its constructor starts the empty action list that loadActions
 * fills.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

public class PDFTriggerEventFieldCalculate extends PDFTriggerEvent {
	PDFTriggerEventFieldCalculate() {
		actions = new ArrayList<PDFAction>();
		triggerEventType = PDFTriggerEventType.CALCULATE;
	}

}
