package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

/**
 * Base class for exceptions thrown by the Converter for errors that occurred during the Converter 
 * job. This is a subclass of {@link DocumentStudioException}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterException extends DocumentStudioException {
    
    private static final long serialVersionUID = 1L;
    private ConverterJobInfoEvent converterJobInfo;
    private int inputDocumentIndex; 
    
    /**
     * 
     * @param message Message describing the exception
     * @param cause Cause of the exception
     * @param converterJobInfo ConverterJobInfo object representing the state
     *            of the converter job and input/output details
     * @param inputDocIndex index of the input document that causes the exception
     */
    public ConverterException(String message, Throwable cause, ConverterJobInfoEvent converterJobInfo, int inputDocIndex) {
        super(message, cause); 
        this.converterJobInfo = converterJobInfo;
        this.inputDocumentIndex = inputDocIndex;
    }
    /**
     * 
     * @return Index of the input document that led to this exception
     */
    public int getInputDocumentIndex() {
        return inputDocumentIndex;
    }
    /**
     * 
     * @return <code>ConverterJobInfoEvent</code> object representing the state
     *            of the converter job and input/output details
     */
    public ConverterJobInfoEvent getConverterJobInfo() {
        return converterJobInfo;
    }
}
