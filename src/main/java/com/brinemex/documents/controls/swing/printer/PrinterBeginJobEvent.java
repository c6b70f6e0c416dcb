package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.PageRangeSettings;

/**
 * Event that is fired when printing of pages starts.
 * <p>
 * Information about this event is passed as an argument to the
 * {@link com.brinemex.documents.controls.swing.printer.DocumentPrintListener#beginJob
 * DocumentPrintListener.beginJob} method.
 * 
 */
public class PrinterBeginJobEvent extends PrinterEvent
{
	private PageRangeSettings pageRange;
	private int printJobPageCount = 0;
	private static final long serialVersionUID13 = 1L;

	/**
	 * Returns the page count of the printed job.
	 */
	public int getPrintJobPageCount()
    {
	    return printJobPageCount;
    }

	/**
	 * Sets the <i>pageRange</i> property to indicate a specific range of pages to be printed.
	 * 
	 * @see #getPageRange()
	 */
	public void setPageRange(PageRangeSettings pageRange)
    {
	    this.pageRange = pageRange;
    }

	/**
	 * Gets the earlier set page range.
	 * 
	 * @see #setPageRange(PageRangeSettings)
	 */
	public PageRangeSettings getPageRange()
    {
	    return pageRange;
    }

	public PrinterBeginJobEvent(Object source, PrinterJobInfoEvent jobInfoEvent)
	{
		super(source, jobInfoEvent);
	}

	void setPrintJobPageCount(int printJobPageCount)
    {
	    this.printJobPageCount = printJobPageCount;	    
    }
}
