/*
 * Supplies DocxParser instances to OOXML loading code that works against the general ParserFactory
 * type.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.ParserFactory;
import com.brinemex.documents.word.WordDocumentMediator;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.openxml4j.exceptions.InvalidFormatException;

class DocxParserFactory extends ParserFactory 
{
	@Override
	public OfficeDocumentParser createParser(DocumentPackage documentPackage,
								  			 DocumentMediator documentMediator) 
	throws IOException, InvalidFormatException, XMLStreamException
	{
		// The casts throw ClassCastException unless the package is a DocxDocumentPackage and the
		// mediator is a WordDocumentMediator, which is what DOCX passes.
		return new DocxParser
			   (
				 	(DocxDocumentPackage)documentPackage, 
				 	(WordDocumentMediator)documentMediator
			   );
	}
}
