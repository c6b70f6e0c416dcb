package com.brinemex.documents;

import com.brinemex.core.dom.IPage;

/**
 * A subclass of {@link DocumentEvent}
 * @event_level Advanced
 * @component AdvancedPDF
 * @exclude
 */
@SuppressWarnings("serial")
public class BeginDigitizePageEvent extends DocumentEvent{
	private static final long serialVersionUID = 1L;
	private IPage sourcePage;
	/**
	 * Retrieves input page associated with this event.
	 * @return source page which is getting digitized
	 * @exclude
	 */
	public IPage getSourcePage() {
		return sourcePage;
	}

	/**
	 * Instantiates a new BeginDigitizePageEvent.
	 *
	 * @param source
	 *            The source
	 * @param sourcePage
	 *            The source page which is getting digitized
	 */
	public BeginDigitizePageEvent(IDocument source, IPage sourcePage) {
		super(source);
		this.sourcePage = sourcePage;
	}
}
