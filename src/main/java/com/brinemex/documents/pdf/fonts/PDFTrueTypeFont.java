/*
 * Reads a TrueType font file through a TtfReader and turns its metrics into PDF font objects. Each
 * constructor opens the reader at a file offset and copies ascent, descent, widths and other
 * metrics into inherited fields, then builds a font descriptor dictionary from them. Text
 * measurement methods ask the same reader for per-character widths. getData first fixes the
 * character range from the codes marked used, then fills the font dictionary and adds an embedded
 * font stream when embedding is on. dispose and finalize both release the reader.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.readers.TtfReader;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.io.IOException;
import java.util.HashMap;

/** Class to be used to access a TrueType Font. */
class PDFTrueTypeFont extends PDFFont {
	/**
	 * Source of every metric, width and embedded stream; it is opened in the constructor and
	 * released by dispose or finalize.
	 */
	TtfReader reader;
	/**
	 * Keys used by buildFontDescriptor; being static, one set of names serves every instance.
	 */
	private static final PDFName fontBBoxKey = new PDFName("FontBBox");
	private static final PDFName flagsKey = new PDFName("Flags");
	private static final PDFName ascentKey = new PDFName("Ascent");
	private static final PDFName descentKey = new PDFName("Descent");
	private static final PDFName capHeightKey = new PDFName("CapHeight");
	private static final PDFName avgWidthKey = new PDFName("AvgWidth");
	private static final PDFName maxWidthKey = new PDFName("MaxWidth");
	private static final PDFName stemHKey = new PDFName("StemH");
	private static final PDFName stemVKey = new PDFName("StemV");
	private static final PDFName italicAngleKey = new PDFName("ItalicAngle");

	private static final String boldSuffix = "Bold";
	private static final String italicSuffix = "Italic";
	private static final String commaSeparator = ",";
	
	PDFTrueTypeFont(String fontfilename, int style, int size, byte embedOption, boolean override)
			throws IOException, PDFException {
		super(null, style, size, embedOption, override);
		
		reader = TtfReader.fileReader(fontfilename, 0L);
		reader.setFontEmbedOverrideRestriction(override);
		
		// A restricted font is embedded only when override is true; otherwise embedType 0 makes
		// createStream return null, so getData writes no font program.
		if(reader.isFontEmbedRestricted()&& !override){
			this.embedType = 0;
		}
		
		type = 2;
		// The requested style is ignored here; only the style read from the font file is used.
		this.style = reader.getFontStyle();
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		// Must run after the metric fields are set, since the descriptor is built from their
		// current values.
		buildFontDescriptor();
		// Only embed type 2 resets the prefix; resetSubsetPrefix leaves subsetPrefix non-null, so
		// getBaseFontName will prepend it.
		if (embedType == 2)
			resetSubsetPrefix();

	}

	PDFTrueTypeFont(String fontfilename, int style, int size, int mode, byte embedOption, boolean override)
			throws IOException, PDFException {
		super(null, style, size, mode, embedOption, override);

		reader = TtfReader.fileReader(fontfilename, 0L);
		reader.setFontEmbedOverrideRestriction(override);

		if(reader.isFontEmbedRestricted()&& !override){
			this.embedType = 0;
		}

		type = 2;
		// File style bits are kept and the requested style is merged in with the bits of mask 6
		// cleared, so only the file decides those two bits; e.g. file style 2 with requested 0x14
		// gives 2 | 0x10 = 0x12.
		this.style = reader.getFontStyle() | (style & ~6);
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
		if (embedType == 2)
			resetSubsetPrefix();
	}

