package com.brinemex.documents;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterEndInputPageEvent extends ConverterEvent {

	private static final long serialVersionUID = 1L;
	private ConverterInputDocumentInfoEvent inputDocumentInfo;
	private int inputPageNumber;
	private int outputPageNumber;
	private boolean skipRemainingPages;
	/**
	 * 
	 * @return Input document information passed into the event
	 */
	public com.brinemex.documents.ConverterInputDocumentInfoEvent getInputDocumentInfo() {
		return inputDocumentInfo;
	}

	/**
	 * 
	 * @param source Object that fired the event
	 * @param jobInfo Object passed to the event listener representing the
	 *            current Converter job
	 * @param documentInfo Input document information passed as a parameter
	 *            to the event listener
	 * @param pageNumber Page number of the input page passed as a parameter
	 *            to the event listener
	 * @param outputPageCount Count of the output pages for the current input 
	 *            page that was converted and added to the output object of the
	 *            current Converter job
	 */
	public ConverterEndInputPageEvent(Object source,
			ConverterJobInfoEvent jobInfo,
			ConverterInputDocumentInfoEvent documentInfo,
			int pageNumber, int outputPageCount) {
		super(source, jobInfo);
		inputDocumentInfo = documentInfo;
		inputPageNumber = pageNumber;
		outputPageNumber = outputPageCount; 
	}

	/**
	 * 
	 * @return Page number of the input page passed into the event
	 */
	public int getInputPageNumber() {
		return inputPageNumber;
	}

	/**
	 * 
	 * @return Count of the output pages for the current input page that was
	 *            converted and added to the output object of the current job
	 */
	public int getOutputPageNumber() {
		return outputPageNumber;
	}

	/**
	 * Determines whether the remaining pages of the current input document should be converted
	 * @return <code>true</code> if the remaining pages of the current
	 *         document should be skipped,
	 *         <code>false</code> otherwise
	 */
	public boolean isSkipRemainingPages() {
		return skipRemainingPages;
	}

	/**
	 * If set to <code>true</code>, skips the remaining pages of the current
	 * document
	 * @param skipRemainingPages <code>true</code> to skip the remaining pages
	 *            of the current
	 *        document, <code>false</code> otherwise
	 */
	public void setSkipRemainingPages(boolean skipRemainingPages) {
		this.skipRemainingPages = skipRemainingPages;
	}

}
