package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.documents.IDocument;

/**
 * Represents a form field in the document
 */
public class FormField extends Field {
    private boolean enabled;
    private String label;
    private String name;
    
    /** Default Constructor. */
    public FormField() {
    	this(null);
    }
    /**
     * Overloaded Constructor. Creates an instance of FormField.
     * @param mDocument A reference to the containing document.
     */
    public FormField(IDocument mDocument) {
    	super(mDocument);
    }
    @Override
    public FormField clone() {
    	FormField clone = new FormField();
    	assign(this, clone);
    	return clone;
    }
    @Override
    public void assign(DocItem source, DocItem dest) {
    	super.assign(source, dest);
    	FormField formField = (FormField) dest;
    	FormField destField = (FormField) source;
    	formField.setEnabled (destField.getEnabled());
    	formField.label = destField.label;
    	formField.name = destField.name;
    }
    /**
     * Returns whether the field is enabled or not.
     * @return True if the field is enabled, otherwise false.
     */
    public final boolean getEnabled() {
    	return enabled;
    }
    /**
     * Sets the whether the field is enabled or not.
     * @param mEnabled True if the field is enabled, otherwise false.
     */
    public final void setEnabled(boolean mEnabled) {
    	enabled = mEnabled;
    }
    /**
     * Returns the label of the field.
     * @return The label of the field.
     */
    public final String getLabel() {
    	return label;
    }
    /**
     * Sets the label of the field.
     * @param mLabel The label of the field.
     */
    public final void setLabel(String mLabel) {
    	label = mLabel;
    }
    /**
     * Returns the name of the field.
     * @return The name of the field.
     */
    public final String getName() {
    	return name;
    }
    /**
     * Sets the name of the field.
     * @param mName The name of the field.
     */
    public final void setName(String mName) {
    	name = mName;
    }
}
