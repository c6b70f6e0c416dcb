/*
 * Models a reset-form action. applyActionPropertiesFrom reads a flags number and a fields array
 * from the action dictionary, and getSelectedFormFields matches that array's entries against the
 * fields of the push button's form. Matching only happens when the three-argument overload has
 * recorded the push button; without it the selection comes back empty. toString reports the
 * selected field names and the exclude setting.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class PDFActionFormReset extends PDFAction
{
	/**
	 * Cache of matched fields. getSelectedFormFieldNames fills it only when it is null, so later
	 * calls reuse it until getSelectedFormFields or setSelectedFormFields replaces it.
	 */
	ArrayList selectedFormFields;
	PDFFormPushButton formPushButton;

	PDFArray fieldsArray;
	boolean excludeSelectedFields = false;
	/**
	 * Raw flags value kept as read; only excludeSelectedFields is derived from it.
	 */
	int flags;

	/**
	 * The first call triggers field matching; each later call rebuilds only the list of fieldName
	 * strings, in the order of the cached fields.
	 */
	public ArrayList getSelectedFormFieldNames() throws PDFException, IOException
	{
		ArrayList selectedFormFieldNames = new ArrayList();
		if(selectedFormFields==null)
		{
			selectedFormFields = getSelectedFormFields();
		}
		for(int i=0; i<selectedFormFields.size(); i++)
		{
			PDFFormField formField = (PDFFormField)selectedFormFields.get(i);
			selectedFormFieldNames.add(formField.fieldName);
		}

		return selectedFormFieldNames;
	}

	public PDFActionFormReset()
	{
		actionType=PDFActionType.FORM_RESET;

	}

	public ArrayList getSelectedFormFields() throws PDFException, IOException
	{
		// Rebuilds the cache on every call, and returns an empty list when the fields array, the
		// push button or its form is null.
		selectedFormFields = new ArrayList();

		if(fieldsArray!=null && formPushButton!=null && formPushButton.form!=null)
		{
			ArrayList selectedFormFields1=null;
			selectedFormFields1 = (ArrayList)((PDFFormContainer)formPushButton.form).getFormFields();
			
			ArrayList fields1 = (ArrayList)fieldsArray.getList();

			int size = fields1.size();

			// Two lookup tables index the form's fields by original object number and by name, so
			// each array entry is matched without rescanning the form; the array length only sets
			// their initial capacity.
			Hashtable objNoHT = new Hashtable(size);
			Hashtable nameHT = new Hashtable(size);	

			for(int i=0;i<selectedFormFields1.size();i++)
			{				
				PDFFormField field = (PDFFormField)selectedFormFields1.get(i);
				objNoHT.put(field.dict.originalObjNo, field);
				nameHT.put(field.getName(), field);	
			}

			// Entries are handled in array order and null entries are skipped. References match by
			// object number; anything else is cast to PDFString and matched by name. Unmatched
			// entries are dropped, and an entry that appears twice is added twice.
			for(int i=0;i<fields1.size();i++)
			{
				PDFObject field = (PDFObject)fields1.get(i);
				if(!PDFNull.isNull(field))
				{
					if(field instanceof PDFIndirectReference)
					{
						PDFFormField field1 = (PDFFormField)objNoHT.get(field.originalObjNo);
						if(field1!=null)
							selectedFormFields.add(field1);
					}
					else
					{
						PDFString field1 = (PDFString)field;
						PDFFormField namedField = (PDFFormField)nameHT.get(field1.getString());
						if(namedField!=null)
							selectedFormFields.add(namedField);
					}
				}
			}			
		}		
		return selectedFormFields;
	}

	public void setExcludeSelectedFieldsOn(boolean selectedFieldsExcluded)
	{
		this.excludeSelectedFields=selectedFieldsExcluded;
	}

	@Override
	void prepareActionDict() throws PDFException {
	}

	public boolean isExcludeSelectedFieldsOn()
	{
		return excludeSelectedFields;
	}

	public void setSelectedFormFields(ArrayList ff)
	{
		selectedFormFields = ff;
	}

	@Override
	protected void applyActionPropertiesFrom(PDFStdDocument stdDoc, PDFDict actionDict) throws IOException, PDFException
	{

		if(actionDict.map.containsKey(new PDFName("Flags")))
		{
			PDFObject flagsObject = actionDict.getValue(new PDFName("Flags"));
			// Resolving first lets an indirect flags value reach the PDFNumber cast.
			flagsObject = stdDoc.reader.resolveReference(flagsObject);
			flags = ((PDFNumber)flagsObject).getInt();

			// Only a value of exactly 1 turns exclusion on; any other value, 3 for example, turns
			// it off.
			if((flags == 1))
			{
				this.excludeSelectedFields = true;
			}
			else
			{
				this.excludeSelectedFields = false;
			}
		}

		if(actionDict.map.containsKey(new PDFName("Fields")))
		{
			PDFObject fieldsObject = actionDict.getValue(new PDFName("Fields"));
			fieldsObject = stdDoc.reader.resolveReference(fieldsObject);
			// Stored unmatched; the entries are compared with the form's fields only when
			// getSelectedFormFields runs.
			fieldsArray=(PDFArray)fieldsObject;
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(Rectangle.decodeString(""));

		// If resolving the names throws, that segment is left out and the exclude setting is still
		// appended.
		try
		{
			sb.append(PDFRect.unscramble("")+Arrays.toString(getSelectedFormFieldNames().toArray())+Rectangle.decodeString(""));
		}
		catch(Exception e)
		{

		}
		sb.append(PDFRect.unscramble("")+isExcludeSelectedFieldsOn()+Rectangle.decodeString(""));

		return sb.toString();
	}
	
	protected void applyActionPropertiesFrom(Object formField, PDFStdDocument stdDoc, PDFDict actionDict) throws IOException, PDFException
	{
		// Records the button before the dictionary is read, so getSelectedFormFields can later
		// reach its form; passing anything other than a PDFFormPushButton fails with a
		// ClassCastException.
		formPushButton = (PDFFormPushButton)formField;
		applyActionPropertiesFrom(stdDoc, actionDict);
	}
}
