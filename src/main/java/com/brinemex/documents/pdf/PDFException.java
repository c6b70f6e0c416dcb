/*
 * Signals PDF errors with an optional message and cause, passing both unchanged to the
 * DocumentStudioException constructors.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;

public class PDFException extends DocumentStudioException {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles of this
     * class.
     */
    static final long serialVersionUID = -3387516993124221021L;

    public PDFException(String message) {
        super(message);
    }

    public PDFException() {
        super();
    }

    public PDFException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
