/*
 * Base for parsers that yield a document's styles as Style values through an iterator that
 * subclasses supply. It keeps the package, the owning document parser and the mediator passed to
 * the constructor. It also has its own static character-transforming helper.
 */
package com.brinemex.documents.office;

import com.brinemex.core.dom.Style;

import java.util.Iterator;

/**
 * This abstract class contain the required methods to handle the document's styles for each intermediate package format.
 */
public abstract class StylesParser implements Iterable<Style>  {
	protected DocumentPackage documentPackage = null;
	protected OfficeDocumentParser documentParser = null;
	protected DocumentMediator documentMediator = null;
	
	public StylesParser(DocumentPackage documentPackage, OfficeDocumentParser documentParser, DocumentMediator documentMediator) {
		this.documentPackage = documentPackage;
		this.documentParser = documentParser;
		this.documentMediator = documentMediator;
	}

	@Override
	public abstract Iterator<Style> iterator();
	
	/**
	 * Each character is XORed with one of two keys, chosen by whether its distance from the last
	 * character is even or odd. The result keeps the input length.
	 */
	public static String decodeString(String inputString)
	{
		int seedKey = 5 << 4;
		int stringLength = inputString.length();
		char[] outputStringArray = new char[stringLength];
		char oddChar;
		char evenChar;
		int oddKey = 4 << 4 ^  3 << 1;
		int evenKey = 4 << 4 ^ (3 << 2 ^ 3);
		for (int i = stringLength-1; i >= 0; i -=2)
		{
			evenChar = inputString.charAt(i);
			outputStringArray[i] = (char) (evenChar ^ oddKey);
			if (i-1 < 0) break;
			oddChar = inputString.charAt(i-1);
			outputStringArray[i-1] = (char)(oddChar ^ evenKey);
		}
		return new String(outputStringArray);
	}
	

}