	/**
	 * Same as the mode constructor, but the reader starts at fileoffset within the file rather
	 * than at 0.
	 */
	PDFTrueTypeFont(String fontfilename, int style, int size, int mode, byte embedOption,
			long fileoffset, boolean override) throws IOException, PDFException {
		super(null, style, size, mode, embedOption, override);
		reader = TtfReader.fileReader(fontfilename, fileoffset);
		reader.setFontEmbedOverrideRestriction(override);

		if (reader.isFontEmbedRestricted() && !override) {
			this.embedType = 0;
		}

		type = 2;
		this.style = reader.getFontStyle() | (style & ~6);
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
		if (embedType == 2)
			resetSubsetPrefix();
	}

	/**
	 * Constructors without an embed option neither apply the embedding restriction nor reset the
	 * subset prefix.
	 */
	PDFTrueTypeFont(String fontfilename, int style, int size)
			throws IOException, PDFException {
		super(null, style, size);
		reader = TtfReader.fileReader(fontfilename, 0L);
		type = 2;
		this.style = reader.getFontStyle();
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
	}

	PDFTrueTypeFont(String fontfilename, int style, int size, int mode)
			throws IOException, PDFException {
		super(null, style, size, mode);
		reader = TtfReader.fileReader(fontfilename, 0L);
		type = 2;
		this.style = reader.getFontStyle() | (style & ~6);
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
	}

	PDFTrueTypeFont(String fontfilename, int style, int size, int mode, long fileoffset)
			throws IOException, PDFException {
		super(null, style, size, mode);
		reader = TtfReader.fileReader(fontfilename, fileoffset);
		type = 2;
		this.style = reader.getFontStyle() | (style & ~6);
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
	}

	PDFTrueTypeFont(String fontfilename, int style, int size, long fileoffset)
			throws IOException, PDFException {
		super(null, style, size);
		reader = TtfReader.fileReader(fontfilename, fileoffset);
		type = 2;
		this.style = reader.getFontStyle();
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
	}

	/**
	 * Constructs a TrueType font object from the TTF file at
	 * <code>fontfilename</code>, with requested <code>style</code>,
	 * <code>size</code> and <code>embedOption</code>.
	 * 
	 * @param fontfilename
	 *            the name of the font files to be used.
	 * @param style
	 *            the requested style of the font.
	 * @param embedOption
	 *            the requested embedding option.
	 * @throws PDFException
	 *             In case the TTF font file is not supported.
	 * @throws IOException
	 *             In case TTF file access fails.
	 */
	PDFTrueTypeFont(String fontfilename, int style, int size, byte embedOption,
			long fileoffset, boolean override) throws IOException, PDFException {
		super(null, style, size, embedOption);
		reader = TtfReader.fileReader(fontfilename, fileoffset);
		reader.setFontEmbedOverrideRestriction(override);

		if (reader.isFontEmbedRestricted() && !override) {
			this.embedType = 0;
		}

		type = 2;
		// As in the first constructor, only the file's style is used and the requested style is
		// discarded.
		this.style = reader.getFontStyle();
		name = reader.getFontBaseName();

		ascent = reader.getFontAscent();
		avgWidth = reader.getFontAvgWidth();
		capHeight = reader.getFontCapHeight();
		descent = reader.getFontDescent();
		flags = reader.getFontFlags();
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = (int)reader.getFontItalicAngle();
		maxWidth = reader.getFontMaxwidth();
		buildFontDescriptor();
		if (embedType == 2)
			resetSubsetPrefix();

	}

	/**
	 * Releases the reader when the garbage collector finalizes the font.
	 */
	@Override
	protected void finalize() throws Throwable {
		reader.dispose();
	}

	@Override
	public int getFirstChar() {
		return firstChar;
	}

	@Override
	public int getLastChar() {
		return lastChar;
	}

	/**
	 * Appends a suffix chosen by the exact style value, so any other value, including combinations
	 * with extra bits, gets no suffix; subsetPrefix is prepended whenever it is non-null.
	 */
	public String getBaseFontName()
	{
		String fontname = name;

		switch(style){
			case 2:
				fontname = fontname + LayoutEngine.decodeString("");//$NON-NLS-1$
				break;
			case 4:
				fontname = fontname + PageAlignment.decodeString("");//$NON-NLS-1$
				break;
			case 6:
				fontname = fontname + PageAlignment.decodeString("");//$NON-NLS-1$
				break;
		}
		if(subsetPrefix != null)
			fontname = subsetPrefix + fontname;
		return fontname;
	}

