package com.brinemex.documents;

import com.brinemex.core.dom.IPage;

/**
 * Notifies that the output page (or slide) of the content from an input page
 * from an input document is available. This is a subclass of {@link ConverterEvent}. 
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterOutputPageReadyEvent extends ConverterEvent {

    private static final long serialVersionUID = 1L;
    private ConverterInputDocumentInfoEvent inputDocumentInfo;
    private IPage outputPage;
	private int inputPageNumber;
	private int outputPageNumber;
	private boolean skipRemainingPages;
	
	/**
	 * @param skipRemainingPages <code>true</code> to skip the remaining pages
	 */
	public void setSkipRemainingPages(boolean skipRemainingPages) {
		this.skipRemainingPages = skipRemainingPages;
	}

    /**
     * 
     * @return Input document information passed into the event
     */
    public ConverterInputDocumentInfoEvent getInputDocumentInfo() {
        return inputDocumentInfo;
    }

    /**
     * 
     * @return Output page passed into the event
     */
    public IPage getOutputPage() {
        return outputPage;
    }
    
    public boolean isSkipRemainingPages() {
		return skipRemainingPages;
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
     * @param outputPage Page of the output page passed in the event
     * @param outputPageNumber Count of the output pages for the current input
     *            page that was converted and added to the output object of the
     *            current job
     */
    public ConverterOutputPageReadyEvent(Object source,
            ConverterJobInfoEvent jobInfo,
            ConverterInputDocumentInfoEvent documentInfo,
            int pageNumber, IPage outputPage, int outputPageNumber) {
        super(source, jobInfo);
        this.inputDocumentInfo = documentInfo;
        this.inputPageNumber = pageNumber;
        this.outputPage = outputPage;
        this.outputPageNumber = outputPageNumber; 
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
     * @return Count of the output pages for the current input page that
    *            was converted and added to the output object of the current job
     */
	public int getOutputPageNumber() {
		return outputPageNumber;
	}

}
