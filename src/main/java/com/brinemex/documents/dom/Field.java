package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.enums.FieldType;
import com.brinemex.documents.word.WordDocumentInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a field in the document
 */
public class Field extends DocItem {
	
    private Field innerField;
    private FieldCode fieldCode;
    private ArrayList<Run> result;
    private boolean simpleField;
    private boolean executed;
    private IDocument document;
    
    /** Default Constructor. */
    public Field() {
    	this(null);
    }
    /**
     * Overloaded Constructor. Creates an instance of Field.
     * @param mDocument A reference to the input document.
     */
    public Field(IDocument mDocument) {
    	result = new ArrayList<Run>();
    	fieldCode = new FieldCode();
    	simpleField = false;
    	executed = false;
    	document = null;
    	document = mDocument;
    }
    /**
     * Creates a deep copy of an instance of Field. 
     * @return A copy of an instance of Field.
     */
    @Override
    public Field clone() {
    	Field field = new Field(document);
    	assign(this, field);
		return field;
    }
    /**
     * Assigns properties of a Field object to an another Field object.
     * @param source The field object to be assigned from.
     * @param dest The field object to be assigned to.
     */
    @Override
    public void assign(DocItem source, DocItem dest) {
    	super.assign(source, dest);
    	
    	Field sourceField = (Field) source;
    	Field destField = (Field) dest;
    	destField.result = new ArrayList<Run>();
    	for (Run run : sourceField.result)
    		destField.result.add(run.clone());
    	destField.fieldCode = sourceField.fieldCode.clone();
    	if(sourceField.innerField != null)
    		destField.innerField = sourceField.innerField.clone();
    	destField.simpleField = sourceField.simpleField;
    	destField.executed = sourceField.executed;
    }
    /**
     * Returns the inner field.
     * @return The inner field.
     */
    public Field getInnerField() {
    	return innerField;
    }
    /**
     * Returns whether this instance is a simple field or not.
     * @return True if this instance is a simple field, otherwise false.
     */
    public boolean isSimpleField() {
    	return simpleField;
    }
    /**
     * Sets the simpleField associated with the instance of {@link Field}.
     * This can either be true or false.<div>
     * True : The field is a simple field.<div>
     * False : The field is a complex field.<div>
     * @param mSimpleField True if the field is a simple field, otherwise false.
     */
    public void setSimpleField(boolean mSimpleField) {
    	simpleField = mSimpleField;
    }
    /**
     * Sets the inner field associated with this instance of {@link Field}.
     * @param mInnerField The inner field to be set.
     */
    public void setInnerField(Field mInnerField) {
    	innerField = mInnerField;
    }
    /**
     * Returns the field code associated with this instance of {@link Field}.
     * @return The field code associated with this instance of {@link Field}.
     */
    public FieldCode getFieldCode() {
    	return fieldCode;
    }
    /**
     * Sets the field code associated with this instance of {@link Field}.
     * @param mFieldCode The field code to be associated with this instance.
     */
    public void setFieldCode(FieldCode mFieldCode) {
    	fieldCode = mFieldCode;
    }
    /**
     * Returns the result of the field.
     * @return The result of the field.
     */
    public ArrayList<Run> getResult() {
    	return result;
    }
    /**
     * Sets the field result of the field.
     * @param mResult The field result to be associated with the instance of {@link Field}.
     */
    public void setResult(ArrayList<Run> mResult) {
    	result = mResult;
    }
    /**
     * Sets the executed flag of the field.
     * @param mExecuted The flag to be set.
     */
    public void setExecuted(boolean mExecuted) {
    	executed = mExecuted;
    }
    /**
     * Returns the executed flag of the field.
     * @return The flag that represents where the field has been executed or not.
     */
    public boolean isExecuted() {
    	return executed;
    }
    /**
     * Sets the reference to the containing document.
     * @param mDocument Reference to the containing document.
     */
    public void setDocument(IDocument mDocument) {
    	document = mDocument;
    }
    /**
     * Returns the reference to the containing document.
     * @return Reference to the containing document.
     */
    public IDocument getDocument() {
    	return document;
    }
    private static String capitalizeFirst(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
    private void applyGeneralFormatSwitches() {
    	List<String> formats = fieldCode.getGeneralFormatSwitches();
    	for(String format : formats ){
    		for (Iterator<Run> iterator = getResult().iterator(); iterator.hasNext();) {
				Run run = iterator.next();
				TextItem item = (TextItem)run.getItem(0);
				if(format.equals("FirstCap")){
					item.setText(capitalizeFirst(item.getText()));
				}
				else if(format.equals("Caps")){
					item.setText(item.getText().toUpperCase());
				}
				else if(format.equals("Lower")){
    				item.setText(item.getText().toLowerCase());
    			}
    			else if(format.equals("Upper")){
    				item.setText(item.getText().toUpperCase());
    			}
			}
    	}
    }
    /**
     * Updates the result of the field with a new value.
     * @param newValue The value to be used in the result of the field.
     */
    public final void Update(String newValue) {
        Run target = result.get(0);
        
        TextItem item = (TextItem)target.getItem(0);
        item.setText(newValue);
        target.clear();
        result.clear();
        target.add(item);
        result.add(target);
        if (fieldCode.isMergeRelatedField()) {
            executed = true;
            int index = getParent().getIndexOf(this);
            if (index != -1) {
                for (int i = 0; i < result.size(); i++)
                    getParent().insert(index + i + 1, result.get(i));
                getParent().removeAt(index);
                return;
            }
        }
        applyGeneralFormatSwitches();        
    }
    /**
     * Updates the field result with the document info.
     */
    public void UpdateFieldForViewer(){
    	if(fieldCode.getFieldType() == FieldType.DATE_TIME ){
    		if(fieldCode.getInstruction().equals("DATE")){
				DateFormat dateFormat = new SimpleDateFormat(fieldCode.getDateTimeFormat());
				Date date = new Date();
				Update(dateFormat.format(date));
			}
			else if(fieldCode.getInstruction().equals("TIME")){
				DateFormat dateFormat = new SimpleDateFormat(fieldCode.getDateTimeFormat());
				Date date = new Date();
				Update(dateFormat.format(date));
			}
			else if(fieldCode.getInstruction().equals("SECTION")){				
			}
			if(document == null || document.getDocumentInfo() == null){
	    		return;
	    	}
			DocumentInfo documentInfo = document.getDocumentInfo();
			if(fieldCode.getInstruction().equals("CREATEDATE") && documentInfo.getCreatedDate() != null){
				DateFormat dateFormat = new SimpleDateFormat(fieldCode.getDateTimeFormat());
				Date date = documentInfo.getCreatedDate();
				Update(dateFormat.format(date));
			}			
			else if(fieldCode.getInstruction().equals("PRINTDATE")){
				if(documentInfo instanceof WordDocumentInfo){
					DateFormat dateFormat = new SimpleDateFormat(fieldCode.getDateTimeFormat());
					Date date = ((WordDocumentInfo)documentInfo).getLastPrinted();
					if(date != null)
						Update(dateFormat.format(date));
				}			
			}
			else if(fieldCode.getInstruction().equals("SAVEDATE") && documentInfo.getModifiedDate() != null){
				DateFormat dateFormat = new SimpleDateFormat(fieldCode.getDateTimeFormat());
				Date date = documentInfo.getModifiedDate();
				Update(dateFormat.format(date));
			}
    	}
    	if(document == null || document.getDocumentInfo() == null){
    		return;
    	}
    	DocumentInfo documentInfo = document.getDocumentInfo();
    	if(fieldCode.getFieldType().equals(FieldType.AUTHOR)){
    		Update(documentInfo.getCreator());
    	}
    	else if(fieldCode.getFieldType().equals(FieldType.SUBJECT)){
    		Update(documentInfo.getSubject());
    	}
    	else if(fieldCode.getFieldType().equals(FieldType.KEYWORDS)){
    		Update(documentInfo.getKeywords());
    	}
    	else if(fieldCode.getFieldType().equals(FieldType.TITLE)){
    		Update(documentInfo.getTitle());
    	}    	
    }
    
    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException {
        UpdateFieldForViewer();
        super.draw(g);
        if (result != null){
        	for (Iterator<Run> i = result.iterator(); i.hasNext();)
                i.next().draw(g);
        }
	}
}
