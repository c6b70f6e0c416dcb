/*
 * Supplies a body for every ConverterListener callback, so a subclass overrides only the events it
 * cares about. Every body is empty except error, which asks for the error to be rethrown. Each
 * event passed to an empty body keeps the values it was built with: its skip and cancel flags stay
 * false, and it keeps its original file name or stream.
 */
package com.brinemex.documents;

/**
 * Provides default implementations for the interface methods where error events
 * should be by default set to be rethrown as exceptions.
 * 
 * @event_level Advanced
 * 
 */
public abstract class ConverterListenerAdapter implements ConverterListener {
	@Override
	public void error(ConverterErrorEvent errorEvent) {
		// Error events start with rethrowError false, so an override of error that does not call
		// super leaves the error unrethrown unless it sets the flag itself.
		errorEvent.setRethrowError(true);
	}

	@Override
	public void endJob(ConverterEndJobEvent endJobEvent) {
	}
	
	@Override
	public void beginJob(ConverterBeginJobEvent beginJobEvent) {
    }

	@Override
	public void outputReady(ConverterOutputReadyEvent arg0) {
	}
	
	@Override
	public void beginDocument(ConverterBeginInputDocumentEvent arg0) {

	}

	/**
	 * Leaving the event untouched keeps the stream it was constructed with, which may be null.
	 */
	@Override
	public void needOutputStream(ConverterNeedOutputStreamEvent arg0) {

	}
	
	@Override
	public void needFileName(ConverterNeedFileNameEvent needFileNameEvent) {
	}

	@Override
	public void endDocument(ConverterEndInputDocumentEvent endInputDocumentEvent) {
	}

	@Override
	public void beginPage(ConverterBeginInputPageEvent beginInputPageEvent) {
	}

    @Override
    public void endPage(ConverterEndInputPageEvent endInputPageEvent) {
    }

	@Override
	public void needPassword(ConverterNeedPasswordEvent event) {
	}
	
	@Override
	public void addAttachment(AddAttachmentEvent event) {
	}

    @Override
    public void beginDigitizePage(ConverterBeginDigitizePageEvent evt) {
	}

    @Override
    public void endDigitizePage(ConverterEndDigitizePageEvent evt) {	
	}

    @Override
    public void outputPageReady(ConverterOutputPageReadyEvent evt) {
    }

}
