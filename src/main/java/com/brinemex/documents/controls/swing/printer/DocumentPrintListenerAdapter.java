package com.brinemex.documents.controls.swing.printer;

/**
 * Provides a default empty implementation of the {@link DocumentPrintListener} interface. Use this
 * to monitor select printing operation events.
 * 
 */
public class DocumentPrintListenerAdapter implements DocumentPrintListener
{
	/**
	 * Invoked whenever a critical error occurs during printing.
	 */
	@Override
	public void error(PrinterRenderErrorEvent renderErrorEvent)
    {
    }

	/**
	 * Invoked when the print job starts.
	 */
	@Override
	public void beginJob(PrinterBeginJobEvent beginJobEvent)
    {
    }

	/**
	 * Invoked when a password is needed to load the document. This method lets you enter the
	 * password at runtime.
	 */
	@Override
	public void needPassword(PrinterNeedPasswordEvent printerNeedPasswordEvent)
	{
	}


	/**
	 * Invoked when the print job ends.
	 */
	@Override
	public void endJob(PrinterEndJobEvent event)
    {
    }

	/**
	 * Invoked when a new page printing begins.
	 */
	@Override
	public void beginPage(PrinterBeginPageEvent event)
    {
    }

	/**
	 * Invoked whenever a page printing ends.
	 */
	@Override
	public void endPage(PrinterEndPageEvent event)
    {
    }
}
