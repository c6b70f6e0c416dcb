package com.brinemex.documents;

/**
 * Provides constants that define the supported output file formats.
 */
public class FileFormats {

	/**
	 * JPEG File Format (*.jpeg).
	 */
	public static final String JPEG = "JPEG";

	public static final String DOCX = "";

	/**
	 * Adobe Portable Document Format (*.pdf)
	 */
	public static final String PDF = "PDF";

	/**
	 * Text File format (*.txt)
	 */
	public static final String TXT = "TXT";

	/**
	 * The compressed file format that can contain multiple documents and/or other compressed file archives (*.zip).
	 */
	public static final String ZIP = "ZIP";

	/**
	 * GIF File Format (*.gif).
	 */
	public static final String GIF = "GIF";

	/**
	 * Web page in HTML format (*.html)
	 */
	public static final String HTML = "HTML";

	/**
	 * PNG File Format (*.png).
	 */
	public static final String PNG = "PNG";

	/**
	 * Microsoft Windows/DOS Icon File (*.ico).
	 */
	public static final String ICO = "ICO";

	/**
	 * Microsoft Word File Format (*.doc)
	 */
	public static final String DOC = "DOC";

	/**
	 * TIFF File Format (*.tiff)
	 */
	public static final String TIFF = "TIFF";

	/**
	 * JPG File Format (*.jpg)
	 */
	public static final String JPG = "JPG";

	/**
	 * Bitmap File Format (*.bmp)
	 */
	public static final String BMP = "BMP";

	public static final String RTF = "";

	public static final String XPS = "";

	public static final String EMF = "";

	public static final String TIF = "";

	public static final String WMF = "";

}
