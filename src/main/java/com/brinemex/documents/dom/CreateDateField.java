/*
 * Defines a Field subclass whose only code passes its owning document to Field's constructor.
 */
package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

public class CreateDateField extends Field {
    public CreateDateField(IDocument owner) {
        super(owner);
    }
}
