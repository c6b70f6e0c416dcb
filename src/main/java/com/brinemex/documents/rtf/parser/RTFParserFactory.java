/*
 * A single shared factory, created once in a static block, that builds an RTFParser for a document
 * package and mediator.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.ParserFactory;
import com.brinemex.documents.rtf.RTFDocumentMediator;

public class RTFParserFactory extends ParserFactory {
	private static RTFParserFactory instance;
	
	@Override
	public RTFParser createParser(DocumentPackage _documentPackage, DocumentMediator _documentMediator) {
		// The mediator must be an RTFDocumentMediator. Any other type throws a ClassCastException
		// here.
		RTFDocumentMediator aRtfDocumentMediator = (RTFDocumentMediator)_documentMediator;
		return new RTFParser(_documentPackage, aRtfDocumentMediator);
	}
		
	static {		
		instance = new RTFParserFactory();
	}
	
	public static RTFParserFactory getInstance() {
		return instance;
	}	
}
