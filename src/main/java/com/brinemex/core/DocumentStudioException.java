package com.brinemex.core;

/**
 * Root of the exceptions thrown by the Document Studio APIs.
 */
public class DocumentStudioException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentStudioException() {
        super();
    }

    public DocumentStudioException(String message) {
        super(message);
    }

    public DocumentStudioException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentStudioException(Throwable cause) {
        super(cause);
    }
}
