package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.PageRangeSettings;

/**
 * Event that is fired when printing of pages ends.
 * <p>
 * Information about this event is passed as an argument to the
 * {@link com.brinemex.documents.controls.swing.printer.DocumentPrintListener#endJob
 * DocumentPrintListener.endJob} method.
 *
 */
public class PrinterEndJobEvent extends PrinterEvent
{
	private static final long serialVersionUID14 = 1L;
	private int printJobPageCount = 0;
	private boolean cancelled;
	private PageRangeSettings pageRange;
	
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
	
	void setPrintJobPageCount(int printJobPageCount)
    {
		this.printJobPageCount = printJobPageCount;
    }

	public PrinterEndJobEvent(Object source, PrinterJobInfoEvent jobInfoEvent)
	{
		super(source, jobInfoEvent);
		cancelled = false;
	}

	/**
	 * Returns <i>true</i> if printing was canceled before processing of all the pages was
	 * complete.
	 */
	public boolean isCancelled()
    {
	    return cancelled;
    }

	/**
	 * Sets the <i>cancelled</i> property.
	 */
	void setCancelled(boolean cancelled)
    {
	    this.cancelled = cancelled;
    }

	/**
	 * Returns the print job page count when at the end of the print job.
	 */
	public int getPrintJobPageCount()
    {
	    return printJobPageCount;
    }
}
