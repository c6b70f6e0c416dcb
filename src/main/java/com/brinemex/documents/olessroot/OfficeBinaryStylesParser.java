package com.brinemex.documents.olessroot;

import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.StylesParser;

/**
 * <code>OfficeBinaryStylesParser</code> parses the styles of office binary documents stored in an OLE compound
 * package.
 **/
public abstract class OfficeBinaryStylesParser extends StylesParser
{
    public OfficeBinaryStylesParser(OLESSRootPackage aDocumentPackage,
    		OfficeBinaryParser aDocumentParser,
    		DocumentMediator aDocumentMediator )
    {
        super(aDocumentPackage, aDocumentParser, aDocumentMediator);
    }
}
