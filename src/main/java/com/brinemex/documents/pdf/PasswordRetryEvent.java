/*
 * A password-request event that adds a package-private way to bump the attempt counter inherited
 * from NeedPasswordEvent.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IDocument;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

class PasswordRetryEvent extends NeedPasswordEvent {

	private static final  long serialVersionUID = 1L;

    public PasswordRetryEvent(IDocument source, Operation operation) {
        super(source, operation);
    }
    
    void incrementAttemptCount() {
        attemptCount++;
    }
}
