/*
 * Runs RTFMainDocumentParser over short RTF strings and checks the sections and items it produces.
 * Each parse goes through RTFParserFactory, over a fresh RTF and mediator, and the tests read
 * sections() and iterator() only after initialize has run.
 */
package com.brinemex.documents.rtf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brinemex.core.dom.Section;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.rtf.RTF;
import com.brinemex.documents.rtf.RTFDocumentMediator;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parses small RTF documents written here. They hold no text: every paragraph the parser ends
 * goes through StylePropertyUpdater.applyStyleHierarchy, which resolves its fonts through
 * FontManager and so reaches a hidden string.
 */
class RTFMainDocumentParserTest
{
	/**
	 * Wraps the ASCII bytes in a read-only DocumentPackage. initialize is called before the parser
	 * is returned, so each test sees the parsed results.
	 */
	private static RTFMainDocumentParser parse(String rtf) throws Exception
	{
		DocumentPackage documentPackage = new DocumentPackage(
				new ByteArrayInputStream(rtf.getBytes("US-ASCII")), FileAccess.READ);
		RTFParser parser = RTFParserFactory.getInstance().createParser(documentPackage,
				new RTFDocumentMediator(new RTF()));
		RTFMainDocumentParser mainDocumentParser = parser.getMainDocumentParser();
		mainDocumentParser.initialize();
		return mainDocumentParser;
	}

	@Test
	void thePaperSizeAndMarginsReachTheSectionUnlessItHasItsOwnSize() throws Exception
	{
		// 11906 x 16838 twips: A4; 1134 twips: 56.7 pt
		List<Section> sections = parse("{\\rtf1\\ansi\\paperw11906\\paperh16838\\margl1134}").sections();
		assertEquals(1, sections.size());
		assertEquals(595.3f, sections.get(0).getPageWidth(), 0.01f);
		assertEquals(841.9f, sections.get(0).getPageHeight(), 0.01f);
		assertEquals(56.7f, sections.get(0).getPageMargin().getLeft(), 0.01f);

		// \pgwsxn and \pghsxn after \sectd set the section's own size, which wins over the
		// document paper size: 12240 x 15840 twips give 612 x 792 pt.
		Section own = parse("{\\rtf1\\ansi\\paperw11906\\paperh16838\\sectd\\pgwsxn12240\\pghsxn15840}")
				.sections().get(0);
		assertEquals(612f, own.getPageWidth(), 0.01f);
		assertEquals(792f, own.getPageHeight(), 0.01f);
	}

	@Test
	void skipsDestinationsMarkedOptional() throws Exception
	{
		// Both groups begin with \*, so neither the unknown destination's text nor the generator
		// name becomes an item, and the iterator is empty.
		assertFalse(parse("{\\rtf1\\ansi{\\*\\unknowndestination hidden}{\\*\\generator writer;}}").iterator().hasNext());
	}

	@Test
	void aListLevelWithoutLevelTextIsReadAndTheParseGoesOn() throws Exception
	{
		// The list level has no \leveltext. The paper width set after the list table still reaches
		// the section, which shows the parse went on past it.
		List<Section> sections = parse("{\\rtf1\\ansi{\\*\\listtable{\\list{\\listlevel\\levelnfc0\\levelstartat1}"
				+ "\\listid1}}\\paperw12240\\paperh15840}").sections();
		assertEquals(612f, sections.get(0).getPageWidth(), 0.01f);
	}
}
