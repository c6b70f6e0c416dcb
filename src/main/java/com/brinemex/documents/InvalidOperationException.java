/*
 * Exception signalling an invalid operation, built through DocumentStudioException either with a
 * message or with none.
 */
package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

public class InvalidOperationException extends DocumentStudioException {

	public InvalidOperationException(String message) {
		super(message);
	}

	public InvalidOperationException() {
		super();
	}

	private static final long serialVersionUID = 1L;
}
