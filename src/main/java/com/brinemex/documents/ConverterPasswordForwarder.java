/*
 * Passes a document password request on to a converter listener. The incoming event's password,
 * permission flag, retry flag and attempt count are copied into one converter event, the listener
 * is called, and the listener's answers are copied back.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.Operation;

class ConverterPasswordForwarder extends DocumentListenerAdapter {

	private ConverterListener converterListener;
	private ConverterNeedPasswordEvent passwordEvent;

	@Override
	public void needPassword(NeedPasswordEvent e) {
		// With no listener, the incoming event is left as it was.
		if (converterListener == null) {
			return;
		}

		passwordEvent.setPassword(e.getPassword());
		passwordEvent.setForceFullPermission(e.isForceFullPermission());
		passwordEvent.setCallAgainIfUnsuccessful(e
				.isCallAgainIfUnsuccessful());
		passwordEvent.attemptCount = e.attemptCount;

		converterListener.needPassword(passwordEvent);

		// attemptCount flows one way only; the three settable values come back.
		e.setPassword(passwordEvent.getPassword());
		e.setForceFullPermission(passwordEvent.isForceFullPermission());
		e.setCallAgainIfUnsuccessful(passwordEvent
				.isCallAgainIfUnsuccessful());
	}

	public ConverterPasswordForwarder(DocumentConverter converter,
			ConverterListener converterListener, Operation operation,
			ConverterJobInfoEvent converterJobInfo,
			ConverterInputDocumentInfoEvent converterDocumentInfo) {
		this.converterListener = converterListener;
		// Built once and reused by every needPassword call.
		passwordEvent = new ConverterNeedPasswordEvent(converter, operation,
				converterJobInfo, converterDocumentInfo);
	}
}
