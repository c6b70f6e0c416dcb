package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.HashMap;

/**
 * Represents a named action in the PDF's representation of concepts.
 * <p>
 * A named action runs one of the viewer's predefined actions (FirstPage, Print, ...).
 */
public class PDFNamedAction extends PDFAction
{
	private String name;

	@Override
	protected void applyActionPropertiesFrom( PDFStdDocument pdf, PDFDict dict ) throws IOException, PDFException
	{
		PDFObject nObj = pdf.reader.resolveReference( (PDFObject) dict.map.get( new PDFName( "N" ) ) );
		this.name = ( nObj instanceof PDFName ) ? ((PDFName) nObj).getString() : "";
		actionType = PDFActionType.NAMED;
	}

	@Override
	protected void prepareActionDict() throws PDFException
	{
		HashMap map = new HashMap();
		map.put( new PDFName( "Type" ), new PDFName( "Action" ) );
		map.put( new PDFName( "S" ), new PDFName( "Named" ) );
		map.put( new PDFName( "N" ), new PDFName( this.name ) );
		actionDict = new PDFDict( map );
	}

	protected PDFNamedAction()
	{
	}

	public synchronized String getName()
	{
		return name;
	}
}
