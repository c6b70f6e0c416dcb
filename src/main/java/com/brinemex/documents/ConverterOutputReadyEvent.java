package com.brinemex.documents;

import java.io.OutputStream;

/**
 * Notifies that the output is ready.
 * This is a subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterOutputReadyEvent extends ConverterEvent {
	private static final long serialVersionUID = 1L;
	private OutputStream outputStream;
	private String fileName;
	private boolean streamOutput;
   	private int inputDocumentIndex = -1;
   	private int inputPageNumber = -1;
/**
 * Returns the output stream.
 * @return outputStream
 */
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	/**
	 * Returns output file name.
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * Retrieves page association of the event (for page level outputs only).
	 * @return page association of the event (for page level outputs only)
	 */
	public int getInputPageNumber() {
		return inputPageNumber;
	}
	/**
     * 
     * @param source Object that fired the event
     * @param jobInfo Object that passed to event listener representing the
     *            current Converter job
     * @param outputStream Output stream
     * @param fileName Output file name
     * @param isStreamOutput true if output is to stream
     */
    public ConverterOutputReadyEvent(Object source, ConverterJobInfoEvent jobInfo, OutputStream outputStream, String fileName, boolean isStreamOutput, int inputDocumentIndex, int inputPageNumber) {
		super(source, jobInfo);
		this.outputStream = outputStream;
		this.fileName = fileName;
		this.streamOutput = isStreamOutput;
		this.inputDocumentIndex = inputDocumentIndex;
		this.inputPageNumber = inputPageNumber; 
	}

	/**
	 * @return streamOutput true if output is to stream otherwise output is to file
	 */
	public boolean isStreamOutput() {
		return streamOutput;
	}
	
	/**
	 * Retrieves parent association of the event.
	 * @return index of parent input
	 */
	public int getInputDocumentIndex() {
		return inputDocumentIndex;
	}
}
