/*
 * Signals, through DocumentStudioException, that a document's format cannot be handled;
 * IDocument's loadDocument methods declare it as thrown.
 */
package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

public class FormatNotSupportedException extends DocumentStudioException {

	public FormatNotSupportedException() {
		super();
	}

	public FormatNotSupportedException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;

}
