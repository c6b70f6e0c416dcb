package com.brinemex.documents.controls.swing.printer;

/**
 * Event that is fired when printing of a page starts.
 * <p>
 * Information about the started page is passed as an argument to the
 * {@link com.brinemex.documents.controls.swing.printer.DocumentPrintListener#beginPage
 * DocumentPrintListener.beginPage} method.
 * 
 */
public class PrinterBeginPageEvent extends PrinterEvent
{
	private static final long serialVersionUID12 = 1L;
	private int documentPageNumber = -1;
	private int printJobPageNumber = -1;
	
	void setPrintJobPageNumber(int printJobPageNumber)
    {
		this.printJobPageNumber = printJobPageNumber;
    }

	/**
	 * Returns the document page number which will be printed next after processing this event.
	 */
	public int getDocumentPageNumber()
    {
	    return documentPageNumber;
    }

	/**
	 * Returns the print job page number which will be printed on the page.
	 */
	public int getPrintJobPageNumber()
    {
	    return printJobPageNumber;
    }

	/**
	 * Indicates the page number that will be printed after this event.
	 */
	void setDocumentPageNumber(int nextPageNumber)
	{
		this.documentPageNumber = nextPageNumber;
	}

	public PrinterBeginPageEvent(Object source, PrinterJobInfoEvent jobInfoEvent)
	{
		super(source, jobInfoEvent);
	}
}
