package com.brinemex.xtremefontengine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sf.retrotranslator.runtime.java.io._Flushable;
import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * Font factory class for creating IFont instances.
 * <p>Method <code>load</code> detects the type of an input font and returns an instance of IFont interface.
 * The input font can be given as a file path string, a File object, a stream or a byte array.
 * An XFEException is thrown if the input is not of any of the supported font types.
 * </p>
 */
public abstract class FontFactory
{
	static Class cachedClass;
	/**
	 * Returns the IFont instance of the supplied file path.
	 * @param fontFilePath the File instance to access the input font file.
	 * @return an IFont instance.
	 * @throws XFEException if an specific Xtreme Font Engine error occurs.
	 * @throws IOException if an I/O error occurs due to non-availability of the supplied file.
	 */
	public static IFont load( File fontFilePath ) throws XFEException, IOException
	{
		IFont iFont = null;
		FontReader fontReader = new RandomAccessFontFile( fontFilePath, "" );
		iFont = detectFont( fontReader );
		return iFont;
	}
	/**
	 * Returns the IFont instance of the supplied input stream.
	 * @param fontStream the InputStream instance to access the input font stream.
	 * @return an IFont instance.
	 * @throws XFEException if an specific Xtreme Font Engine error occurs.
	 * @throws IOException if an I/O error occurs due to invalid stream.
	 */
	public static IFont load( InputStream fontStream ) throws XFEException, IOException
	{
		XtremeFontEngine.checkCallerStack();
		
		FontReader fontReader = new StreamFontReader( fontStream );
		return detectFont( fontReader );
	}
	/**
	 * Returns the IFont instance of the supplied ByteArrayInputStream.
	 * @param fontByteStream the ByteArrayInputStream to access the input ByteArrayInputStream.
	 * @return an IFont instance.
	 * @throws XFEException if an specific Xtreme Font Engine error occurs.
	 * @throws IOException if an I/O error occurs due to invalid ByteArrayInputStream.
	 */
	public static IFont load( ByteArrayInputStream fontByteStream ) throws XFEException, IOException
	{
		XtremeFontEngine.checkCallerStack();
		
		byte[] byteArray = new byte[ fontByteStream.available() ];
		fontByteStream.read( byteArray, 0, byteArray.length );
		FontDataReader fontDataReader = new FontDataReader( byteArray );
		return detectFont( fontDataReader );
	}
	// Tries each font class listed in the resource until one accepts the data.
	private static IFont detectFont( FontReader fontReader ) throws IOException, XFEException
	{
		IFont iFont = null;
		boolean isExpectedFontType = false;
		InputStream fontListStream = null;
		try
		{
			Class componentType = cachedClass;
			if ( componentType == null )
			{
				componentType = ( new FontFactory[] {} ).getClass().getComponentType();
				cachedClass = componentType;
			}
			ClassLoader cl = componentType.getClassLoader();
			fontListStream = cl.getResourceAsStream(XFEException.decodeString(""));
			InputStreamReader reader = new InputStreamReader( fontListStream );
			BufferedReader br = new BufferedReader( reader );
			
			String fontClass = null;
			while ( ( fontClass = br.readLine() ) != null )
			{
				try
				{
					Class _class = Class.forName( fontClass );
					iFont = ( IFont ) _class.newInstance();
					//check the input font type
					if ( fontReader != null && fontReader.length() >= 0 )
					{
						fontReader.seek( 0 );
						isExpectedFontType = iFont.check( fontReader );
						if ( isExpectedFontType )
						{
							return iFont;
						}
					}
				}
				catch ( ClassNotFoundException ex )
				{
					throw new XFEException( ExceptionMessages2.getString(XFEException.decodeString("")) );
				}
				catch ( IllegalAccessException ex )
				{
					
					throw new XFEException( ExceptionMessages2.getString(XFEException.decodeString("")) );
				}
				catch ( InstantiationException ex )
				{
					throw new XFEException( ExceptionMessages2.getString(XFEException.decodeString("")) );
				}
			}
		}
		finally
		{
			if ( fontListStream != null )
			{
				fontListStream.close();
			}
		}
		fontReader.close();
		throw new XFEException( ExceptionMessages2.getString(XFEException.decodeString("")) );
	}
	/**
	 * Returns the IFont instance of the supplied file path.
	 * @param fontFilePath the String to access the input font file.
	 * @return an IFont instance.
	 * @throws XFEException if an specific Xtreme Font Engine error occurs.
	 * @throws IOException if an I/O error occurs due to non-availability of the supplied file.
	 */
	public static IFont load( String fontFilePath ) throws XFEException, IOException
	{
		IFont iFont = null;
		FontReader fontReader = new RandomAccessFontFile( fontFilePath, "" );
		iFont = detectFont( fontReader );
		return iFont;
	}
	/**
	 * Returns the IFont instance of the supplied byte array.
	 * @param fontByteArray the byte array to access the input font data.
	 * @return an IFont instance.
	 * @throws XFEException if an specific Xtreme Font Engine error occurs.
	 * @throws IOException if an I/O error occurs due to invalid byte array used to create font source.
	 */
	public static IFont load( byte[] fontByteArray ) throws XFEException, IOException
	{
		XtremeFontEngine.checkCallerStack();
		FontDataReader fontDataReader = new FontDataReader( fontByteArray );
		return detectFont( fontDataReader );
	}
}
