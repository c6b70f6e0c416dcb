package com.brinemex.documents;

/**
 * Provides information about an error that occurred during Converter job.
 * This is a subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterErrorEvent extends ConverterEvent {
    
    private static final long serialVersionUID = 1L;
    private String errorMessage;
    private int inputDocumentIndex;
    private boolean rethrowError;
    private Exception cause;
    
    /**
     * Determines whether the error should be rethrown as an exception;
     * @return <code>true</code> if the error should be rethrown as an
     * exception, <code>false</code> otherwise
     */
    public boolean isRethrowError() {
        return rethrowError;
    }

    /**
     * 
     * @param source Object that fired the event
     * @param jobInfo Object passed to the event listener representing the
     *            current Converter job
     * @param errorMessage Error message
     * @param inputDocumentIndex Input document index
     * @param cause Cause of the error
     */
    public ConverterErrorEvent(Object source, ConverterJobInfoEvent jobInfo,
            String errorMessage, int inputDocumentIndex, Exception cause) {
        super(source, jobInfo);
        this.errorMessage = errorMessage;
        this.inputDocumentIndex = inputDocumentIndex;
        this.cause = cause;
    }

    /**
     * 
     * @param rethrowError If set to <code>true</code>, the error will be
     *                          rethrown as an exception
     */
    public void setRethrowError(boolean rethrowError) {
        this.rethrowError = rethrowError;
    }

    /**
     * 
     * @return Index of the input document that has the error
     */
    public int getInputDocumentIndex() {
        return inputDocumentIndex;
    }
    /**
     * 
     * @return Error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * 
     * @return cause exception 
     */
    public Exception getCause() {
        return cause;
    }
}
