package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

/**
 * Represents an editable text box in a PDF document.
 */
public class TextInputField extends FormField{
    /**
     * Constructs a TextInputField
     */
    public TextInputField()
    {
        // Builds the field with a null document passed to the FormField constructor.
        this(null);
    }

    /**
     * Constructs a TextInputField for the given DOM
     * @param dom DOM
     */
    public TextInputField(IDocument dom)
    {
        super(dom);
    }
}
