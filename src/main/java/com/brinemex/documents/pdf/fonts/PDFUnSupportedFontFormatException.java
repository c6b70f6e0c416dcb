/*
 * Checked PDF exception for font formats that are not supported, with message, no-message and
 * message-plus-cause constructors.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.documents.pdf.PDFException;

public class PDFUnSupportedFontFormatException extends PDFException {
	private static final long serialVersionUID = -4125962026385526544L;

	public PDFUnSupportedFontFormatException(String msg) {
		super(msg);
	}

	public PDFUnSupportedFontFormatException() {
		super();
	}

	public PDFUnSupportedFontFormatException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
