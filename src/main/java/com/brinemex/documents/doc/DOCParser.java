/*
 * Binary Word parser that DOC drives through DOCParserFactory. Its constructor passes the package
 * and mediator to OfficeBinaryParser, keeps the package, and fills the inherited style and
 * main-document fields with a StylesParser2 and a WordDocTextBuilder, which the getters return.
 * Theme, numbering and settings parsers always come back null.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.olessroot.OfficeBinaryParser;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.parser.IWordParser;
import com.brinemex.documents.word.parser.NumberParser;
import com.brinemex.documents.word.parser.SettingsParser;
import com.brinemex.documents.word.parser.ThemeParser;

public class DOCParser extends OfficeBinaryParser implements IWordParser
{

	private DOCPackage documentPackage;	
	public DOCPackage getDocumentPackage()
	{
		return documentPackage;
	}

	@Override
    public ThemeParser getThemeParser()
    {
	    return null;
    }
	
	@Override
    public NumberParser getNumberParser()
    {
	    return null;
    }
	
	@Override
    public SettingsParser GetSettingsParser()
    {
	    return null;
    }
	
	@Override
    public StylesParser getStylesParser()
    {
	    return styleParser;
    }
    
	@Override
    public MainDocumentParser getMainDocumentParser()
    {
	    return mainDocumentParser;
    }

	public DOCParser(DOCPackage documentPackage, WordDocumentMediator documentMediator)
    {
		super(documentPackage, documentMediator);
		this.documentPackage = documentPackage;
		// The styles parser is created before the text builder; both receive this parser and the
		// same mediator, which lets them reach each other's results through it.
		styleParser = new StylesParser2(documentPackage, this, documentMediator);
		mainDocumentParser = new WordDocTextBuilder(documentPackage, this, documentMediator);
    }

}
