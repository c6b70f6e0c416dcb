package com.brinemex.documents.olessroot;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.OfficeDocumentParser;

/**
 * <code>OfficeBinaryParser</code> is the document parser for office binary documents stored in an OLE compound
 * package.
 **/
public abstract class OfficeBinaryParser extends OfficeDocumentParser
{
    public OfficeBinaryParser(OLESSRootPackage aDocumentPackage,
        DocumentMediator aDocumentMediator )
    {
        super(aDocumentPackage, aDocumentMediator);
    }
}
