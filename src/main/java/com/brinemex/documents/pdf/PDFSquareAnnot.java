/*
 * Square annotation type built on MarkupAnnot: each constructor hands its arguments to the
 * matching superclass constructor and then sets annotType to SQUARE, and subtypeName reports
 * "Square".
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;

/**
 * A square annotation: a rectangle drawn on the page.
 */
class PDFSquareAnnot extends MarkupAnnot {

	/**
	 * The no-argument form skips rectangle, colour and flags and sets only the type.
	 */
	PDFSquareAnnot() {
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, Color c) throws IOException, PDFException {
		super(r, c);
		// Setting annotType after super(...) returns overrides any value the superclass
		// constructor stored, which is why each constructor repeats it.
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, int aFlags) throws IOException, PDFException {
		super(r, aFlags);
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, int aFlags, Color c) throws IOException, PDFException {
		super(r, aFlags, c);
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, String title, String contents, String subject) throws IOException, PDFException {
		super(r, title, contents, subject);
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, String title, String contents, String subject, int aFlags)
			throws IOException, PDFException {
		super(r, title, contents, subject, aFlags);
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, String title, String contents, String subject, Color c)
			throws IOException, PDFException {
		super(r, title, contents, subject, c);
		annotType = SQUARE;
	}

	PDFSquareAnnot(PDFRect r, String title, String contents, String subject, int aFlags, Color c)
			throws IOException, PDFException {
		super(r, title, contents, subject, aFlags, c);
		annotType = SQUARE;
	}

	@Override
	String subtypeName() {
		// Fixed string, the same whichever constructor built the annotation.
		return "Square";
	}
}
