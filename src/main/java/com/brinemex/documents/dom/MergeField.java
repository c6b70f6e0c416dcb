package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.office.OfficeDocumentParser;

/**	
 * 
 * Represents a merge field in a document
 *
 */
public class MergeField extends Field {
	private String textAfter;
	private String textBefore = "";
	
	private void loadSwitchValues() {
		if (getFieldCode().getFieldSpecificSwitches().containsKey(OfficeDocumentParser.decodeString("")))
			textAfter = getFieldCode().getFieldSpecificSwitches().get(Styles.decodeString(""));
		if (getFieldCode().getFieldSpecificSwitches().containsKey(OfficeDocumentParser.decodeString("")))
			textBefore = getFieldCode().getFieldSpecificSwitches().get(Styles.decodeString(""));
	}
	
	/**
	 * Constructor.
	 */
	public MergeField() {
		this((IDocument)null);
	}

	@Override
	public MergeField clone() {
		MergeField mergeField = new MergeField();
		assign(this, mergeField);
		return mergeField;
	}

	/**
	 * Constructor.
	 * @param document The document that this field belongs to
	 */
	public MergeField(IDocument document) {
		super(document);
		textAfter = "";
		loadSwitchValues();
	}

	/**
	 * Constructor.
	 * @param field The field whose properties are copied into this merge field.
	 */
	public MergeField(Field field) {
		super(field.getDocument());
		textAfter = "";
		assign(field, this);
	}

	/**
	 * 
	 * @param source The field to be cloned.
	 * @param dest The destination field to copy the fields into.
	 */
	@Override
	public void assign(DocItem source, DocItem dest) {
		super.assign(source, dest);
		MergeField mergeField = (MergeField) dest;
		if (source instanceof MergeField) {
			MergeField sourceField = (MergeField) source;
			mergeField.setTextBefore(sourceField.getTextBefore());
			mergeField.setTextAfter(sourceField.getTextAfter());
		} else {
			mergeField.loadSwitchValues();
		}
		
	}
	/**
	 * 
	 * @return Gets the text to appear before a merge related field.
	 */
	public final String getTextBefore() {
		return textBefore;
	}
	/**
	 * 
	 * @param mTextBefore Sets the text to appear before a mail merge field.
	 */
	public final void setTextBefore(String mTextBefore) {
		textBefore = mTextBefore;
		if (getFieldCode().getFieldSpecificSwitches().containsKey(OfficeDocumentParser.decodeString(""))) {
			getFieldCode().getFieldSpecificSwitches().remove(Styles.decodeString(""));
			getFieldCode().getFieldSpecificSwitches().put(OfficeDocumentParser.decodeString(""), mTextBefore);
		}
	}
	/**
	 * 
	 * @return Gets the identifier name for Merge fields.
	 */
	public final String getIdentifier() {
		return getFieldCode().getMergeFieldName();
	}
	/**
	 * 
	 * @param mIdentifier Sets the identifier name for Merge fields.
	 */
	public final void setIdentifier(String mIdentifier) {
		getFieldCode().setMergeFieldName(mIdentifier);
	}
	/**
	 * 
	 * @return Gets the text to appear after a merge related field.
	 */
	public final String getTextAfter() {
		return textAfter;
	}
	/**
	 * 
	 * @param mTextAfter Sets the text to appear after a mail merge field.
	 */
	public final void setTextAfter(String mTextAfter) {
		textAfter = mTextAfter;
		if (getFieldCode().getFieldSpecificSwitches().containsKey(Styles.decodeString(""))) {
			getFieldCode().getFieldSpecificSwitches().remove(OfficeDocumentParser.decodeString(""));
			getFieldCode().getFieldSpecificSwitches().put(Styles.decodeString(""), mTextAfter);
		}
	}
}
