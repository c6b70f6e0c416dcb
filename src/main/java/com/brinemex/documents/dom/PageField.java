package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.IDocument;

/**
 * Represents the page number field in a document
 */
public class PageField extends Field {
    private TextItem textItem;
    
    /** Default Constructor. */
    public PageField() {
    	this(null);
    }
    /**
     * Overloaded Constructor. Creates an instance of PageField.
     * @param mDocument A reference to the containing document.
     */
    public PageField(IDocument mDocument) {
    	super(mDocument);
    }
    @Override
    public PageField clone() {
    	PageField newPageField = new PageField();
    	assign(this, newPageField);
    	return newPageField;
    }
    /**
     * Assigns properties of a PageField object to an another PageField object.
     * @param source The PageField object to be assigned from.
     * @param dest The PageField object to be assigned to.
     */
    @Override
    public void assign(DocItem source, DocItem dest) {
    	super.assign(source, dest);
    	PageField pageNumField = (PageField) dest;
    	PageField sourcePageNumField = (PageField) source;
    	if(sourcePageNumField.getTextItem() != null)
    		pageNumField.setTextItem(sourcePageNumField.getTextItem().clone());
    	
    }
    /**
     * Returns the TextItem object that contains the page number of the PageField instance.
     * @return The TextItem object that contains the page number of the PageField instance.
     */
    public final TextItem getTextItem() {
    	return textItem;
    }
    /**
     * Sets the TextItem object that contains the page number of the PageField instance.
     * @param mTextItem The TextItem object to be set.
     */
    public final void setTextItem(TextItem mTextItem) {
    	this.textItem = mTextItem;
    }
}
