/*
 * Builds, in its constructor, the per-part parsers that share one package and mediator: styles and
 * main document go into inherited fields, and numbering, theme and settings go into its own
 * fields. The getters return them as built. Each sub-parser receives this parser, so it can reach
 * the others through these getters.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.ooxml.OOXMLParser;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.parser.IWordParser;
import com.brinemex.documents.word.parser.NumberParser;
import com.brinemex.documents.word.parser.SettingsParser;
import com.brinemex.documents.word.parser.ThemeParser;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.openxml4j.exceptions.InvalidFormatException;

class DocxParser extends OOXMLParser implements IWordParser
{
	private NumberParser numberParser;
	
	private ThemeParser themeParser;
	
	private SettingsParser settingsParser;
	
	/**
	 * Every parser is assigned before the constructor returns, so the getters return non-null
	 * values on any constructed instance.
	 */
	public DocxParser(DocxDocumentPackage documentPackage, 
					  WordDocumentMediator documentMediator)
		throws IOException,
		   	   InvalidFormatException,
		   	   XMLStreamException
	{
		super
		(
			documentPackage, 
			documentMediator
		);
		
		this.numberParser = null;
		this.themeParser = null;
		this.settingsParser = null;
		
		// Each sub-parser receives this while construction is still under way, so a sub-parser's
		// constructor must not ask for the parsers built after it, which are still null at that
		// point.
		this.styleParser = new DocxStylesParser
							   (
								   (DocxDocumentPackage)documentPackage,
								   (DocxParser)this,
								   (WordDocumentMediator)documentMediator
							   );
		
		this.mainDocumentParser = new DocxMainDocumentParser
							   			    (
							   						(DocxDocumentPackage)documentPackage,
							   						(DocxParser)this,
							   						(WordDocumentMediator)documentMediator
							   			    );
		this.numberParser = new DocxNumberingParser
								(
									(DocxDocumentPackage)documentPackage,
									(DocxParser)this,
									(WordDocumentMediator)documentMediator
				  				);
		
		this.themeParser = new DocxThemeParser
								(
										(DocxDocumentPackage)documentPackage,
										(DocxParser)this,
										(WordDocumentMediator)documentMediator
								);
		
		this.settingsParser = new DocxSettingsParser
								  (
									(DocxDocumentPackage)documentPackage,
									(DocxParser)this,
									(WordDocumentMediator)documentMediator
								  );
	}

	@Override
	public MainDocumentParser getMainDocumentParser()
	{
		return this.mainDocumentParser;
	}
	
	@Override
	public NumberParser getNumberParser() {
		return this.numberParser;
	}

	@Override
	public StylesParser getStylesParser() {
		return this.styleParser;
	}

	@Override
	public SettingsParser GetSettingsParser() {
		return this.settingsParser;
	}


	@Override
	public ThemeParser getThemeParser() 
	{
		return this.themeParser;
	}
}
