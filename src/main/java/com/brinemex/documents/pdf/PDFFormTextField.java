/*
 * Holds a text form field whose field flags tell whether it is multiline or a password field; load
 * reads the base field first and then takes the maximum text length from the MaxLen entry.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;

/**
 * A text field.
 */
public class PDFFormTextField extends PDFFormField {

	static final int FLAG_MULTILINE = 0x1000;
	static final int FLAG_PASSWORD = 0x2000;

	/** The maximum length of the text, 0 for none. */
	int maxLength;

	PDFFormTextField() {
		super(2);
	}

	public PDFFormTextField(PDFRect r, String name) {
		super(2, r, name, 0);
	}

	public PDFFormTextField(PDFRect r, String name, int flags, Color borderColor, Color backgroundColor) {
		super(2, r, name, flags, borderColor, backgroundColor);
	}

	public synchronized boolean isMultiline() {
		return (fieldFlags & FLAG_MULTILINE) == FLAG_MULTILINE;
	}

	public synchronized boolean isPasswordField() {
		return (fieldFlags & FLAG_PASSWORD) == FLAG_PASSWORD;
	}


	@Override
	synchronized void load(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		super.load(fieldDict, content);
		PDFObject o = content.originDoc.reader.resolveReference(fieldDict.getValue(new PDFName("MaxLen")));
		// A MaxLen that is missing or not a number leaves maxLength unchanged, so a new field
		// keeps 0.
		if (o instanceof PDFNumber)
			maxLength = ((PDFNumber) o).getInt();
	}
}
