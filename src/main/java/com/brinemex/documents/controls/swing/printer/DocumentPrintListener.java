package com.brinemex.documents.controls.swing.printer;

/**
 * A listener class that lets you monitor the progress of a printing operation. To get notified of
 * the printing progress, register your implementation of this interface with a {@link
 * DocumentPrinter}. Use the provided {@link DocumentPrintListenerAdapter} class if you don't need
 * to be notified of all printing operation events.
 */
public interface DocumentPrintListener
{
	/**
	 * Invoked when the print job starts.
	 */
	public void beginJob(PrinterBeginJobEvent event);

	/**
	 * Invoked when a new page printing begins.
	 */
	public void beginPage(PrinterBeginPageEvent event);

	/**
	 * Invoked whenever a critical error occurs during the printing operation.
	 */
	public void error(PrinterRenderErrorEvent event);

	/**
	 * Invoked whenever the current page printing ends.
	 */
	public void endPage(PrinterEndPageEvent event);

	/**
	 * Invoked when the print job ends.
	 */
	public void endJob(PrinterEndJobEvent event);

	/**
	 * Invoked when a password is needed to load the document. This method lets you enter the
	 * password at runtime.
	 */
	public void needPassword(PrinterNeedPasswordEvent event);
}
