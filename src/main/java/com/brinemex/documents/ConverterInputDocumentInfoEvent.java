package com.brinemex.documents;

import java.io.InputStream;
import java.util.EventObject;

/**
 * Holds information about an input file or stream that is passed to Converter.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterInputDocumentInfoEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String fileName;
    private InputStream inputStream;
	private int pageCount;
    private PageRangeSettings pageRangeSettings;
    private int inputIndex;
	private boolean streamInput;
    
    /**
     * 
     * @return input file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return <code>PageRangeSettings</code> that specify the pages, 
     * sub-pages, page ranges and page corners of the input document to convert
     * @see PageRangeSettings
     */
    public PageRangeSettings getPageRangeSettings() {
        return pageRangeSettings;
    }
    
    /**
     * 
     * @return index of the input file
     */
    public int getInputIndex() {
      return inputIndex;
    }
    
	/**
	 * @return returns object of the input stream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}
    /**
     * 
     * @param source Object that fired the event
     * @param fileName Input file name 
     * @param inputIndex Index of the input file
     * @param pageRangeSettings PageRangeSettings object
     */
    public ConverterInputDocumentInfoEvent(Object source, String fileName, 
    		int pageCount, int inputIndex, PageRangeSettings pageRangeSettings) {
        super(source);
        this.fileName = fileName;
		this.pageCount = pageCount;
        this.inputIndex = inputIndex;
        this.pageRangeSettings = pageRangeSettings;
    }
    
    void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
    
    /**
	 * Retrieves total page count of input document.
	 * @return total page count
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @return true if converter input is stream or else false
	 */
	public boolean isStreamInput() {
		return streamInput;
	}
	 /**
     * 
     * @param source Object that fired the event
     * @param inputStream Input stream object 
     * @param inputIndex Index of the input Stream
     * @param pageRangeSettings PageRangeSettings object
     */
	public ConverterInputDocumentInfoEvent(Object source, InputStream inputStream,
    		int pageCount, int inputIndex, PageRangeSettings pageRangeSettings) {
        super(source);
        this.inputStream = inputStream;
		this.pageCount = pageCount;
        this.inputIndex = inputIndex;
        this.pageRangeSettings = pageRangeSettings;
        this.streamInput = true;
    }

}
