/*
 * Checks that PageFiller.getPage stops waiting for a page the layout thread has not produced once
 * its timeout passes, without waiting for layout to finish. A stub engine produces pages slowly on
 * a loader thread running populatePages. Meanwhile the test thread asks for a page past the last
 * one the engine will ever produce.
 */
package com.brinemex.documents.word;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Hands out the pages that a layout engine lays out on another thread. */
class PageFillerTest
{
	/** An engine that lays out a page every 40 ms, 50 pages in all. */
	private static LayoutEngine slowEngine()
	{
		return new LayoutEngine(null, null)
		{
			private int count;

			@Override
			public IPage getNextPage()
			{
				try
				{
					Thread.sleep(40);
				}
				catch (InterruptedException e)
				{
					return null;
				}
				// Calls 1 to 50 return new WordPage objects. From the 51st call on, the engine
				// signals the end with null, just as it does when interrupted. At 40 ms a page, a
				// full run takes about 2000 ms.
				return ++count <= 50 ? new WordPage() : null;
			}

			@Override
			public ArrayList<Section> getSections()
			{
				return new ArrayList<Section>();
			}

			@Override
			public void close()
			{
			}

			@Override
			public void restart()
			{
			}
		};
	}

	@Test
	void waitingForAPageNotYetLaidOutEndsAfterTheTimeoutWhileEarlierPagesKeepArriving() throws Exception
	{
		IDocument document = (IDocument) Proxy.newProxyInstance(IDocument.class.getClassLoader(),
				new Class<?>[] { IDocument.class },
				(proxy, method, args) -> method.getName().equals("getDocumentListeners") ? new DocumentListener[0] : null);
		PageFiller filler = new PageFiller();
		filler.setLayoutEngine(slowEngine(), document);
		Thread loader = new Thread(() -> {
			try
			{
				filler.populatePages();
			}
			catch (Exception e)
			{
			}
		});
		loader.start();
		try
		{
			long start = System.currentTimeMillis();
			// Page 100 never comes, because the engine stops at 50. The call must return null
			// after its timeout of 300, well within the 1000 ms bound and far short of the 2000 ms
			// a full layout takes.
			assertNull(filler.getPage(100, 300));
			assertTrue(System.currentTimeMillis() - start < 1000);
		}
		finally
		{
			// cancel comes before join, so the loader is told to stop before the test waits for it
			// to end.
			filler.cancel();
			loader.join();
		}
	}
}
