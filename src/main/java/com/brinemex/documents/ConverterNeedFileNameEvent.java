package com.brinemex.documents;

/**
 * Represents the need of the output file name and its file extension.
 * Output file name and its file extension can be set here.
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterNeedFileNameEvent extends ConverterEvent {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private String fileExtension;
	private int inputPageNumber;
	private int inputDocumentIndex;

	/**
	 * @return output file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName output file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return extension of the output file
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * @return page number of the input page
	 */
	public int getInputPageNumber() {
		return inputPageNumber;
	}
	/**
	 * 
	 * @return index of the input document that current output file is associated with
	 */
	public int getInputDocumentIndex() {
		return inputDocumentIndex;
	}

	/**
	 * @param source Object that fired the event
	 * @param jobInfo Object to be passed to event listener representing the
     *            current Converter job
	 * @param fileName Output file name
	 * @param inputPageNumber page number of the input page
	 * @param fileExtension Extension of the file name
	 * @param inputDocumentIndex Index of the input document for which the output file name is being
	 *            inquired
	 */
	public ConverterNeedFileNameEvent(Object source, ConverterJobInfoEvent jobInfo, String fileName, String fileExtension,int inputDocumentIndex, int inputPageNumber) {
		super(source, jobInfo);
		this.fileName = fileName;
		this.fileExtension = fileExtension;
		this.inputDocumentIndex = inputDocumentIndex;
		this.inputPageNumber = inputPageNumber;
	}
}
