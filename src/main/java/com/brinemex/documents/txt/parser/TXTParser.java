/*
 * Parses plain-text documents on top of the shared office parser base. The constructor swaps in a
 * text-specific main-document parser, and no styles parser is supplied.
 */
package com.brinemex.documents.txt.parser;

import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.word.WordDocumentMediator;

public class TXTParser extends OfficeDocumentParser {

	/**
	 * Constructs a TXTParser with DocumentPackage and WordDocumentMediator.
	 * @param dp DocumentPackage
	 * @param wdm WordDocumentMediator 
	 */
	public TXTParser(DocumentPackage dp, WordDocumentMediator wdm) {
		super(dp, wdm);
		// This runs after super, so the inherited field ends up holding a TXTMainDocumentParser,
		// which getMainDocumentParser relies on when it casts.
		mainDocumentParser = new TXTMainDocumentParser(dp, this, wdm);
	}

	@Override
	public StylesParser getStylesParser() {
		// No styles parser exists for this format, so callers always get null here.
		return null;
	}

	@Override
	public TXTMainDocumentParser getMainDocumentParser() {
		// The cast holds only while mainDocumentParser still holds the instance that the
		// constructor stored.
		return (TXTMainDocumentParser) mainDocumentParser;
	}
}