	@Override	
	public int getWidth(char character) {
		// Whitespace that is not a Unicode space character, such as tab or newline, has zero
		// width; spaces and all other characters use the glyph width from the cmap.
		if (!Character.isSpaceChar(character) && Character.isWhitespace(character))
			return 0;
		return reader.getGlyphWidthFromCMAP(character);
	}

	public double getWidth(char c, MeasurementUnit unit) {
		// Glyph widths are in thousandths of the font size, so width 500 at size 12 gives 0.5 * 12
		// = 6 points before conversion to unit.
		return CoreUtils.convertFromPoints(unit, (getWidth(c) * .001f) * size);
	}

	/**
	 * Sums the converted per-character widths; an empty string gives 0.
	 */
	public double getWidth(String s, MeasurementUnit unit) {
		double width = 0;
		int l = s.length();
		for (int i = 0; i < l; ++i)
			width += getWidth(s.charAt(i), unit);

		return width;
	}

	/**
	 * The sum stays in the thousandth units and is not scaled by size.
	 */
	public int getWidth(String s) {
		int width = 0;
		int l = s.length();
		for (int i = 0; i < l; ++i)
			width += getWidth(s.charAt(i));

		return width;
	}

	/**
	 * A reader height of 0 falls back to the point size; otherwise the height is taken as a
	 * multiple of size, e.g. 1.2 at size 10 gives 12 points, which are then converted to pixels.
	 */
	public double getHeight() {
		double height = reader.getFontHeight();
	
		if (height == 0)
			height = size;
		else
			height = height * size;

		return CoreUtils.convertFromPoints(MeasurementUnit.PIXELS, height);
	}

	public int getUnitsPerEm() {
		return reader.getUnitsPerEm();
	}

	/**
	 * Narrows the Widths range to the lowest and highest code marked in charCodesUsed. If codes 65
	 * to 90 are used, the range is 65..90. With no code used, firstChar runs to 256 and is clamped
	 * to 255. A single used code also gives firstChar == lastChar. Both of these cases widen the
	 * range to 0..255.
	 */
	public void setWidths() {
		firstChar = 0;
		while (firstChar < 256 && charCodesUsed[firstChar] == 0)
			firstChar++;
		lastChar = 255;
		while (lastChar >= firstChar && charCodesUsed[lastChar] == 0)
			lastChar--;
		if (firstChar > 255) {
			firstChar = 255;
			lastChar = 255;
		}
		if(firstChar==lastChar){
			firstChar=0;
			lastChar=255;
		}
		// widths must cover exactly firstChar..lastChar, because getData writes it beside
		// FirstChar and LastChar.
		widths = reader.getFontWidths(firstChar, lastChar);
	}

	/**
	 * getData puts FontName into the returned dictionary, so this returns a clone of the
	 * descriptor built at construction.
	 */
	public PDFDict getFontDescriptor() {
		return (PDFDict) fontDescriptor.clone();
	}

	public int[] getWidths() {
		return widths;
	}

	/**
	 * Called only when a constructor sees embed type 2.
	 */
	private void resetSubsetPrefix()
	{
		subsetPrefix = "";
	}

    /**
     * Keeps 0x10 and 0x20 mutually exclusive: a new one clears the other from style, and the bits
     * of mask 6 in s are ignored. Example: style 0x22 with s 0x10 first drops 0x20, giving 0x02,
     * then ORs in 0x10 to give 0x12.
     */
    public synchronized void setStyle(int s) {
    	if ((style & 0x20) == 0x20 && (s & 0x10) == 0x10)
            style = style & ~0x20;
    	if ((style & 0x10) == 0x10 && (s & 0x20) == 0x20)
            style = style & ~0x10;
        style = style | (s & ~6);
    }

