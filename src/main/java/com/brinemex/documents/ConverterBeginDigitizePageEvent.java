package com.brinemex.documents;

import com.brinemex.core.dom.IPage;

import java.util.EventObject;

/**
 * An event of this class holds information on page to be digitized by Converter.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterBeginDigitizePageEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private IPage inputPage;
	private int inputDocumentIndex;

	/**
	 * @return the source page
	 */
	public IPage getInputPage() {
		return inputPage;
	}

	/**
	 * Instantiates a new ConverterBeginDigitizePageEvent.
	 *
	 * @param source
	 *            The source
	 * @param inputPage
	 *            The page to be digitized
	 * @param inputDocumentIndex
	 *            The index of input document to which the input page being digitized belongs
	 */
	public ConverterBeginDigitizePageEvent(Object source, IPage inputPage, int inputDocumentIndex) {
		super(source);
		this.inputDocumentIndex = inputDocumentIndex;
		this.inputPage = inputPage;
	}

	/**
	 * Retrieves index of the input document in the list of input documents
	 * @return Input document index
	 */
	public int getInputDocumentIndex() {
		return inputDocumentIndex;
	}
	
}
