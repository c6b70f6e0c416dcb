package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.IDocument;

import java.util.EventObject;

/**
 * The {@link PrinterJobInfoEvent} contains information related to the job 
 * being printed.
 */
public class PrinterJobInfoEvent extends EventObject{

    /**
     * Creates a new document job printer info
     * @param source
     * @param printJobName
     * @param document
     * @param count
     * @param printername
     */
    public PrinterJobInfoEvent(Object source, String printJobName,
            IDocument document, int count, String printername) {
        super(source);
        this.printJobName = printJobName;
        this.document = document;
        this.documentPageCount = count;
        this.printername = printername;
    }

    private static final long serialVersionUID = 1L;
    
    /**
     * Name of the Print Job
     */
    String printJobName = "";
    
    /**
     * Document that is being printed
     */
    IDocument document;

    /**
     * Number of pages in the document.
     */
    int documentPageCount = 0;
    
    /**
     * Name of the printer device
     */
    String printername = "";
    
    /**
     * Gets total number of pages in the document
     * 
     * @return number of pages in the document
     */
    public int getDocumentPageCount() {
        return documentPageCount;
    }
    
    /**
     * Set the print job name
     * 
     * @param printJobName
     *            the printJobName to set
     */
    void setPrintJobName(String printJobName) {
        this.printJobName = printJobName;
    }

    /**
     * Set the document Page Count
     * 
     * @param pageCount
     *            the number of pages in the document
     */
    void setDocumentPageCount(int pageCount) {
        this.documentPageCount = pageCount;
    }

    /**
     * Gets the name of the printer device used for printing
     * 
     * @return printerName
     */
    public String getPrintername() {
        return printername;
    }
    
	/** 
	 * Get the document object for the document.
	 * 
	 * @return Document to be printed
	 */
	public IDocument getDocument() {
		return document;
	}

	// Internal method to set the document used by the printer.
	void setDocument(IDocument document) {
	    this.document = document;
    }

    /**
     * Get name of the print job.
     * 
     * @return Name of the print job
     */
    public String getPrintJobName() {
        return printJobName;
    }
	
    // Internal method to set the printer device being used for printing
    void setPrintername(String printername) {
        this.printername = printername;
    }
}
