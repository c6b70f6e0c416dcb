/*
 * Factory that DOC uses to get its parser: it casts the generic package and mediator to DOCPackage
 * and WordDocumentMediator and builds a DOCParser from them, so passing any other types fails with
 * a ClassCastException.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.ParserFactory;
import com.brinemex.documents.word.WordDocumentMediator;

import java.io.IOException;

public class DOCParserFactory extends ParserFactory
{

	@Override
	public OfficeDocumentParser createParser(DocumentPackage package1,
	                                         DocumentMediator mediator)
	        throws IOException
	{
		DOCPackage documentPackage = (DOCPackage)package1;
		WordDocumentMediator documentMediator = (WordDocumentMediator)mediator;
		
    	DOCParser parser = 
    		new DOCParser(documentPackage, documentMediator);
	    return parser;
    }
	
}
