package com.brinemex.documents;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterBeginInputDocumentEvent extends ConverterEvent {

    private static final long serialVersionUID = 1L;
    private ConverterInputDocumentInfoEvent inputDocumentInfo;
	private boolean skipDocument;

	public void setSkipDocument(boolean skipDocument) {
		this.skipDocument = skipDocument;
	}
	
	/**
	 * @return <code>true</code> if the input document should be skipped,
	 * <code>false</code> otherwise
	 */
	public boolean isSkipDocument() {
		return skipDocument;
	}
	/**
	 * 
	 * @param source Object that fired the event
	 * @param jobInfo Object passed to the event listener representing the
     *            current Converter job
	 * @param documentInfo Input document information passed as a parameter
	 *         to the event listener
	 */
    public ConverterBeginInputDocumentEvent(Object source, ConverterJobInfoEvent jobInfo,
            ConverterInputDocumentInfoEvent documentInfo) {
		super(source, jobInfo);
        this.inputDocumentInfo = documentInfo;
	}

    /**
     * @return Input document information passed into the event
     */
    public ConverterInputDocumentInfoEvent getInputDocumentInfo() {
        return inputDocumentInfo;
    }

}
