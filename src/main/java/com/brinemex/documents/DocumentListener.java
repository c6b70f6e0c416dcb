package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

import java.io.IOException;
import java.util.EventListener;

/**
 * The listener interface for receiving document events. Once a Document engine
 * has been initialized, calls to
 * <code>IDocument.addDocumentListener(DocumentListener)</code> will register
 * an instance of such listener with the document.
 */

public interface DocumentListener extends EventListener
{
	/**
	 * This event is fired once the engine finishes loading each page.
	 * 
	 * @param e - contains information about the page and the document loaded.
	 * 
	 */
	void pageLoaded(PageLoadedEvent e) throws IOException;

	/* onNeedOutputStream Event Handler */
	void needOutputStream(NeedOutputStreamEvent ev);

	/* onBeginDigitizePage Event Handler */
	void beginDigitizePage(BeginDigitizePageEvent ev);
	
	
	void needPassword(NeedPasswordEvent ev);

	
	/* onEndDigitizePage Event Handler */
	void endDigitizePage(EndDigitizePageEvent ev) throws DocumentStudioException;

	
	/* onNeedFileName Event Handler */
	void needFileName(NeedFileNameEvent ev);

	void lastPageLoaded(LastPageLoadedEvent e);
}
