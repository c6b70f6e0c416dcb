/*
 * Relays password requests raised while loading a document to the print listener: the request's
 * password and flags are copied into a printer event, the listener may change them, and the
 * results are written back onto the original event.
 */
package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.DocumentListenerAdapter;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

class DocumentPrintForwarder extends DocumentListenerAdapter
{
	private DocumentPrintListener listener;
	Operation operation;
	DocumentPrinter printer;
	private PrinterNeedPasswordEvent passwordEvent;
	
	public DocumentPrintForwarder(DocumentPrinter printer, Operation operation, DocumentPrintListener printerListener)
	{
		this.listener = printerListener;
		this.operation = operation;
		this.printer = printer;
	}

	@Override
	public void needPassword(NeedPasswordEvent event)
	{
	    // With no listener the original event is left untouched.
	    if(listener == null) return;
		passwordEvent = new PrinterNeedPasswordEvent(event.getDocument(), Operation.LOAD_DOCUMENT);
		passwordEvent.setPassword(event.getPassword());
		passwordEvent.setForceFullPermission(event.isForceFullPermission());
		passwordEvent.setCallAgainIfUnsuccessful(event.isCallAgainIfUnsuccessful());
		listener.needPassword(passwordEvent);
		// Copying the values back is how the listener's answer reaches the loader; without it, any
		// password the listener supplies is lost.
		event.setPassword(passwordEvent.getPassword());
		event.setForceFullPermission(passwordEvent.isForceFullPermission());
		event.setCallAgainIfUnsuccessful(passwordEvent.isCallAgainIfUnsuccessful());
	}
}
