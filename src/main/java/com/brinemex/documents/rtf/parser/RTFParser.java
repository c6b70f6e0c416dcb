/*
 * Connects the generic office parser to RTF. The constructor hands the package and mediator to the
 * superclass, creates the RTFMainDocumentParser that does the main parse, and sets the default tab
 * stop. The mediator and main parser getters cast the superclass fields to their RTF types. The
 * colour table, font pool and style updater are read through the mediator.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.rtf.RTFDocumentMediator;
import com.brinemex.documents.word.StylePropertyUpdater;

import java.util.ArrayList;
import java.util.HashMap;

public class RTFParser extends OfficeDocumentParser {

	@Override
	public RTFDocumentMediator getDocumentMediator() {
		// The cast holds only because both the constructor and RTFParserFactory pass an
		// RTFDocumentMediator.
		return (RTFDocumentMediator)documentMediator;
	}
	
	@Override
	public StylesParser getStylesParser() {
		// RTF has no separate styles parser here, so callers must expect null.
		return null;
	}

	public ArrayList<Color> getColorTable() {
		return getDocumentMediator().getColorTable();
	}

	public HashMap<String, Font> getFontTable() {
		return getDocumentMediator().getFontPool();
	}
	
	@Override
	public RTFMainDocumentParser getMainDocumentParser() {
		return (RTFMainDocumentParser)mainDocumentParser;
	}
	
	private void initDefaultTabStop() {
		getDocumentMediator().setDefaultTabStop((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 720));
	}
	
	public RTFParser(DocumentPackage _documentPackage, RTFDocumentMediator _rtfDocumentMediator) {
		super(_documentPackage, _rtfDocumentMediator); 
		// The super call runs first, so the mediator that initDefaultTabStop reads through
		// getDocumentMediator is already set.
		mainDocumentParser = new RTFMainDocumentParser(_documentPackage, this, _rtfDocumentMediator);  
		initDefaultTabStop();
	}	
	
	public StylePropertyUpdater getStylePropertyUpdater() {
		return getDocumentMediator().getWordStyles().getStylesPropertyUpdater();
	}	
}
