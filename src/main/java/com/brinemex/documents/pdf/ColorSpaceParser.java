/*
 * Parses a PDF colour-space array during construction and fills fields inherited from
 * PdfColorSpace. Entry 1, a name or an array of names, is checked colour by colour. Entry 2, the
 * alternate space, sets the component count and colour type, or resolves to a nested space. Entry
 * 3 becomes the function. The constructor casts the metadata to PDFArray, and the array needs at
 * least four entries.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.FileInfo;
import com.brinemex.documents.dom.Styles;

import java.io.IOException;

class ColorSpaceParser extends PdfColorSpace
{


	private void parseColorSpace(PDFArray csArray)throws PDFException, IOException
	{
		typeCode = 23;

		PDFObject Obj = (PDFObject) csArray.getList().get(1);

		if(Obj instanceof PDFArray)
		{
			PDFArray arr = (PDFArray) Obj;

			for(int i = 0; i < arr.getList().size(); i++)
			{
				PDFName tagArr = (PDFName) arr.getList().get(i);
				validateColor(tagArr);
				// Stops at the first name that validateColor marks invalid, so validColors
				// reflects that name.
				if(!validColors)
					break;
			}
		}
		else if(Obj instanceof PDFName)
		{
			PDFName arr = (PDFName) Obj;
			validateColor(arr);
		}


		PDFObject alternateCS = (PDFObject) csArray.getList().get(2);
		// A name alternate picks one fixed pair of component count and colour type; a name that
		// matches none of the constants leaves both unchanged.
		if (alternateCS instanceof PDFName){
			String val = ((PDFName) alternateCS).getString();
			if (val.equals(FileInfo.decodeString(""))) {
				colorComponents = 1;
				colorType = 13;
			}
			else if (val.equals(Styles.decodeString(""))) {
				colorComponents = 3;
				colorType = 14;
			}
			else if (val.equals(FileInfo.decodeString(""))) {
				colorComponents = 4;
				colorType = 15;
			}
			else if (val.equals(Styles.decodeString(""))) {
				colorComponents = 1;
				colorType = 18;
			}											 
			else if (val.equals(FileInfo.decodeString(""))) {
				colorComponents = 3;
				colorType = 19;
			}
		}
		else if(alternateCS instanceof PDFIndirectReference)
		{
			// An indirect reference is resolved through baseDevice. Only an array result is
			// examined, by the name in its first entry, to choose ICC-based processing, CIE-based
			// processing or a LabColorSpace built from entry 1.
			alternateCS = (PDFObject)baseDevice.getObject(alternateCS);
			if(alternateCS instanceof PDFArray){
				PDFArray metadata = (PDFArray)alternateCS;
				String spaceSubType = ((PDFName)metadata.getList().get(0)).getString();
				if(spaceSubType.equals(Styles.decodeString("")))
				{	
					typeCode = 23;
					processICCBasedColorSpace(metadata,false);
				}
				else if(spaceSubType.equals(FileInfo.decodeString("")))
				{
					typeCode = 23;
					colorType = 18;
					processCIEbasedColorspace(metadata,false);
				}
				else if(spaceSubType.equals(Styles.decodeString("")))
				{
					typeCode = 23;
					colorType = 19;
					processCIEbasedColorspace(metadata,false);
				}
				else if(spaceSubType.equals(FileInfo.decodeString("")))
				{
					typeCode = 23;
					colorType = 26;
					linkedSpace = new LabColorSpace(
							metadata.getList().get(1),baseDevice);
				}
			}
		}

		PDFObject function = (PDFObject) csArray.getList().get(3);
		this.function = getFunction(function);
	}


	public ColorSpaceParser(Object metadata, PageContentRenderer baseDevice)
	throws IOException, PDFException
	{
		super(metadata,baseDevice);
		parseColorSpace((PDFArray) metadata);
	}
}
