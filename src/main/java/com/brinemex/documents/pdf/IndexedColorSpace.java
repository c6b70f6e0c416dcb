/*
 * Builds an indexed colour space from a PDF array in which element 3 is the lookup table, element
 * 2 the highest index and element 1 the base colour space. A lookup table given as a stream is
 * decoded through its filters when it has a Filter entry. One given as a string is converted to
 * bytes and wrapped in a new stream. A named base space is set directly. An indirect reference is
 * resolved first, and then it, like an inline array, goes through the CIE-based setup.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.nio.ByteBuffer;

class IndexedColorSpace extends PdfColorSpace {
	
	public IndexedColorSpace(Object object, PageContentRenderer parent)
	throws IOException, PDFException {
		super(object,parent);
		// Runs after the superclass constructor, so the values set here take effect after that
		// setup.
		loadIndexed((PDFArray) object,parent);
	}

	void loadIndexed(PDFArray array, PageContentRenderer parent) throws PDFException, IOException {
		PDFObject object = parent.getObject((PDFObject) array.getList().get(3));
		if(object instanceof PDFStream) {
			this.streamObject = (PDFStream) object;
			PDFObject filter = (PDFObject) ((PDFObject)this.streamObject.streamDict.map.get(new PDFName("Filter")));
			if(filter != null) {
				parent.decompByFilters(parent.getDecompFilterType(filter),this.streamObject);
			}
		} else if (object instanceof PDFString) {
			PDFString str = (PDFString)object; 
			byte[] bytes = null;
			if(str.type == 12) {
				bytes = PDFString.toBytes(((PDFTextString)str).getAsNoramlString());
			} else {
				bytes = PDFString.toBytes(str.getString());
			}
			ByteBuffer bb = ByteBuffer.wrap(bytes);
			this.streamObject = new PDFStream();
			this.streamObject.setBuffer(bb);
		}
	
		this.extraCode = ((PDFNumber) array.getList().get(2)).getInt();
		PDFObject temp = (PDFObject) array.getList().get(1);
		if(temp	 instanceof PDFName) {
			this.setBaseColorspaceName((((PDFName) temp).getString()),true);
		} else if(temp instanceof PDFIndirectReference) {
			temp  = (PDFObject) parent.getObject(temp);
			this.processCIEbasedColorspace(temp, true);
		} else if(temp instanceof PDFArray) {
			this.processCIEbasedColorspace(temp, true);
		}
	}
	
}
