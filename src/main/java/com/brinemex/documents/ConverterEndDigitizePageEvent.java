package com.brinemex.documents;

import com.brinemex.core.dom.IDigitizedPage;
import com.brinemex.core.dom.IPage;

import java.util.EventObject;

/**
 * Event to notify end of digitization of page by Converter. 
 * Instance of this class holds information on page to be digitized by Converter.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterEndDigitizePageEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private IPage inputPage;
	private int inputDocumentIndex;
	private IDigitizedPage digitizedPage;

	/**
	 * Gets the input page.
	 *
	 * @return the input page
	 */
	public IPage getInputPage() {
		return inputPage;
	}

	/**
	 * Retrieves digitized page.
	 * @return Digitized page
	 */
	public IDigitizedPage getDigitizedPage() {
		return digitizedPage;
	}

	/**
	 * Retrieves index of the input document in the list of input documents.
	 * @return Input document index
	 */
	public int getInputDocumentIndex() {
		return inputDocumentIndex;
	}

	/**
	 * Instantiates a new ConverterEndDigitizePageEvent.
	 *
	 * @param source
	 *            The source
	 * @param inputPage
	 *            The input page from which digitized page is being created
	 * @param inputDocumentIndex
	 *            Index of input document
	 * @param digitizedPage
	 *            The digitized page
	 */
	public ConverterEndDigitizePageEvent(Object source, IPage inputPage, int inputDocumentIndex, IDigitizedPage digitizedPage) {
		super(source);
		this.inputDocumentIndex = inputDocumentIndex;
		this.inputPage = inputPage;
		this.digitizedPage = digitizedPage;
	}
}
