package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.HashMap;

/**
 * Represents a URI action in the PDF's representation of concepts.
 * <p>
 * A URI action resolves the uniform resource identifier held by the action.
 */
public class PDFURIAction extends PDFAction
{
	private String uri;

	@Override
	protected void applyActionPropertiesFrom( PDFStdDocument pdf, PDFDict dict ) throws IOException, PDFException
	{
		PDFObject uObj = pdf.reader.resolveReference( (PDFObject) dict.map.get( new PDFName( "URI" ) ) );
		this.uri = ( uObj instanceof PDFString ) ? ((PDFString) uObj).getString() : "";
		actionType = PDFActionType.URI;
	}

	@Override
	protected void prepareActionDict() throws PDFException
	{
		HashMap map = new HashMap();
		map.put( new PDFName( "Type" ), new PDFName( "Action" ) );
		map.put( new PDFName( "S" ), new PDFName( "URI" ) );
		map.put( new PDFName( "URI" ), new PDFString( this.uri, true ) );
		actionDict = new PDFDict( map );
	}

	protected PDFURIAction()
	{
	}

	public PDFURIAction( String uri )
	{
		super();
		this.uri = uri;
		actionType = PDFActionType.URI;
	}

	public synchronized String getUri()
	{
		return uri;
	}

	public synchronized void setUri( String uri )
	{
		this.uri = uri;
	}
}
