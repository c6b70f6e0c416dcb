package com.brinemex.documents.pdf;

/**
 * How a font used in a PDF file is embedded in it.
 */
public enum FontEmbedType {
	/** the font is not embedded */
	NONE,
	/** the whole font is embedded */
	FULL,
	/** only the glyphs used are embedded */
	SUBSET
}
