/*
 * Mutable holder pairing a page image element with its filled regions, decoded image and indirect
 * reference; each field starts null and changes only through its package-private setter, which
 * stores the given reference without checks or copies.
 */
package com.brinemex.documents.pdf;

import java.awt.image.BufferedImage;
import java.util.List;

class PDFImageHolder {

	private PDFPageImageElement element;
	private List<FilledRegion> entries;
	private BufferedImage image;
	private PDFIndirectReference reference;

	PDFPageImageElement getImageElement() {
		return element;
	}

	List<FilledRegion> getEntries() {
		return entries;
	}

	BufferedImage getImage() {
		return image;
	}

	void setImage(BufferedImage image) {
		this.image = image;
	}

	PDFIndirectReference getReference() {
		return reference;
	}

	void setReference(PDFIndirectReference reference) {
		this.reference = reference;
	}

	void setEntries(List<FilledRegion> entries) {
		this.entries = entries;
	}

	void setImageElement(PDFPageImageElement element) {
		this.element = element;

	}

}
