package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.enums.FontStyle;

import java.io.IOException;
import java.util.HashMap;

/** 
 * Represents a launch action in the PDF's representation of concepts.
 * <p> 
 * A launch action lets you launch an application or open or print a document specified
 * by the applicationOrFile variable.
 */

public class PDFLaunchAction extends PDFAction
{
	private String applicationOrFileToLaunch;
	private boolean print;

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
		PDFObject lObj = (PDFObject) dict.map.get( new PDFName( "" ) );
		lObj = pdf.reader.resolveReference( lObj );
		PDFString fileStr = null;
		PDFString pStr = null;
		if ( lObj instanceof PDFDict )
		{
			PDFDict lDict = (PDFDict) lObj;
			fileStr = (PDFString) lDict.map.get( new PDFName( "" ) );
			pStr = (PDFString) lDict.map.get( new PDFName( "" ) );
		}
		else if ( lObj instanceof PDFString )
		{
			fileStr = (PDFString)lObj;
			pStr = (PDFString) dict.map.get( new PDFName( "" ) );
		}
		this.applicationOrFileToLaunch = (fileStr != null) ? fileStr.getString() : "";
		String pVal = (pStr != null) ? pStr.getString() : null;
		this.print = ( pVal != null) ? ( !pVal.equalsIgnoreCase( TableCell.decodeString("") ) ) : false;
		actionType = PDFActionType.LAUNCH;
	}

	/**
	 * Sets the program or document name, specified by the applicationOrFileToLaunch parameter for this
	 * object.
	 * <p>
	 * Note: This method will overwrite the program or document name that was previously set using the 
	 * constructors or through calling this method.
	 * @param applicationOrFileToLaunch Name of the program or document that is opened or printed by this action
	 */
	public synchronized void setApplicationOrFileToLaunch( String applicationOrFileToLaunch )
	{
		this.applicationOrFileToLaunch = applicationOrFileToLaunch;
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
		map.put( new PDFName( "" ), new PDFName( "Launch" ) );
		map.put( new PDFName( "" ), new PDFString( this.applicationOrFileToLaunch, false ) );
		map.put( new PDFName( "" ), (this.print == true) ? 
				new PDFString( FontStyle.decodeString(""), false ) : 
				new PDFString( TableCell.decodeString(""), false ) );
		map.put( new PDFName( "NewWindow" ), PDFBoolean.TRUE );
		actionDict = new PDFDict( map );
	}

	/** 
	 * Constructs an empty <code>PDFLaunchAction</code> object.
	 */
	protected PDFLaunchAction()
	{
	}

	/** 
	 * Constructs a <code>PDFLaunchAction</code> object that lets you launch an application a file. 
	 * @param applicationOrFileToLaunch Name of the program or document that is launched by this action
	 * @param print Flag value to specify the application or file's action
	 * Note: The action always requests a new window.
	 */
	public PDFLaunchAction( String applicationOrFileToLaunch, boolean print )
	{
		super();
		this.applicationOrFileToLaunch = applicationOrFileToLaunch;
		this.print = print;
		actionType = PDFActionType.LAUNCH;
	}

	/**
	 * Sets the print flag to specify the action of the application or file
	 * specified by {@link PDFLaunchAction#applicationOrFileToLaunch} value.
	 * <p>
	 * Note: 
	 * 1. If the specified application or file is a document then print refers to its printing action. 
	 * @param print Flag value to specify the application or file's action
	 */
	public synchronized void setPrint( boolean print )
	{
		this.print = print;
	}

	/**
	 * Returns the flag value specifying the action of the application or file
	 * specified by {@link PDFLaunchAction#applicationOrFileToLaunch} value.
	 * @return Flag value to specify the application's of file's action
	 */
	public synchronized boolean isPrint()
	{
		return print;
	}

	/**
	 * Returns the name of the program or document that is launched by this action.
	 * @return Name of the program or document
	 */
	public synchronized String getApplicationOrFileToLaunch()
	{
		return applicationOrFileToLaunch;
	}
}
