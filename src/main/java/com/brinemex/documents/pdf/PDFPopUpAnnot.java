/*
 * Holds a pop-up annotation: encode adds its Open flag to the annotation dictionary,
 * parseAnnotation reads Open back and drops Open and Parent from the extra entries, and write adds
 * the Parent reference only once the parent markup annotation's dictionary has an object number.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.Map;

/**
 * A pop-up annotation: the window that shows the text of its parent markup annotation.
 */
public class PDFPopUpAnnot extends PDFAnnot {

	MarkupAnnot parentAnnot;
	boolean open;

	public PDFPopUpAnnot() {
		annotType = POPUP;
	}

	public PDFPopUpAnnot(PDFRect r, boolean open) throws IOException, PDFException {
		super(r, 0);
		this.open = open;
		annotType = POPUP;
	}




	@Override
	String subtypeName() {
		return "Popup";
	}

	@Override
	PDFAnnot encode(PDFPageContent content) throws PDFException {
		super.encode(content);
		annotDict.getMap().put(new PDFName("Open"), open ? PDFBoolean.TRUE : PDFBoolean.FALSE);
		return this;
	}

	@Override
	synchronized void parseAnnotation(PDFDict annotationDict, PDFPageContent content)
			throws IOException, PDFException {
		super.parseAnnotation(annotationDict, content);
		Map map = extraEntries;
		PDFObject o = (PDFObject) map.remove(new PDFName("Open"));
		// Anything but a boolean true, including a missing entry, reads as closed.
		open = (o instanceof PDFBoolean) && o.equals(PDFBoolean.TRUE);
		// Removed so it is not kept among the extra entries; write puts Parent back from
		// parentAnnot when that has an object number.
		map.remove(new PDFName("Parent"));
		annotType = POPUP;
	}

	@Override
	void write(PDFStdDocument destDoc) throws IOException, PDFException {
		super.write(destDoc);
		// the parent's number is known once all annotations of the page are numbered
		if (parentAnnot != null && parentAnnot.annotDict != null && parentAnnot.annotDict.objNumber != 0)
			annotDict.getMap().put(new PDFName("Parent"),
					new PDFIndirectReference(parentAnnot.annotDict.objNumber, 0));
	}

	@Override
	protected Object clone() {
		return super.clone();
	}
}
