package com.brinemex.documents;

import com.brinemex.core.dom.IPage;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterBeginInputPageEvent extends ConverterEvent {

	private static final long serialVersionUID = 1L;
	private ConverterInputDocumentInfoEvent inputDocumentInfo;
	private int inputPageNumber;
	private boolean skipPage;
	private boolean skipCurrentAndRemainingPages;
    private IPage inputPage;

	/**
	 * 
	 * @return Input document information passed into the event
	 */
	public com.brinemex.documents.ConverterInputDocumentInfoEvent getInputDocumentInfo() {
		return inputDocumentInfo;
	}

	/**
	 * @param source Object that fired the event
	 * @param jobInfo Object passed to the event listener representing the
     *            current Converter job
	 * @param documentInfo Input document information passed as a parameter
     *            to the event listener
	 * @param pageNumber Page number of the input page passed as a parameter
	 *            to the event listener
	 * @param inputPage Page object of the input page passed as a parameter
	 *        to the event listener
	 */
	public ConverterBeginInputPageEvent(Object source, ConverterJobInfoEvent jobInfo,
			ConverterInputDocumentInfoEvent documentInfo, int pageNumber, IPage inputPage) {
		super(source, jobInfo);
		inputDocumentInfo = documentInfo;
		inputPageNumber = pageNumber;
		this.inputPage = inputPage;
	}

	/**
	 * 
	 * @return Page object of the input page passed into the event
	 */
    public IPage getInputPage() {
        return inputPage;
    }

	/**
	 * Determines whether the remaining pages of the current input document should be converted
	 * @return <code>true</code> if the remaining pages of the current document should be
	 *         skipped, <code>false</code> otherwise
	 */
	public boolean isSkipCurrentAndRemainingPages() {
		return skipCurrentAndRemainingPages;
	}

	public void setSkipPage(boolean skipPage) {
		this.skipPage = skipPage;
	}

	/**
	 * If set to true, skips the current and the remaining pages of the current input document
	 * @param skipCurrentAndRemainingPages <code>true</code> if the remaining pages of the
	 *        current document should be skipped, <code>false</code> otherwise
	 */
	public void setSkipCurrentAndRemainingPages(
			boolean skipCurrentAndRemainingPages) {
		this.skipCurrentAndRemainingPages = skipCurrentAndRemainingPages;
	}

	/**
	 * 
	 * @return Page number of the input page passed into the event
	 */
	public int getInputPageNumber() {
		return inputPageNumber;
	}

	/**
	 * Determines whether the current page should be converted
	 * @return <code>true</code> if the current input page should be skipped, <code>false</code>
	 *  otherwise
	 */
	public boolean isSkipPage() {
		return skipPage;
	}

}
