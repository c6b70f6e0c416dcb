package com.brinemex.documents.pdf;

/**
 * The class <b>PDFSearchElementDocumentProperty</b> represents the information about
 * all the document property strings found in a PDF document.
 * PDFDocumentPropertyName value denote the document property element that is found.
 */
public class PDFSearchElementDocumentProperty extends PDFSearchElement
{
	public PDFDocumentPropertyName getDocumentPropertyName()
	{
		return documentPropertyName;
	}
	void setPropertyName(PDFDocumentPropertyName docPropertyName)
	{
		this.documentPropertyName = docPropertyName;
	}
	private PDFDocumentPropertyName documentPropertyName;

	public String getDocumentPropertyValue()
	{
		return documentPropertyValue;
	}
	void setPropertyValue(String docPropertyValue)
	{
		this.documentPropertyValue = docPropertyValue;
	}
	private String documentPropertyValue;
}
