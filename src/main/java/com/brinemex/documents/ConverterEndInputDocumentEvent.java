package com.brinemex.documents;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterEndInputDocumentEvent extends ConverterEvent {

    private static final long serialVersionUID = 1L;
    private ConverterInputDocumentInfoEvent inputDocumentInfo;
    private int outputPageCount;
    /**
     * @param source Object that fired the event
     * @param jobInfo Object passed to the event listener representing the
     *            current Converter job
     * @param documentInfo Input document information passed as a parameter
     *            to the event listener
     * @param outputPageCount Count of the output pages for the
     *            current input document that was converted and added to the output 
     *            object of the current Converter job
     */
    public ConverterEndInputDocumentEvent(Object source,
            ConverterJobInfoEvent jobInfo,
            ConverterInputDocumentInfoEvent documentInfo,
            int outputPageCount) {
        super(source, jobInfo);
        this.inputDocumentInfo = documentInfo;
        this.outputPageCount = outputPageCount; 
    }

    /**
     * 
     * @return Count of the output pages for the current input document that
    *            was converted and added
     */
    public int getOutputPageCount() {
        return outputPageCount;
    }

    /**
     * @return Input document information passed into the event
     */
    public ConverterInputDocumentInfoEvent getInputDocumentInfo() {
        return inputDocumentInfo;
    }
}
