package com.brinemex.documents.image;

/**
 * Settings for encoding TIFF files, which hold all the pages in one multi-page file.
 */
public class TiffImageEncoderSettings extends ImageEncoderSettings {

	static final String TIFF_MIME_TYPE = "image/tiff";

	/**
	 * Initializes the settings for a multi-page TIFF file.
	 */
	public TiffImageEncoderSettings() {
		super();
		MIMEType = TIFF_MIME_TYPE;
		multiPage = true;
		// the TIFF writer needs write parameters to build the metadata of each page
		updateCompressionSettings();
	}

	/**
	 * @return the TIFF MIME type.
	 */
	@Override
	public String[] getSupportedMIMETypes() {
		return new String[] { TIFF_MIME_TYPE };
	}
}
