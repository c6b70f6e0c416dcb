package com.brinemex.documents;

import java.io.OutputStream;

/**
 * Represents the need of the output stream.
 * Output stream can be set here.
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterNeedOutputStreamEvent extends ConverterEvent {

	private static final long serialVersionUID = 1L;

	private OutputStream outputStream;

	private int inputPageNumber;

	private int inputDocumentIndex;

	private String fileExtension;
	
	/**
	 * @return extension of the output file
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * 
	 * @param source Object that fired the event
	 * @param jobInfo Object to be passed to event listener representing the
     *            current Converter job
	 * @param outputStream Output stream
	 * @param fileExtension Extension of the output file
	 * @param inputDocumentIndex Index of the input document for which the output stream is being
	 *            inquired
	 * @param inputPageNumber Page number of the input page for which the output
	 *            stream is being
	 *            inquired
	 */
	public ConverterNeedOutputStreamEvent(Object source, ConverterJobInfoEvent jobInfo, 
	    OutputStream outputStream, String fileExtension, int inputDocumentIndex, int inputPageNumber) {
		super(source, jobInfo);
		this.outputStream = outputStream;
		this.fileExtension = fileExtension;
		this.inputDocumentIndex = inputDocumentIndex;
		this.inputPageNumber = inputPageNumber;
	}
	
	/**
	 * @return page number of the input page
	 */
	public int getInputPageNumber() {
		return inputPageNumber;
	}

	/**
	 * A call to this method will pass the desired output stream
     * @param outputStream OutputStream for the event
	 */
	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	/**
	 * 
	 * @return Current Output stream of the related event.
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	/**
	 * 
	 * @return index of the input document that current output stream is associated with
	 */
	public int getInputDocumentIndex() {
		return inputDocumentIndex;
	}
}
