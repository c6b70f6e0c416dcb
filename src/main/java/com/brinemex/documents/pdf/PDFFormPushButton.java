package com.brinemex.documents.pdf;

import java.io.IOException;

/**
 * A push button: a button that keeps no state and runs actions when it is clicked.
 */
public class PDFFormPushButton extends ButtonField {

	/** The text shown on the button. */
	String caption;

	PDFFormPushButton() {
		super(1, FLAG_PUSH_BUTTON);
	}

	public PDFFormPushButton(PDFRect r, String name, String caption) {
		super(1, r, name, FLAG_PUSH_BUTTON);
		this.caption = caption;
	}


	@Override
	synchronized void load(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		super.load(fieldDict, content);
		PDFObject mk = content.originDoc.reader.resolveReference(fieldDict.getValue(new PDFName("MK")));
		if (mk instanceof PDFDict) {
			PDFObject ca = content.originDoc.reader.resolveReference(((PDFDict) mk).getValue(new PDFName("CA")));
			if (ca instanceof PDFString)
				caption = ((PDFString) ca).getString();
		}
	}
}