	@Override
	public int getUnderlineThickness() {
		return reader.getFontUnderlineThickness();
	}

	@Override
	public int getUnderlinePosition() {
		return reader.getFontUnderlinePosition();
	}
	
	/**
	 * Returns the superclass clone cast to this type; no field is handled here.
	 */
	public Object clone()
	{
		PDFTrueTypeFont f = (PDFTrueTypeFont)super.clone();
		return f;
	}

	/**
	 * Besides releasing the reader, deletes the temporary file the font was loaded from, but only
	 * when loadedThroughTmpFile is set and the file reference is non-null.
	 */
	public void dispose() throws IOException {
		reader.dispose();
		if (loadedThroughTmpFile) {
			if (loadedTmpFile != null)
				loadedTmpFile.delete();
		}
	}

	/**
	 * setWidths must come first, because FirstChar, LastChar, Widths and the embedded stream all
	 * depend on the range it computes.
	 */
	public void getData(HashMap pdfdict) throws IOException, PDFException {
		setWidths();
		PDFDict f = getFontDescriptor();
		java.util.Map map = f.getMap();
		PDFName name = new PDFName("FontName");
		PDFName baseFontName = new PDFName(getBaseFontName());
		map.put(name, baseFontName);

		pdfdict.put(new PDFName("Subtype"), new PDFName("TrueType"));
		pdfdict.put(new PDFName("BaseFont"), new PDFName(getBaseFontName()));
		pdfdict.put(new PDFName("FirstChar"), new PDFInteger(getFirstChar()));
		pdfdict.put(new PDFName("LastChar"), new PDFInteger(getLastChar()));
		// Character codes are declared as WinAnsiEncoding, matching the single-byte 0..255 range
		// of charCodesUsed.
		pdfdict
				.put(new PDFName("Encoding"), new PDFName("WinAnsiEncoding"));
		pdfdict.put(new PDFName("FontDescriptor"), f);
		pdfdict.put(new PDFName("Widths"), new PDFArray(getWidths()));

		// The stream entry is added only when embedding is on; embed type 0 yields null and the
		// key is left out.
		PDFStream pdfStream = createStream(getEmbedType());
		if(pdfStream != null){
			pdfdict.put(new PDFName("Rubicon_Embedded"), pdfStream);
		}
	}

	/**
	 * Passes the used codes and the current range to the reader; callers must run setWidths first
	 * so firstChar and lastChar are current.
	 */
	public PDFStream createStream(byte embedType)
			throws IOException, PDFException {
		PDFStream stream = null;
		if (embedType != 0) {
			stream = reader.createStream(embedType, charCodesUsed, firstChar, lastChar);
		}
		return stream;
	}

	/**
	 * StemH and StemV are fixed at 0x4e (78) for every font rather than read from the file; the
	 * other entries come from the metric fields set by the constructor.
	 */
	private void buildFontDescriptor() {
		HashMap map = new HashMap();
		map.put(new PDFName("Type"), new PDFName("FontDescriptor"));
		map.put(flagsKey, new PDFInteger(flags));
		map.put(fontBBoxKey, fontBBox);
		map.put(ascentKey, new PDFInteger(ascent));
		map.put(descentKey, new PDFInteger(descent));
		map.put(capHeightKey, new PDFInteger(capHeight));
		map.put(avgWidthKey, new PDFInteger(avgWidth));
		map.put(maxWidthKey, new PDFInteger(maxWidth));
		map.put(stemHKey, new PDFInteger(0x4e));
		map.put(stemVKey, new PDFInteger(0x4e));
		map.put(italicAngleKey, new PDFInteger(Math.round(italicangle)));
		fontDescriptor = new PDFDict(map);
	}

}
