/*
 * Models a file attachment annotation that ties a page rectangle to an embedded file: encode
 * writes the attachment's file specification dictionary under FS after the base annotation
 * entries, and parseAnnotation rebuilds the attachment from a resolved FS dictionary.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

/**
 * A file attachment annotation: an icon on the page that holds an embedded file.
 */
public class PDFFileAttachmentAnnot extends MarkupAnnot {

	private PDFFileAttachment attachment;

	/**
	 * Used when reading; the attachment stays null until parseAnnotation finds an FS dictionary.
	 */
	PDFFileAttachmentAnnot() {
		annotType = FILE_ATTACHMENT;
	}

	public PDFFileAttachmentAnnot(PDFRect r, PDFFileAttachment attachment) throws IOException, PDFException {
		super(r, 0);
		this.attachment = attachment;
		annotType = FILE_ATTACHMENT;
	}

	/**
	 * Returns the attached file, or null if the annotation holds none.
	 */
	public synchronized PDFFileAttachment getAttachment() {
		return attachment;
	}

	@Override
	String subtypeName() {
		return "FileAttachment";
	}

	@Override
	PDFAnnot encode(PDFPageContent content) throws PDFException {
		super.encode(content);
		// With no attachment, FS is left out and the annotation is written without a file.
		if (attachment != null)
			annotDict.getMap().put(new PDFName("FS"), attachment.buildDict());
		return this;
	}

	@Override
	synchronized void parseAnnotation(PDFDict annotationDict, PDFPageContent content)
			throws IOException, PDFException {
		super.parseAnnotation(annotationDict, content);
		// FS may be an indirect reference, so it is resolved before the dictionary check.
		PDFObject fs = content.originDoc.reader.resolveReference((PDFObject) annotationDict.getMap().get(new PDFName("FS")));
		if (fs instanceof PDFDict) {
			attachment = new PDFFileAttachment();
			attachment.fsDict = (PDFDict) fs;
			attachment.applyPropertiesFrom((PDFDict) fs, (PDF) content.originDoc);
		}
		annotType = FILE_ATTACHMENT;
	}
}
