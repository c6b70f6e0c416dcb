package com.brinemex.documents.olessroot;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.MainDocumentParser;

/**
 * <code>OfficeBinaryMainDocumentParser</code> is the main document parser for office binary documents stored in an OLE
 * compound package.
 **/
public abstract class OfficeBinaryMainDocumentParser extends MainDocumentParser
{

    public OfficeBinaryMainDocumentParser(OLESSRootPackage aDocumentPackage,
    		OfficeBinaryParser aDocumentParser,
    		DocumentMediator aDocumentMediator )
    {
        super(aDocumentPackage, aDocumentParser, aDocumentMediator);
    }
}
