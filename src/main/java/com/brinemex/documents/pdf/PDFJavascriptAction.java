package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.SearchElement;

import java.io.IOException;
import java.util.HashMap;

/**
 * Represents a JavaScript action in the PDF's representation of concepts.
 * <p> 
 * A JavaScript action lets you add interactivity to a PDF document by specifying a script to be
 * executed by a JavaScript engine.
 */

public class PDFJavascriptAction extends PDFAction
{
	private String javascript;

	/**
	 * Extracts data from the PDF specification objects that specify the properties of
	 * this action.
	 * <p>
	 * Those properties, which are not set by this method, must be set by the
	 * calling method. 
	 * @param pdf Vendor specific representation of the PDF document
	 * @param dict The PDF representation of this object
	 */
	@Override
	protected void applyActionPropertiesFrom( PDFStdDocument pdf, PDFDict dict ) throws IOException, PDFException
	{
		PDFObject jObj = (PDFObject) dict.map.get( new PDFName( "" ) );
		PDFString jStr = null;
		if ( ! PDFNull.isNull( jObj ) )
		{
			while ( jObj instanceof PDFIndirectReference )
			{
				jObj = pdf.reader.resolveReference( jObj );
			}
			if ( jObj instanceof PDFString )
				jStr = (PDFString) jObj;
		}
		this.javascript = (jStr != null) ? jStr.getString() : "";
		actionType = PDFActionType.JAVASCRIPT;
	}
	
	/**
	 * Sets the JavaScript for this object as the specified text.
	 * <p>
	 * Note: This method will overwrite the text that was previously set using the 
	 * constructors or through calling this method.
	 * @param javascript The specified JavaScript text
	 */
	public synchronized void setJavascript( String javascript )
	{
		this.javascript = javascript;
	}

	/**
	 * Prepares this object in its PDF representation from its program representation.
	 * <p>This object represents the PDF action dictionary.
	 */
	@Override
	protected void prepareActionDict() throws PDFException
	{
		HashMap map = new HashMap();
		map.put( new PDFName( "Type" ), new PDFName( "Action" ) );
		map.put( new PDFName( "" ), new PDFName( "JavaScript" ) );
		map.put( new PDFName( "" ), new PDFString( this.javascript, false ) );
		actionDict = new PDFDict( map );
	}

	/** 
	 * Constructs an empty <code>PDFJavascriptAction</code> object.
	 */
	protected PDFJavascriptAction()
	{
	}

	/** 
	 * Constructs a <code>PDFJavascriptAction</code> object that lets you specify the JavaScript
	 * text to be executed.
	 * @param javascript The JavaScript that is executed by a JavaScript engine
	 */
	public PDFJavascriptAction( String javascript )
	{
		super();
		this.javascript = javascript;
		actionType = PDFActionType.JAVASCRIPT;
	}

	@Override
	public String toString() {
		return SearchElement.decodeString("");
	}

	/**
	 * Returns javascript text that is executed by a JavaScript engine for this action
	 * @return Javascript text for this action
	 */
	public synchronized String getJavascript()
	{
		return javascript;
	}

}
