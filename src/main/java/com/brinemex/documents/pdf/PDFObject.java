package com.brinemex.documents.pdf;

import java.io.IOException;

/**
 * The base of all objects of the PDF object model.
 */
public abstract class PDFObject implements Cloneable {
	/** object number, 0 for a direct object */
	int objNumber;
	/** generation number */
	int genNumber;
	/** object number in the file the object was read from */
	int originalObjNo;
	/** type code of the object */
	int type;

	public int getGenerationNumber() {
		return genNumber;
	}

	public int getObjectNumber() {
		return objNumber;
	}

	public void setObjectNumber(int objNumber) {
		this.objNumber = objNumber;
	}

	/**
	 * Writes this object and returns the number of bytes written.
	 */
	protected abstract int write(PDFWriter writer) throws IOException, PDFException;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
