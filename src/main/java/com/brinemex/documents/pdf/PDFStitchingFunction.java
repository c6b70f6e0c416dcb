/*
 * Builds a PDF function that holds an array of child functions and may fill the inherited domain
 * and range arrays from entries of a PDF dictionary. Each entry is read only when the dictionary
 * contains its key. Every array element must be a PDFNumber, otherwise the cast throws
 * ClassCastException.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageLayout;
import com.brinemex.documents.olessroot.DirectoryEntry;

class PDFStitchingFunction extends PDFFunction {

	PDFFunction[] functions;

	PDFStitchingFunction(PDFDict fdict, PDFFunction[] functions) {
		if(fdict.map.containsKey(new PDFName(PageLayout.decodeString("")))) {
			PDFArray d_farray = (PDFArray)fdict.map.get(new PDFName(DirectoryEntry.decodeString(""))); 
			this.domain = new float[d_farray.getList().size()] ;
			for(int i = 0; i < d_farray.getList().size(); i++) {
				this.domain[i] = ((PDFNumber)d_farray.getList().get(i)).getFloat();
			}
		}
		if(fdict.map.containsKey(new PDFName(PageLayout.decodeString("")))) {
			PDFArray r_farray = null;
			r_farray =  (PDFArray)fdict.map.get(new PDFName(DirectoryEntry.decodeString("")));
			this.range = new float[r_farray.getList().size()] ;
			for(int i =0; i < r_farray.getList().size(); i++) {
				this.range[i] = ((PDFNumber)r_farray.getList().get(i)).getFloat();
			}
		}

		this.functions = functions;
	}

}
