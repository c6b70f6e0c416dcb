package com.brinemex.documents;

/**
 * Provides constants that define the file extensions for the supported output file formats.
 */
public class FileFormatsExtensions {

	/**
	 * Extension for the Portable Document Format (.pdf).
	 */
	public static final String PDF = ".pdf";

	public static final String DOCX = "";

	/**
	 * Extension for text file format (.txt).
	 */
	public static final String TXT = ".txt";

	/**
	 * Extension for the JPEG file format (.jpeg).
	 */
	public static final String JPEG = ".jpeg";

	/**
	 * Extension for Microsoft Word file Format (.doc).
	 */
	public static final String DOC = ".doc";

	/**
	 * Extension for the Joint Photographic Experts Group (JPEG) file format (.jpg).
	 */
	public static final String JPG = ".jpg";

	/**
	 * Extension for the Graphics Interchange Format (GIF).
	 */
	public static final String GIF = ".gif";

	public static final String XPS = "";

	/**
	 * Extension for the Portable Network Graphics(PNG) file format (.png).
	 */
	public static final String PNG = ".png";

	/**
	 * Extension for the Tagged Image File Format (TIFF) file format (.tiff).
	 */
	public static final String TIFF = ".tiff";

	/**
	 * Extension for compressed file formats (.zip).
	 */
	public static final String ZIP = ".zip";

	public static final String WMF = "";

	/**
	 * Extension for Bitmap file format (.bmp).
	 */
	public static final String BMP = ".bmp";

	public static final String RTF = "";

	/**
	 * Extension for Hyper Text Markup Language Format (.html).
	 */
	public static final String HTML = ".html";

	public static final String TIF = "";

	public static final String EMF = "";

	/**
	 * Extension for Microsoft Windows/DOS Icon File format (.ico).
	 */
	public static final String ICO = ".ico";
}
