/*
 * Reads the annotation dictionaries of a page into typed annotation objects and checks their
 * fields, deletion and editing, cloning and encoding, colour conversion and go-to destinations.
 * Dictionaries are parsed from PDF syntax by an in-memory reader and placed straight into the
 * page's raw annotation list, from which getAnnotList builds its objects. Where a test needs
 * references resolved, it overrides the reader's resolveReference so that the object graph is
 * under its control.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFAnnotationReadTest {

	// a dictionary written in PDF syntax (text strings in hex)
	static PDFDict dict(String pdf) throws Exception {
		// Appends the endobj keyword that ends an object body and parses the text as object 0;
		// ISO-8859-1 maps each character to one byte.
		return (PDFDict) PDFReader.memoryReader((pdf + "\nendobj\n").getBytes("ISO-8859-1"), true).readPDFObject(0);
	}

	// a 200 pt high page of a read document whose Annots array holds the given annotations
	static PDFPage page(PDFDict... annots) throws Exception {
		PDF doc = new PDF();
		// The reader is given only a header, since the annotation dictionaries are handed to
		// rAnnotList directly.
		doc.reader = PDFReader.memoryReader("%PDF-1.4\n".getBytes("ISO-8859-1"), true);
		PDFPage page = new PDFPage();
		page.originDoc = doc;
		page.pageHeight = 200;
		page.rAnnotList = new ArrayList();
		for (int i = 0; i < annots.length; i++)
			page.rAnnotList.add(annots[i]);
		return page;
	}

	@Test
	void readsTheAnnotationsOfAPageByTheirSubtype() throws Exception {
		// Contents (Note), T (Ann)
		PDFPage page = page(
				dict("<< /Type /Annot /Subtype /Link /Rect [10 150 60 170] >>"),
				dict("<< /Type /Annot /Subtype /Text /Rect [100 20 120 40] /Contents <4E6F7465> /T <416E6E> /F 4 >>"));

		List annots = page.getAnnotList();
		assertEquals(2, annots.size());
		PDFLinkAnnot link = (PDFLinkAnnot) annots.get(0);
		assertEquals(PDFAnnot.LINK, link.getType());
		PDFAnnot note = (PDFAnnot) annots.get(1);
		assertEquals("Note", note.getContents());
		assertEquals("Ann", note.getTitle());
		assertEquals(4, note.getFlags());
		// the rectangle is measured from the top of the page
		assertEquals(100, note.getRect().x, 1e-9);
		// The y is flipped against the 200-point page: the top edge 40 becomes 200 - 40 = 160, and
		// the height is 40 - 20 = 20.
		assertEquals(160, note.getRect().y, 1e-9);
		assertEquals(20, note.getRect().height, 1e-9);
		assertEquals(1, page.getAnnotationsOfType(PDFAnnot.LINK).size());
	}

	@Test
	void deletingAndEditingReadAnnotationsChangesThePage() throws Exception {
		PDFPage page = page(dict("<< /Type /Annot /Subtype /Text /Rect [0 0 10 10] /Contents <61> >>"),
				dict("<< /Type /Annot /Subtype /Text /Rect [0 0 10 10] /Contents <62> >>"));

		List annots = page.getAnnotList();
		((PDFAnnot) annots.get(0)).delete();
		((PDFAnnot) annots.get(1)).setContents("changed");

		List left = page.getAnnotList();
		assertEquals(1, left.size());
		// Deleting also drops the dictionary from the raw list, so a second getAnnotList builds
		// one annotation, the edited one.
		assertEquals(1, page.rAnnotList.size());
		assertEquals("changed", ((PDFAnnot) left.get(0)).getContents());
		assertTrue(((PDFAnnot) annots.get(0)).isDeleted());
	}

	@Test
	void anAnnotationOfAnUnknownSubtypeKeepsItsSubtypeWhenCopiedAndEncoded() throws Exception {
		PDFPage page = page(dict("<< /Type /Annot /Subtype /Stamp /Rect [0 0 10 10] >>"));

		PDFAnnot copy = (PDFAnnot) ((PDFAnnot) page.getAnnotList().get(0)).clone();
		// The clone is encoded against the same page, and its rebuilt dictionary must still name
		// Stamp as its Subtype.
		copy.encode(page);
		assertEquals(new PDFName("Stamp"), copy.annotDict.getValue(new PDFName("Subtype")));
	}

	@Test
	void aLinkWhoseActionChainLinksBackIsReadOnce() throws Exception {
		PDFPage page = page(dict("<< /Type /Annot /Subtype /Link /Rect [0 0 5 5] /A 5 0 R >>"));
		// actions 5 and 6 are each other's Next; like a file reader, each look-up parses the object anew
		page.originDoc.reader = new PDFReader(3) {
			@Override
			PDFObject resolveReference(PDFObject o) throws IOException, PDFException {
				if (!(o instanceof PDFIndirectReference))
					return o;
				String next = o.objNumber == 5 ? "6" : "5";
				PDFObject action = PDFReader.memoryReader(("<< /S /URI /URI <61> /Next " + next + " 0 R >>\nendobj\n")
						.getBytes("ISO-8859-1"), true).readPDFObject(0);
				// Each freshly parsed action is given the number it was looked up by, so the cycle
				// 5, 6, 5 shows up by number even though the objects are new each time. The
				// timeout below turns an endless walk into a failure.
				action.setObjectNumber(o.objNumber);
				return action;
			}
		};

		List annots = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> page.getAnnotList());
		assertEquals(PDFAnnot.LINK, ((PDFAnnot) annots.get(0)).getType());
	}

	@Test
	void aMarkupAnnotationWithAnEmptyOrOneComponentColourIsRead() throws Exception {
		PDFPage page = page(dict("<< /Type /Annot /Subtype /Square /Rect [0 0 10 10] /C [] >>"),
				dict("<< /Type /Annot /Subtype /Square /Rect [0 0 10 10] /C [0.6] >>"));

		List annots = page.getAnnotList();
		assertEquals(2, annots.size());
		// no component: transparent, one component: a grey level
		assertNull(((PDFAnnot) annots.get(0)).color);
		assertEquals(new Color(0.6f, 0.6f, 0.6f), ((PDFAnnot) annots.get(1)).color);
	}

	@Test
	void aMarkupAnnotationWithAFourComponentColourIsReadAsCmyk() throws Exception {
		// With the common conversion, each channel is (1 - component) * (1 - black): red is (1 -
		// 1) * 0.8 = 0, and green and blue are (1 - 0) * 0.8 = 0.8.
		PDFPage page = page(dict("<< /Type /Annot /Subtype /Square /Rect [0 0 10 10] /C [1 0 0 0.2] >>"));

		// cyan with a little black
		assertEquals(new Color(0f, 0.8f, 0.8f), ((PDFAnnot) page.getAnnotList().get(0)).color);
	}

	@Test
	void anInkAnnotationWithoutVerticesIsAddedToAPage() throws Exception {
		PDFPage page = new PDFPage(8.5, 11);
		page.addAnnotation(new PDFInkAnnot(new PDFRect(10, 10, 50, 50), "Subject", "Contents", "Title"));
		// One annotation has a rectangle and texts and the other is built empty; neither has
		// vertices, yet both land in annotList.
		page.addAnnotation(new PDFInkAnnot());

		assertEquals(2, page.annotList.size());
	}

	@Test
	void aFitRectangleDestinationOnAHalfTurnedPageStartsAtItsUpperLeftCorner() throws Exception {
		PDF doc = new PDF();
		PDFPage page = new PDFPage(200, 300);
		doc.insertPage(page);
		// Rotation is set after insertion. A FitR box from 10, 20 to 110, 70 must start at the
		// point an XYZ destination at left 10, top 70 gives, with a size of 110 - 10 by 70 - 20.
		page.rotation = 180;
		// the destination entry of a go-to action is read under the action's empty key
		PDFGotoAction fitRect = new PDFGotoAction();
		fitRect.applyActionPropertiesFrom(doc, dict("<< / [0 /FitR 10 20 110 70] >>"));
		PDFGotoAction corner = new PDFGotoAction();
		corner.applyActionPropertiesFrom(doc, dict("<< / [0 /XYZ 10 70 1] >>"));

		assertEquals(corner.getLeft(), fitRect.getRect().x, 1e-9);
		assertEquals(corner.getTop(), fitRect.getRect().y, 1e-9);
		assertEquals(100, fitRect.getRect().width, 1e-9);
		assertEquals(50, fitRect.getRect().height, 1e-9);
	}
}
