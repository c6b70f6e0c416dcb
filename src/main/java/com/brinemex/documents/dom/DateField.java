package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

/**
 * Field that represents the date in the document.
 */
public class DateField extends Field {

    public DateField(IDocument owner) {
        super(owner);
    }
}
