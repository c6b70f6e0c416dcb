/*
 * Runs a document load as a FutureTask and, when cancellation succeeds, closes the document,
 * ignoring any IOException from closing.
 */
package com.brinemex.documents;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class LoadDocumentFutureTask extends FutureTask<Void> 
{
	public LoadDocumentFutureTask(IDocument document, Callable<Void> loadCallable) 
	{
		super(loadCallable);
		this.document = document;
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) 
	{
		boolean cancel = super.cancel(mayInterruptIfRunning);
		// A task that already finished makes cancel return false, so the loaded document stays
		// open.
		if (cancel) 
		{
			// clean up
			try 
			{
				document.closeDocument();
			} 
			catch (IOException e) { }
		}
		return cancel;
	}

	public IDocument getDocument() 
	{
		return document;
	}

	private IDocument document;
}
