package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

import java.io.IOException;

/**
 * An abstract class that implements <code>DocumentListener</code> interface.
 * You can use this class if you are interested in handling a few select events
 * unlike <code>DocumentListener</code> interface, where you will be forced to
 * implement all the methods in the <code>DocumentListener</code> interface.
 * 
 * @see DocumentListener 
 * 
 */

public abstract class DocumentListenerAdapter implements DocumentListener {
	/**
	 * This event is fired once the engine finishes loading each page.
	 * 
	 * @param e - contains information about the page and the document loaded.
	 * 
	 */
	@Override
	public void pageLoaded(PageLoadedEvent e) throws IOException {
	}
	
	/* onLastPageLoaded Event Handler */
	@Override
	public void lastPageLoaded(LastPageLoadedEvent ev) {
	}

	/* onNeedOutputStream Event Handler */
	@Override
	public void needOutputStream(NeedOutputStreamEvent ev) {
	}

	/* onNeedFileName Event Handler */
	@Override
	public void needFileName(NeedFileNameEvent ev) {
	}

	/* onEndDigitizePage Event Handler */
	@Override
	public void endDigitizePage(EndDigitizePageEvent ev)
			throws DocumentStudioException {
	}

	/* onBeginDigitizePage Event Handler */
	@Override
	public void beginDigitizePage(BeginDigitizePageEvent ev) {
	}
	
	

	@Override
	public void needPassword(NeedPasswordEvent ev) {
	}
	

}
