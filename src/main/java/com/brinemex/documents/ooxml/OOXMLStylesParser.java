/*
 * Abstract StylesParser subtype with no added behaviour; its constructor forwards a general
 * DocumentPackage, an OfficeDocumentParser and a mediator to the superclass unchanged.
 */
package com.brinemex.documents.ooxml;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.StylesParser;

public abstract class OOXMLStylesParser extends StylesParser {

	public OOXMLStylesParser(DocumentPackage documentPackage, OfficeDocumentParser documentParser, DocumentMediator mediator) {
		
		super(documentPackage, documentParser, mediator);
	}

}
