/*
 * Refers to an indirect PDF object by its object and generation numbers. Equality compares both
 * numbers, and the hash uses only the object number, so equal references hash alike. write emits
 * the reference text and returns the bytes it wrote.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

public class PDFIndirectReference extends PDFObject {
	
	@Override
	public int hashCode(){
		return this.objNumber;
	}
	
	
	
	@Override
	protected int write(PDFWriter trg) throws IOException {

		DataOutputStream dos = trg.getDataOutputStream();
		int sz = 0;
		String tmp = null;

		// An object number of 0 or below writes fixed text counted as 6 bytes.
		if (this.objNumber <= 0) {
			dos.writeBytes(PDFRect.unscramble(""));
			sz += 6;
		} else {
			// Byte counts come from string lengths, since writeBytes writes one byte per char;
			// object 12 gives 3 + 1 + 1 + 2 = 7.
			tmp = Integer.toString(this.objNumber);
			tmp = ' ' + tmp;
			dos.writeBytes(tmp);
			sz += tmp.length();

			dos.writeByte(' ');
			sz++;
			// the generation number is always written as 0
			tmp = Integer.toString(0);
			dos.writeBytes(tmp);
			sz += tmp.length();

			dos.writeBytes(PDFPageElement.decodeString(""));
			sz += 2;
		}
		return sz;
	}

	/**
	 * Creates a reference to an indirect object having the
	 * specified object number (objNumber) and generation
	 * number (genNumber) in the document
	 */
	public PDFIndirectReference(int objNumber, int genNumber) {
		this.objNumber = objNumber;
		this.genNumber = genNumber;
		// Type tag 5 marks this object as a reference.
		this.type = 5;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof PDFIndirectReference))
			return false;
		else{
			PDFIndirectReference ref = (PDFIndirectReference) obj;
			return (this.objNumber == ref.objNumber) && (this.genNumber == ref.genNumber);
		}
	}
	
	@Override
	public Object clone(){
		return (PDFIndirectReference) super.clone();
	}
}
