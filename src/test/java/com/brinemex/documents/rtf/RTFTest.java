/*
 * Loads short RTF strings through RTF.loadDocument and checks the page count, the page size taken
 * from \paperw and \paperh, and the DocumentInfo read from the \info group. Each test closes its
 * document in a finally block.
 */
package com.brinemex.documents.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.DocumentInfo;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Loads an RTF document written here into pages. It holds no text: every paragraph goes through
 * StylePropertyUpdater.applyStyleHierarchy, which resolves its fonts through FontManager and so
 * reaches a hidden string.
 */
class RTFTest
{
	@Test
	void loadsAnRtfIntoAPageOfItsPaperSizeWithItsDocumentInfo() throws Exception
	{
		// Paper sizes are in twips, 20 to the point: 11906 / 20 = 595.3 and 16838 / 20 = 841.9.
		// \creatim with \yr, \mo and \dy gives the creation date.
		String rtf = "{\\rtf1\\ansi{\\info{\\title Report}{\\author Ann}{\\creatim\\yr2020\\mo5\\dy7}}"
				+ "\\paperw11906\\paperh16838}";
		RTF document = new RTF();
		document.loadDocument(new ByteArrayInputStream(rtf.getBytes("US-ASCII")), null);
		try
		{
			assertTrue(document.isLoaded());
			assertEquals(1, document.getPageCount());
			// A4 in points
			Dimension size = document.getPage(0).getPageSize().getPageDimension();
			assertEquals(595.3, size.getWidth(), 0.01);
			assertEquals(841.9, size.getHeight(), 0.01);

			DocumentInfo info = document.getDocumentInfo();
			assertEquals("Report", info.getTitle());
			assertEquals("Ann", info.getAuthor());
			Calendar created = Calendar.getInstance();
			created.setTime(info.getCreatedDate());
			assertEquals(2020, created.get(Calendar.YEAR));
			// Calendar months count from zero, so \mo5 has to read back as Calendar.MAY.
			assertEquals(Calendar.MAY, created.get(Calendar.MONTH));
			assertEquals(7, created.get(Calendar.DAY_OF_MONTH));
		}
		finally
		{
			document.closeDocument();
		}
	}

	@Test
	void loadsASecondRtfIntoTheSameInstanceInPlaceOfTheFirst() throws Exception
	{
		RTF document = new RTF();
		document.loadDocument(new ByteArrayInputStream(
				"{\\rtf1\\ansi\\paperw11906\\paperh16838}".getBytes("US-ASCII")), null);
		// The second load gives Letter size, 12240 x 15840 twips, which is 612 x 792 pt. A page
		// count of one shows that the first document's page was not kept.
		document.loadDocument(new ByteArrayInputStream(
				"{\\rtf1\\ansi\\paperw12240\\paperh15840}".getBytes("US-ASCII")), null);
		try
		{
			assertTrue(document.isLoaded());
			assertEquals(1, document.getPageCount());
			// Letter in points
			Dimension size = document.getPage(0).getPageSize().getPageDimension();
			assertEquals(612, size.getWidth(), 0.01);
			assertEquals(792, size.getHeight(), 0.01);
		}
		finally
		{
			document.closeDocument();
		}
	}
}
