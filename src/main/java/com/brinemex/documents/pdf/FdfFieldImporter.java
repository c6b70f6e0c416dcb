/*
 * Copies field values from an FDF file into a list of form field objects that is already loaded.
 * The constructor opens the FDF through a reader held in a field, and every other method uses that
 * reader to resolve indirect references. readFieldValues walks from the trailer's Root to a
 * catalog dictionary, takes its Fields array and hands it to processList. processList matches each
 * FDF entry to a form field by name, ignoring case, and calls setValue. setValue either recurses
 * into Kids using the matched field's child list or writes the value according to the field's type
 * code.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.TableRowProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class FdfFieldImporter
{
	/**
	 * Set only by the constructor; every dereference in the other methods goes through it.
	 */
	PDFReader fdfReader;
	
	/**
	 * Each entry may be an inline dictionary or an indirect reference, and both are reduced to a
	 * PDFDict before lookup. A null formList ends the call at once, which also ends recursion when
	 * a parent field has no child list.
	 */
	public void processList(ArrayList arrFDFList, ArrayList formList) throws PDFException, IOException
	{
		if(formList == null) return;
		for(int i=0; i < arrFDFList.size(); i++ )
		{
			PDFObject fdfObject = (PDFObject)arrFDFList.get(i);
			PDFDict fdfDict = null;
			if(fdfObject instanceof PDFIndirectReference)
			{
				PDFIndirectReference indRef = (PDFIndirectReference) fdfObject;
				fdfDict = (PDFDict)fdfReader.dereferObjectFDF(indRef.getObjectNumber());
			}
			else
			{
				fdfDict = (PDFDict) fdfObject;
			}
			PDFObject nameObject = (PDFObject)fdfDict.getMap().get(new PDFName(""));
			PDFString nameString = (PDFString) nameObject;
			// After the inner loop this holds the first form field whose name equals the FDF name
			// ignoring case, or null if none does. For example, FDF name "zip" matches a field
			// named "ZIP". Entries with no name or no match are skipped.
			PDFFormField matchedField = null; 
			if(nameString != null)
			{
				for(int j=0; j<formList.size(); j++)
				{
					matchedField = (PDFFormField)formList.get(j);
					if(matchedField.getName().equalsIgnoreCase(nameString.getString()))
					{
						break;
					}
					else
					{
						matchedField = null;
					}
				}
				if(matchedField!=null)
				{
					setValue(fdfDict, matchedField);
				}
			}
		}
	}
	public void readFieldValues(PDFProDocument doc, ArrayList fieldList) throws PDFException, IOException
	{
		// Returns before the FDF is parsed at all.
		if(fieldList == null)
			return;
		
		PDFDict rootDict = (PDFDict)readRootDict(0);
		// The Root entry under this key may be inline or indirect; either way it resolves to the
		// dictionary that holds Fields.
		PDFObject catalogObject = (PDFObject)rootDict.getMap().get(new PDFName(TableRowProperties.decryptString("")));
		PDFIndirectReference catalogRef = null;
		if(catalogObject instanceof PDFIndirectReference)
			catalogRef = (PDFIndirectReference) catalogObject;
		PDFDict catalogDict = null;		
		if(catalogRef != null)
		{
			catalogDict = (PDFDict) fdfReader.dereferObjectFDF(catalogRef.getObjectNumber());
		}
		else
		{
			catalogDict = (PDFDict)catalogObject;
		}
		catalogObject = (PDFObject)catalogDict.getMap().get(new PDFName("Fields"));
		PDFArray fieldsArray = null;
		if(catalogObject instanceof PDFIndirectReference)
		{
			PDFIndirectReference indRef = (PDFIndirectReference) catalogObject;
			fieldsArray = (PDFArray)fdfReader.dereferObjectFDF(indRef.getObjectNumber());
		}
		else
		{
			fieldsArray = (PDFArray) catalogObject;
		}
		// Only top-level fields are matched here; nested fields are reached through the Kids
		// recursion in setValue.
		ArrayList fdfFields = (ArrayList)fieldsArray.getList();
		processList(fdfFields, fieldList);
	}
	public FdfFieldImporter(File fdfFile) throws IOException, PDFException
	{
		fdfReader = PDFReader.fileReaderFDF(fdfFile);
	}
	public void setValue(PDFDict fieldDict, PDFFormField frmfld) throws IOException, PDFException
	{
		// A dictionary with Kids carries no value of its own. Its children are matched only
		// against frmfld's children, so fields with the same name under different parents stay
		// apart.
		if(fieldDict.getMap().containsKey(new PDFName("Kids")))//Not a terminal field 
		{
			PDFObject kidsObject = (PDFObject)fieldDict.getMap().get(new PDFName("Kids"));
			PDFArray kidsArray = null;
			if(kidsObject instanceof PDFIndirectReference)
			{
				PDFIndirectReference indRef = (PDFIndirectReference) kidsObject;
				kidsArray = (PDFArray)fdfReader.dereferObjectFDF(indRef.getObjectNumber());
			}
			else
			{
				kidsArray = (PDFArray)kidsObject;
			}
			processList((ArrayList)kidsArray.getList(), (ArrayList)frmfld.getChildList());
		}
		else//its a terminal field
		{
			// May be null, in which case the type cases below leave the field unchanged.
			PDFObject valueObject = (PDFObject)fieldDict.getMap().get(new PDFName(""));
			switch(frmfld.getType())
			{
				case 2:
				{
					PDFString stringValue = (PDFString)valueObject;
					if(stringValue!=null)
					{
						frmfld.setValue(stringValue.getString());
					}
					break;
				}
				case 3:
				{	
					// "Off" in any letter case sets state 0, and any other present string or name
					// sets state 1. For example, a value of "Yes" gives 1 and "OFF" gives 0.
					String stateName = "";
					if(valueObject instanceof PDFString)
						stateName = ((PDFString)valueObject).getString();
					else if(valueObject instanceof PDFName)
						stateName = ((PDFName)valueObject).getString();
					PDFFormRadioButton radioButton = (PDFFormRadioButton)frmfld;
					if(valueObject != null)
					{
						if(stateName.equalsIgnoreCase("Off"))
							radioButton.setState(0);
						else
							radioButton.setState(1);
					}
					break;
				}
				case 4:
				{
					String stateName = "";
					if(valueObject instanceof PDFString)
						stateName = ((PDFString)valueObject).getString();
					else if(valueObject instanceof PDFName)
						stateName = ((PDFName)valueObject).getString();
					PDFFormCheckBox checkBox = (PDFFormCheckBox)frmfld;
					if(valueObject != null)
					{
						if(stateName.equalsIgnoreCase("Off"))
							checkBox.setState(0);
						else
							checkBox.setState(1);
					}
					break;
				}
				case 5:
				{
					PDFFormListBox listBox = (PDFFormListBox)frmfld;
					PDFString listString = new PDFString("");
					if(valueObject instanceof PDFString)  
					{
						listString = (PDFString)valueObject;
						listBox.setValue(listString.getString());
					}
					else if(valueObject instanceof PDFArray)
					{
						// Each array element is read as a string, so an array of two strings
						// selects both items in order.
						ArrayList<String> selectedItems = new ArrayList<String>();
						int count = ((PDFArray)valueObject).getList().size();
						for(int k=0; k<count; k++)
						{
							selectedItems.add(((PDFString)((PDFArray)valueObject).getList().get(k)).getString());
						}
						listBox.setSelectedItemValues(selectedItems);
					}
					break;
				}
				case 6:
				{
					PDFFormComboBox comboBox = (PDFFormComboBox)frmfld;
					
					if(valueObject instanceof PDFString)
					{
						PDFString comboString = (PDFString)valueObject;
						comboBox.setValue(comboString.getString());
					}
					
					else if(valueObject instanceof PDFArray)//multiple selection
					{
						// Only the first element of an array value is applied; an empty array
						// leaves the combo box unchanged.
						if(((PDFArray)valueObject).getList().size() >= 1)
						{
							PDFString comboString = (PDFString)((PDFArray)valueObject).getList().get(0);
							comboBox.setValue(comboString.getString());
						}
					}
					break;
				}
				// Any other type code leaves the field untouched.
				default:
					break;
			}
		}
	}
	public PDFObject readRootDict(int objNo) throws IOException, PDFException
    {
		// Parses the trailer starting at offset 0 and resolves its Root entry, which the cast
		// requires to be an indirect reference.
		PDFObject trailerObject = fdfReader.parseTrailerFdf(0L);
		PDFDict trailerDict = (PDFDict)trailerObject;
		PDFIndirectReference rootRef = (PDFIndirectReference)trailerDict.getMap().get(new PDFName("Root"));
		return fdfReader.dereferObjectFDF(rootRef.getObjectNumber());
    }
}
