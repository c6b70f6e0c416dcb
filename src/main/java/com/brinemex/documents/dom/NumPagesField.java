package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.IDocument;

/**
 * Represents the number of pages field in a document
 */
public class NumPagesField extends Field {
    private TextItem textItem;
    
    /** Default Constructor. */
    public NumPagesField() {
    	this(null);
    }
    /**
     * Overloaded Constructor. Creates an instance of NumPagesField.
     * @param mDocument A reference to the containing document.
     */
    public NumPagesField(IDocument mDocument) {
    	super(mDocument);
    }
    @Override
    public NumPagesField clone() {
    	NumPagesField newNumPagesField = new NumPagesField();
    	assign(this, newNumPagesField);
    	return newNumPagesField;
    }
    /**
     * Assigns properties of a NumPagesField object to an another NumPagesField object.
     * @param source The NumPagesField object to be assigned from.
     * @param dest The NumPagesField object to be assigned to.
     */
    @Override
    public void assign(DocItem source, DocItem dest) {
    	super.assign(source, dest);
    	NumPagesField pageNumField = (NumPagesField) dest;
    	NumPagesField sourcePageNumField = (NumPagesField) source;
    	if (sourcePageNumField.getTextItem() != null) {
    		Object clone = sourcePageNumField.getTextItem().clone();
    		pageNumField.setTextItem((clone instanceof TextItem) ? (TextItem) clone : null);
    	}
    }
    /**
     * Returns the TextItem object that contains the number of pages of the NumPagesField instance.
     * @return The TextItem object that contains the number of pages of the NumPagesField instance.
     */
    public final TextItem getTextItem() {
    	return textItem;
    }
    /**
     * Sets the TextItem object that contains the number of pages of the NumPagesField instance.
     * @param mTextItem The TextItem object to be set.
     */
    public final void setTextItem(TextItem mTextItem) {
    	textItem = mTextItem;
    }
}
