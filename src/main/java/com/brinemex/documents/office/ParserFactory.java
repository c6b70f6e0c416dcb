package com.brinemex.documents.office;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * <code>ParserFactory</code> creates and returns the parser for a document package.
 */
public abstract class ParserFactory
{
    public abstract OfficeDocumentParser createParser(
	    DocumentPackage inDocumentPackage,
	    DocumentMediator inDocumentMediator)
	    throws IOException,
		InvalidFormatException,
		XMLStreamException;
}
