/*
 * Exception that wraps a cause with a message, and can also carry the index of the input document
 * it concerns.
 */
package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

public class InsufficientPermissionsException extends DocumentStudioException {
	/**
	 * Stays -1 when the two-argument constructor is used, so -1 means no index was given.
	 */
	private int inputDocumentIndex = -1;

	public InsufficientPermissionsException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public int getInputDocumentIndex() {
		return this.inputDocumentIndex;
	}
	
	public InsufficientPermissionsException(String message, Throwable cause, int inputDocumentIndex) {
		super(message, cause);
		this.inputDocumentIndex = inputDocumentIndex;
	}
	
	private static final long serialVersionUID = 1L;

}
