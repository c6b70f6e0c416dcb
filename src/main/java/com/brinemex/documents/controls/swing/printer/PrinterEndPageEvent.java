package com.brinemex.documents.controls.swing.printer;

/**
 * {@link PrinterEvent} fired at the end of each print page.
 * <p>
 * This event can be used to perform custom operations on the printed page.
 */
public class PrinterEndPageEvent extends PrinterEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The page number associated with this event in the print job.
	 */
	private int printJobPageNumber = -1;
	/**
	 * The corresponding page number in the document for this event.
	 */
	private int documentPageNumber = -1;
	
	/**
	 * Get the page number associated with this event in the print job.
	 * 
	 * @return the page number in the print job
	 */
	public int getPrintJobPageNumber() {
	    return printJobPageNumber;
	}
	
	/**
	 * Get the page number in the document associated with this event.
	 * 
	 * @return the page number in the document
	 */
    public int getDocumentPageNumber() {
        return documentPageNumber;
    }
    
    /**
     * Constructs a new Printer End Page event. 
     * @param source the source that fired this event
     * @param jobInfo the print job info associated with the event 
     */
    public PrinterEndPageEvent(Object source, PrinterJobInfoEvent jobInfo) {
        super(source, jobInfo);
    }
    
    void setPrintJobPageNumber(int pageNumber){
        printJobPageNumber = pageNumber;
    }

    void setDocumentPageNumber(int documentPageNumber) {
        this.documentPageNumber = documentPageNumber;
    }
}
