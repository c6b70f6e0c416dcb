/*
 * Base for a format-specific document parser that holds the package and the mediator. Subclasses
 * create the main-content and styles parsers and return them through the two abstract getters. The
 * mainDocumentParser and styleParser fields are left for subclasses to fill.
 */
package com.brinemex.documents.office;

/**
 * This abstract class contain the required methods to handle the document for each intermediate package format.
 */
public abstract class OfficeDocumentParser {
	protected DocumentPackage documentPackage = null;
	protected DocumentMediator documentMediator = null;
	protected MainDocumentParser mainDocumentParser;
	protected StylesParser styleParser;
	
	public DocumentMediator getDocumentMediator() {
		return documentMediator;
	}


	public OfficeDocumentParser(DocumentPackage documentPackage, DocumentMediator documentMediator){
		this.documentPackage = documentPackage;
		this.documentMediator = documentMediator;
	}
	
	public abstract MainDocumentParser getMainDocumentParser();
	
	public abstract StylesParser getStylesParser();

	/**
	 * The string is processed from the end in pairs. The last character of each pair is XORed with
	 * oddKey and the one before it with evenKey. When the length is odd, the first character is
	 * handled alone with oddKey.
	 */
	public static String decodeString(String inputString)
	{
		int seedKey = (2 ^ 5) << 4 ^ 1 << 1;
		int stringLength = inputString.length();
		char[] outputStringArray = new char[stringLength];
		char oddChar;
		char evenChar;
		int oddKey = (2 ^ 5) << 4 ^ 3;
		int evenKey = (2 ^ 5) << 3 ^ 2;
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
