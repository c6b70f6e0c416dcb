package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

/**
 * Represents a print date <c>Field</c>.
 * 
 */
public class PrintDate extends Field
{
    /**
     * Creates a print date <c>Field</c> for the given document.
     * @param doc the document the field belongs to
     */
    public PrintDate(IDocument doc)
    {
        super(doc);
    }
}
