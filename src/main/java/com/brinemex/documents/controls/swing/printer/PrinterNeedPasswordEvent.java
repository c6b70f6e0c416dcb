package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.IDocument;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

/**
 * The PrinterNeedPasswordEvent is a {@link NeedPasswordEvent} used when a
 * document loaded for printing requires a password to be entered.
 */
public class PrinterNeedPasswordEvent extends NeedPasswordEvent {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new PrinterNeedPasswordEvent with default values.
	 * 
	 * @param document document for which a password needs to be set
	 * @param operation operation for which password is needed
	 */
    public PrinterNeedPasswordEvent(IDocument document, Operation operation) {
    	super(document, operation);
	}
}
