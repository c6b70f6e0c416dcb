/*
 * Checks that the form-field fonts of a document end up in AcroForm resources that had no Font
 * entry, through AcroFormHandler.mergeAcroForm and through PDFCatalog.updateAcroForm. The document
 * is an anonymous PDF whose getFormFieldFontMap is overridden to return a fixed map, and each test
 * then looks for the same font object under F1.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class AcroFormHandlerTest {

	/**
	 * Entries alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException on
	 * the last name.
	 */
	private static PDFDict dict(Object... entries) {
		HashMap map = new HashMap();
		for (int i = 0; i < entries.length; i += 2) {
			map.put(new PDFName((String) entries[i]), entries[i + 1]);
		}
		return new PDFDict(map);
	}

	// a document whose form fields use the font F1
	private static PDF documentWithFieldFont(PDFDict font) throws Exception {
		final HashMap current = (HashMap) dict("Fields", new PDFArray(new ArrayList()),
				"", dict("Font", dict("F1", font))).getMap();
		// Overriding getFormFieldFontMap makes the field fonts come from the fixed map.
		PDF doc = new PDF() {
			@Override
			HashMap getFormFieldFontMap() {
				return current;
			}
		};
		doc.reader = PDFReader.memoryReader(new byte[0], true);
		return doc;
	}

	@Test
	void theFormFontsOfTheDocumentGoIntoResourcesThatHadNoFont() throws Exception {
		PDFDict font = dict("Type", new PDFName("Font"));
		PDF doc = documentWithFieldFont(font);
		// Only ProcSet is present, so the resources start with no Font dictionary.
		PDFDict resources = dict("ProcSet", new PDFArray(new ArrayList()));
		AcroFormHandler handler = new AcroFormHandler(dict());
		// The form dictionary is set after construction, replacing whatever the constructor built
		// from the empty dictionary.
		handler.acroFormDict = dict("Fields", new PDFArray(new ArrayList()), "", resources);

		handler.mergeAcroForm(doc);

		// the previous form's resources get the fonts of this document's fields
		assertEquals(font, ((PDFDict) resources.getValue(new PDFName("Font"))).getValue(new PDFName("F1")));
	}

	@Test
	void theCatalogPutsTheFontsOfNewFieldsIntoTheFormResourcesThatHadNoFont() throws Exception {
		PDFDict font = dict("Type", new PDFName("Font"));
		PDF doc = documentWithFieldFont(font);
		PDFDict resources = dict("ProcSet", new PDFArray(new ArrayList()));
		PDFCatalog catalog = new PDFCatalog(dict());
		// As in the handler test, the catalog's form is set directly, with Font-less resources.
		catalog.acroForm = dict("Fields", new PDFArray(new ArrayList()), "", resources);

		catalog.updateAcroForm(doc);

		// the form's resources get the fonts of the new fields
		assertEquals(font, ((PDFDict) resources.getValue(new PDFName("Font"))).getValue(new PDFName("F1")));
	}
}
