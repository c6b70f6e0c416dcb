/*
 * A DocumentStudioException subclass with no state of its own. Its three constructors pass the
 * message and cause to the superclass unchanged, so callers can catch this type on its own.
 */
package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

public class PageIndexOutOfBoundsException extends DocumentStudioException {
	private static final long serialVersionUID = 1L;

	public PageIndexOutOfBoundsException(String inMessage, Throwable inCause) {
		super(inMessage, inCause);
	}

	public PageIndexOutOfBoundsException(String inMessage) {
		super(inMessage);
	}

	public PageIndexOutOfBoundsException() {
	}
}
