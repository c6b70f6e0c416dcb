/*
 * Models a submit-form action. It holds a target URL, an HTTP method, the fields to send and two
 * include switches. applyActionPropertiesFrom walks every key of the parsed action dictionary,
 * maps each key through PdfKeyTable.codeOf, and fills the URL, the fields array or the
 * flag-derived settings. The overload that takes a form field records that field first, so
 * getSelectedFormFields can later match array entries against the field's form. Setters change
 * only in-memory state.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.ConditionalTableStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class PDFActionFormSubmit extends PDFAction 
{
	// NOTE: No methods are provided to set the state of the bits of the 'flag' entry of the action dictionary 

	PDFFormSubmitType formSubmitType;
	/**
	 * The constructor and setUrl keep this non-null; setUrl turns null into an empty string.
	 */
	String url;
	ArrayList selectedFormFields;
	PDFFormField formField;
	PDFArray fieldsArray;

	/**
	 * Both switches default to true and are recomputed only when a flags entry is read.
	 */
	private boolean includeSelectedFields = true;
	private boolean includeNoValueFields = true;

	private int flags;
	/**
	 * Bit masks tested against the flags number; bits not listed here are stored in flags but
	 * otherwise ignored.
	 */
	private static final int FLAG_INCLUDE_NO_VALUE = 0x00000002;   
	private static final int FLAG_EXCLUDE_SELECTED = 0x00000001;
	private static final int FLAG_EXPORT_FORMAT = 0x00000004; 	

	private static final int FLAG_GET_METHOD = 0x00000008;
	private static final int FLAG_XFDF = 0x00000020 ;
	private static final int FLAG_EMBED_FORM = 0x00000100;
	
	public PDFActionFormSubmit()
	{				
		fieldsArray = null;
		selectedFormFields = null;			
		url = "";
		actionType = PDFActionType.FORM_SUBMIT;
	}

	public boolean isIncludeSelectedFieldsOn()
	{
		return includeSelectedFields;
	}

	public void setIncludeSelectedFieldsOn( boolean includeSelectedFields ) 
	{
		this.includeSelectedFields = includeSelectedFields;
	}

	public boolean isIncludeNoValueFieldsOn()
	{
		return includeNoValueFields;
	}

	public void setIncludeNoValueFieldsOn( boolean includeNoValueFields ) 
	{
		this.includeNoValueFields= includeNoValueFields;
	}

	public void setFormSubmitType( PDFFormSubmitType formSubmitType )
	{        
		this.formSubmitType = formSubmitType;
	}

	/**
	 * Sets the URL of the HTTP end point for form submission
	 * @param url - URL of the HTTP end point if the form data is to be submitted over network
	 */
	public void setUrl( String url )
	{
		if( url == null ) {
			url = "";            
		}

		this.url = url;
	}	
	
	protected void applyActionPropertiesFrom( Object formField, PDFStdDocument stdDoc, PDFDict actionDict )  throws IOException, PDFException
	{
		// Must be a PDFFormField, or the cast throws before any entry is read.
		this.formField = (PDFFormField) formField;
		applyActionPropertiesFrom( stdDoc, actionDict );
	}

	@Override
	protected void applyActionPropertiesFrom( PDFStdDocument stdDoc, PDFDict actionDict )  throws IOException, PDFException
	{
		// Each case sets separate fields, so the order in which the map returns its keys does not
		// change the result; keys with unrecognised codes fall to default and are ignored.
		Iterator i = actionDict.map.keySet().iterator();      

		while (i.hasNext()) {
			PDFName key = (PDFName)i.next();
			int isAction = PdfKeyTable.codeOf( key.getString() );

			switch( isAction ) {
			case 139:
			{
				PDFObject fObj =  actionDict.getValue( new PDFName( "" ) );
				// The value may be a string or a dictionary. From a dictionary, the inner entry is
				// resolved by reference before it is read as a string; any other type leaves url
				// unchanged.
				if(fObj instanceof PDFString )
				{                   
					this.url = ((PDFString)fObj).getString();
				}
				else if(fObj instanceof PDFDict )
				{
					PDFDict fsDict = (PDFDict)fObj;
					if( fsDict.map.containsKey( new PDFName( "" ) ) ) 
					{
						fObj = fsDict.getValue( new PDFName( "" ) );
						fObj = stdDoc.reader.resolveReference( fObj );
						this.url = ((PDFString)fObj).getString();
					}
				}
				break;
			}
			case 183:
				// Stored as is, without resolving a reference; getSelectedFormFields later reads
				// its list directly.
				PDFObject fieldsObj = actionDict.getValue( key );            
				if(fieldsObj!=null)
					fieldsArray = (PDFArray)fieldsObj ;

				break;
			case 182:
			{
				PDFNumber flagNum = (PDFNumber)actionDict.getValue( key );
				int flags = flagNum.getInt(); 
				this.flags = flags ;

				// A method is chosen only when the XFDF and embed-form bits are clear and the
				// export-format bit is set; the GET bit then picks HTTP_GET, otherwise HTTP_POST.
				// Example: 0x0C gives HTTP_GET, while 0x24 has the XFDF bit set and leaves
				// formSubmitType as it was.
				if( (flags & FLAG_XFDF) != FLAG_XFDF && (flags & FLAG_EMBED_FORM) != FLAG_EMBED_FORM && (flags & FLAG_EXPORT_FORMAT) == FLAG_EXPORT_FORMAT ) {
					if( (flags & FLAG_GET_METHOD) == FLAG_GET_METHOD ) {
						formSubmitType = PDFFormSubmitType.HTTP_GET;
					} else {
						formSubmitType = PDFFormSubmitType.HTTP_POST;
					}
				}

				// Example: flags 0x03 sets includeSelectedFields to false and includeNoValueFields
				// to true; flags 0 gives the opposite pair.
				if( ( flags & FLAG_EXCLUDE_SELECTED ) == FLAG_EXCLUDE_SELECTED ) {
					includeSelectedFields = false ;
				} else {
					includeSelectedFields = true ;
				}

				if( ( flags & FLAG_INCLUDE_NO_VALUE ) == FLAG_INCLUDE_NO_VALUE ) {
					includeNoValueFields = true ;
				} else {
					includeNoValueFields = false ;
				}

				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	void prepareActionDict() throws PDFException {
		
	}

	public ArrayList getSelectedFormFields() throws PDFException, IOException
	{		
		// Same matching as the reset action: a new list replaces the cache on every call, and it
		// stays empty when the fields array, the form field or its form is null. References match
		// by object number, strings by name, and unmatched entries are dropped.
		selectedFormFields = new ArrayList();

		if(fieldsArray!=null && formField!=null && formField.form!=null)
		{
			ArrayList selectedFormFields1=null;
			selectedFormFields1 = (ArrayList)((PDFFormContainer)formField.form).getFormFields();
			ArrayList fields1 = (ArrayList)fieldsArray.getList();

			int size = fields1.size();

			Hashtable objNoHT = new Hashtable(size);
			Hashtable nameHT = new Hashtable(size);	

			for(int i=0;i<selectedFormFields1.size();i++)
			{				
				PDFFormField field = (PDFFormField)selectedFormFields1.get(i);
				objNoHT.put(field.dict.originalObjNo, field);
				nameHT.put(field.getName(), field);	
			}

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
						String field1 = ((PDFString)field).getString();
						PDFFormField namedField = (PDFFormField)nameHT.get(field1);
						if(namedField!=null)
							selectedFormFields.add(namedField);
					}
				}
			}
		}
		return selectedFormFields;        
	}

	public void setSelectedFormFields( ArrayList selectedFormFields )
	{
		this.selectedFormFields = selectedFormFields;
	}        

	public String getUrl()
	{
		return url;
	}

	public PDFFormSubmitType getFormSubmitType()
	{
		return formSubmitType;
	}	

	/**
	 * Matches fields only if the cache is still null, then copies each cached field's fieldName in
	 * order.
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

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(); 
		sb.append(ConditionalTableStyle.decodeString("")); 
		sb.append(PDFPageElement.decodeString("")+getFormSubmitType()+ConditionalTableStyle.decodeString("")); 
		sb.append(PDFPageElement.decodeString("")+getUrl()+ConditionalTableStyle.decodeString("")); 

		// A failure while resolving names leaves out only that segment; the two include switches
		// are still appended.
		try
		{
		sb.append(PDFPageElement.decodeString("")+Arrays.toString(getSelectedFormFieldNames().toArray())+ConditionalTableStyle.decodeString("")); 
		}
		catch(Exception e)
		{
			
		}

		sb.append(PDFPageElement.decodeString("")+isIncludeSelectedFieldsOn()+ConditionalTableStyle.decodeString("")); 
		sb.append(PDFPageElement.decodeString("")+isIncludeNoValueFieldsOn()+ConditionalTableStyle.decodeString("")); 
		
		return sb.toString();
	}
	
}
