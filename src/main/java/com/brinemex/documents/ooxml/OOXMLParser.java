/*
 * Abstract OfficeDocumentParser subtype that adds no behaviour; its constructor forwards the
 * package and mediator to the superclass.
 */
package com.brinemex.documents.ooxml;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;

public abstract class OOXMLParser extends OfficeDocumentParser {

	public OOXMLParser(DocumentPackage documentPackage, DocumentMediator mediator) {
		
		super(documentPackage, mediator);
	}

}
