/*
 * Lets package code raise the attempt count inherited from NeedPasswordEvent by one per call, on
 * an event built from a document and an operation.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IDocument;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

class PasswordAttemptEvent extends NeedPasswordEvent {
    private static final long SERIAL_VERSION = 1L;

    void incrementAttemptCount() {
        attemptCount++;
    }

    public PasswordAttemptEvent(IDocument document, Operation operation) {
        super(document, operation);
    }
}
