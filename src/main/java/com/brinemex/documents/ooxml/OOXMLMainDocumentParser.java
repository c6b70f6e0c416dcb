/*
 * Abstract parser base whose constructor passes an OOXMLPackage, an OOXMLParser and a mediator to
 * MainDocumentParser unchanged, leaving initialize for subclasses to implement.
 */
package com.brinemex.documents.ooxml;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.MainDocumentParser;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public abstract class OOXMLMainDocumentParser extends MainDocumentParser {

	public OOXMLMainDocumentParser(OOXMLPackage documentPackage, OOXMLParser documentParser, DocumentMediator mediator) {

		super(documentPackage, documentParser, mediator);
	}
	
	/**
	 * Declared to throw XMLStreamException, IOException or DocumentStudioException, so callers
	 * must handle all three.
	 */
	public abstract void initialize() throws XMLStreamException, IOException, DocumentStudioException;
}
