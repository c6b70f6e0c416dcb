package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		pdf.writer = PDFWriter.memoryWriter(new ByteArrayOutputStream());
		pdf.setPageTree();
		pdf.setProcSet();
		read.setObjectNumber(pdf.objectRun++);
		pdf.offset = new long[pdf.objectRun];

		page.write(pdf);

		List contents = ((PDFArray) page.dict.getValue(new PDFName("Contents"))).getList();
		assertEquals(4, contents.size());
		assertEquals(new PDFIndirectReference(read.getObjectNumber(), 0), contents.get(1));
	}
}
