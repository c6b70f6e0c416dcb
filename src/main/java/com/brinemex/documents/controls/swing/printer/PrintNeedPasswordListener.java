/*
 * Relays a document's password request to a print listener. It copies the incoming event's
 * password and flags into a printer-side event tagged as a document load, lets the print listener
 * fill it in, then writes the answers back into the original event. With no print listener it
 * leaves the event untouched.
 */
package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.DocumentListenerAdapter;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

class PrintNeedPasswordListener extends DocumentListenerAdapter {

	DocumentPrinter printer;
	private DocumentPrintListener printerListener;
	Operation operation;
	private PrinterNeedPasswordEvent passwordEvent;

	@Override
	public void needPassword(NeedPasswordEvent e) {
		if (printerListener == null) {
			return ;
		}

		passwordEvent = new PrinterNeedPasswordEvent(e.getDocument(), Operation.LOAD_DOCUMENT);
		passwordEvent.setPassword(e.getPassword());
		passwordEvent.setForceFullPermission(e.isForceFullPermission());
		passwordEvent.setCallAgainIfUnsuccessful(e.isCallAgainIfUnsuccessful());
		printerListener.needPassword(passwordEvent);
		// Copying back is what lets the listener's answer reach whoever reads the original event
		// after this returns.
		e.setPassword(passwordEvent.getPassword());
		e.setForceFullPermission(passwordEvent.isForceFullPermission());
		e.setCallAgainIfUnsuccessful(passwordEvent.isCallAgainIfUnsuccessful());
	}

	/**
	 * Constructor
	 */
	public PrintNeedPasswordListener(DocumentPrinter printer, Operation operation, DocumentPrintListener printerListener) {
		this.printerListener = printerListener;		
		this.operation = operation;
		this.printer = printer;
	}
}
