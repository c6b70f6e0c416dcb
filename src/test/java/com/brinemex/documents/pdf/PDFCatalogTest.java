package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class PDFCatalogTest {

	private static PDFDict dict(Object... entries) {
		HashMap map = new HashMap();
		for (int i = 0; i < entries.length; i += 2) {
			map.put(new PDFName((String) entries[i]), entries[i + 1]);
		}
		return new PDFDict(map);
	}

	@Test
	void theFontsOfNewFieldsGoIntoTheFormResourcesThatHadNoFont() throws Exception {
		PDFDict font = dict("Type", new PDFName("Font"));
		final HashMap current = (HashMap) dict("Fields", new PDFArray(new ArrayList()),
				"", dict("Font", dict("F1", font))).getMap();
		PDF doc = new PDF() {
			@Override
			HashMap getFormFieldFontMap() {
				return current;
			}
		};
		doc.reader = PDFReader.memoryReader(new byte[0], true);
		PDFDict resources = dict("ProcSet", new PDFArray(new ArrayList()));
		PDFCatalog catalog = new PDFCatalog(dict());
		catalog.acroForm = dict("Fields", new PDFArray(new ArrayList()), "", resources);

		catalog.updateAcroForm(doc);

		// the form's resources get the fonts of the new fields
		assertEquals(font, ((PDFDict) resources.getValue(new PDFName("Font"))).getValue(new PDFName("F1")));
	}
}
