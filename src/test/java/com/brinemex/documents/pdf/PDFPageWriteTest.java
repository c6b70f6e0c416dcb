/*
 * Checks two parts of page output. The first is where content read from a page's file ends up in
 * the Contents array once new drawing is added. The second is the pen width that reaches the
 * document when the graphics surface measures in inches.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Pen;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFPageWriteTest {

	@Test
	void aReadPageWithNewContentKeepsItsReadContentBetweenTheWrappingStreams() throws Exception {
		PDF pdf = new PDF();
		PDFPage page = new PDFPage(8.5, 11);
		pdf.insertPage(page);
		page.drawRect(new PDFRect(1, 1, 2, 2));
		// the content the page had in its file
		PDFStream read = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap("0 0 m 9 9 l S".getBytes("ISO-8859-1")));
		page.rContentList = new ArrayList();
		page.rContentList.add(read);
		// These steps give write what it uses: a writer, the page tree and proc set, an object
		// number for the read stream taken from objectRun, and an offset slot for every number
		// handed out so far.
		pdf.writer = PDFWriter.memoryWriter(new ByteArrayOutputStream());
		pdf.setPageTree();
		pdf.setProcSet();
		read.setObjectNumber(pdf.objectRun++);
		pdf.offset = new long[pdf.objectRun];

		page.write(pdf);

		List contents = ((PDFArray) page.dict.getValue(new PDFName("Contents"))).getList();
		assertEquals(4, contents.size());
		// The read stream's reference comes second, after the first wrapping stream.
		assertEquals(new PDFIndirectReference(read.getObjectNumber(), 0), contents.get(1));
	}

	@Test
	void aLineDrawnInInchesOnTheGraphicsSurfaceHasThePensWidth() throws Exception {
		double[] width = new double[1];
		// the document's own drawing needs the page range pattern, which is not here: keep the pen it is handed
		PDF pdf = new PDF() {
			@Override
			void drawLine(double x1, double y1, double x2, double y2) {
				width[0] = pen.width;
			}
		};
		PdfGraphicsSurface surface = new PdfGraphicsSurface(pdf, null, null, null, null);
		surface.setMeasurementUnit(MeasurementUnit.INCHES);

		surface.drawLine(new Pen(new Color(0, 0, 0), 0.05f), 1, 1, 2, 1);

		// 0.05 in is 3.6 pt
		assertEquals(3.6, width[0], 1e-4);
	}
}
