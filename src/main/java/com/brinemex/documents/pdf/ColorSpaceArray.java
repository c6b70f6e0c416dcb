/*
 * Reads a color space given as an array, with type set to 25. Element 1 holds one colorant name or
 * an array of names, and each is checked through validateColor. When validColors is false
 * afterwards, element 2 is taken as the alternate space: a name sets numComponents and
 * colorSpaceCode, and an array goes to processCIEbasedColorspace. Element 3 then supplies the
 * function.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;

import java.io.IOException;

class ColorSpaceArray extends ColorSpace2 {

	ColorSpaceArray(Object colorSpace, ContentStreamRenderer cs ) throws IOException, PDFException {
		super(colorSpace,cs);
		// The argument is cast to PDFArray after super has run, so an argument of any other kind
		// throws ClassCastException here.
		readColorSpaceArray((PDFArray)colorSpace);
	}

	private void readColorSpaceArray(PDFArray cs)throws PDFException, IOException{
		type = 25;
		PDFObject object = null;
			object =(PDFObject)cs.getList().get(1);

		if(object instanceof PDFArray){
			PDFArray o1 = (PDFArray) object;
			for(int i=0; i < o1.getList().size(); i++){
				PDFName name1   = (PDFName)o1.getList().get(i);
				validateColor(name1);
				// Stops at the first name that leaves validColors false, so later names in the
				// array are not checked.
				if(!validColors) break;
			}
		}else if(object instanceof PDFName){
			PDFName name1 = (PDFName) object;				
			validateColor(name1);
		}

		if(!validColors){
			object =(PDFObject)cs.getList().get(2);
			// An indirect reference is resolved through baseDevice before its kind is tested, so
			// both direct and referenced alternates reach the tests below.
			object = (object instanceof PDFIndirectReference) ? baseDevice.getObject(object) : object;
			if(object instanceof PDFName){
				String cs_name= ((PDFName)object).getString();
				// The first three name tests ignore case and the last two use exact equals. A name
				// that matches none of them leaves numComponents and colorSpaceCode unchanged.
				if(cs_name.equalsIgnoreCase(DocumentPrintSettings.decodeText(""))){
					numComponents = 3;
					colorSpaceCode = 11;
				}else if(cs_name.equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))){
					numComponents = 4;
					colorSpaceCode = 10;						
				}else if(cs_name.equalsIgnoreCase(DocumentPrintSettings.decodeText(""))){
					numComponents = 1;
					colorSpaceCode = 12;						
				}else if(cs_name.equals(PDFPatternGraphicsState.decodeString(""))){
					numComponents = 1;
					colorSpaceCode = 18;
				}else if(cs_name.equals(DocumentPrintSettings.decodeText(""))){
					numComponents = 3;
					colorSpaceCode = 19;
				}
			} else if( object instanceof PDFArray){
				processCIEbasedColorspace(object,false);
			}
			
			// Element 3 is read only in this fallback branch, so an array whose colorants were all
			// valid never loads a function here.
			object = (PDFObject)cs.getList().get(3);	
			function = getFunction(object);
		}
	}
}
