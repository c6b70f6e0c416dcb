package com.brinemex.documents.pdf.fonts;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFRect;
import com.brinemex.documents.pdf.PDFStream;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * A font text is written with into a PDF page. The base class stands for the
 * standard fonts every reader has (Helvetica, Times, Courier, Symbol,
 * ZapfDingbats), which are not embedded; the subclasses load a font file.
 * <p>
 * Style bits: 2 bold, 4 italic, 8 underline, 0x10 stroked, 0x20 filled and
 * stroked. Widths are in 1/1000 of the font size.
 */
public class PDFFont implements Cloneable {

	public static final PDFName FONT_DESCRIPTOR = new PDFName("FontDescriptor");

	/** font kinds (getType()): standard font, Type 1, TrueType, Type 0 */
	static final int TYPE_STANDARD = 0;

	protected String name;
	protected int style;
	protected int size;
	protected int type;
	protected int encoding;
	protected byte embedType;
	protected boolean fontEmbedOverrideRestriction;

	protected int ascent;
	protected int descent;
	protected int capHeight;
	protected int avgWidth;
	protected int maxWidth;
	protected int flags;
	protected int italicangle;
	protected PDFArray fontBBox;
	protected PDFDict fontDescriptor;

	protected int firstChar = 0;
	protected int lastChar = 255;
	protected int[] widths;
	protected int[] charCodesUsed = new int[256];
	protected String subsetPrefix;

	protected File loadedTmpFile;
	protected boolean loadedThroughTmpFile;

	protected Color color = Color.black;
	protected Color strokeColor = Color.black;
	protected double strokeWidth = 1.0;

	private static final FontRenderContext metricsContext = new FontRenderContext(null, false, true);
	private static final HashMap standardWidths = new HashMap();

	/** awt font that gives the metrics of a standard font */
	private transient java.awt.Font metricsFont;

	protected PDFFont(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	protected PDFFont(String name, int style, int size, byte embedType) {
		this(name, style, size);
		this.embedType = embedType;
	}

	protected PDFFont(String name, int style, int size, byte embedType, boolean override) {
		this(name, style, size, embedType);
		this.fontEmbedOverrideRestriction = override;
	}

	protected PDFFont(String name, int style, int size, int encoding) {
		this(name, style, size);
		this.encoding = encoding;
	}

	protected PDFFont(String name, int style, int size, int encoding, byte embedType, boolean override) {
		this(name, style, size, embedType, override);
		this.encoding = encoding;
	}

	/**
	 * Creates one of the standard fonts; a name that is no standard font
	 * is matched to the nearest one (Arial to Helvetica and so on).
	 */
	public static PDFFont create(String name, int size, int style) {
		PDFFont font = new PDFFont(standardName(name), style, size);
		font.initStandardMetrics();
		return font;
	}

	/**
	 * Creates a font from a font file (TrueType, TrueType collection or
	 * Type 1 PFB); a name without a file gives a standard font. The font is
	 * not embedded.
	 */
	public static PDFFont create(String fontFile, int style, int size, int encoding)
			throws IOException, PDFException {
		return create(fontFile, style, size, encoding, (byte) 0, false);
	}

	/**
	 * Creates a font from a font file, embedded in full (1) or as a subset
	 * (2). Encoding 1 writes 2-byte glyph codes (Type 0 font), which makes
	 * all characters of the font available. With override a font whose
	 * licence restricts embedding is embedded all the same.
	 */
	public static PDFFont create(String fontFile, int style, int size, int encoding, byte embedType,
			boolean override) throws IOException, PDFException {
		File file = fontFile == null ? null : new File(fontFile);
		if (file == null || !file.isFile())
			return create(fontFile, size, style);
		PDFFont font;
		try {
			if (fontFile.toLowerCase().endsWith(".pfb")) {
				font = new PDFType1PFBFont(fontFile, style, size, embedType, override);
			} else if (encoding == 1) {
				font = new CidType2Font(fontFile, size, style, embedType, override);
			} else {
				font = new PDFTrueTypeFont(fontFile, style, size, embedType, override);
			}
		} catch (com.brinemex.xtremefontengine.XFEException e) {
			throw new PDFException(e.getMessage(), e);
		}
		font.encoding = encoding;
		font.size = size;
		return font;
	}

	/** Creates a font from a font file; size comes before style here. */
	public static PDFFont create(String fontFile, int size, int style, byte embedType, boolean override)
			throws IOException, PDFException {
		return create(fontFile, style, size, 1, embedType, override);
	}

	/**
	 * Makes the font smaller until text fits into the width of rect (points).
	 */
	public static void adjustFontSize(PDFFont font, PDFRect rect, String text) {
		while (font.getSize() > 1 && font.getWidth(text, MeasurementUnit.POINTS) > rect.width())
			font.setSize(font.getSize() - 1);
	}

	private static String standardName(String name) {
		String n = name == null ? "" : name.toLowerCase();
		if (n.indexOf("courier") >= 0 || n.indexOf("mono") >= 0)
			return "Courier";
		if (n.indexOf("times") >= 0 || n.equals("serif") || n.indexOf("roman") >= 0)
			return "Times";
		if (n.indexOf("symbol") >= 0)
			return "Symbol";
		if (n.indexOf("zapf") >= 0 || n.indexOf("dingbat") >= 0)
			return "ZapfDingbats";
		return "Helvetica";
	}

	private void initStandardMetrics() {
		String family = "SansSerif";
		if (name.equals("Courier"))
			family = "Monospaced";
		else if (name.equals("Times"))
			family = "Serif";
		int awtStyle = ((style & 2) != 0 ? java.awt.Font.BOLD : 0) | ((style & 4) != 0 ? java.awt.Font.ITALIC : 0);
		metricsFont = new java.awt.Font(family, awtStyle, 1000);
		LineMetrics lm = metricsFont.getLineMetrics("Hg", metricsContext);
		ascent = Math.round(lm.getAscent());
		descent = -Math.round(lm.getDescent());
		capHeight = ascent;
		type = TYPE_STANDARD;
	}

	private int[] standardWidths() {
		String key = getBaseFontName();
		synchronized (standardWidths) {
			int[] w = (int[]) standardWidths.get(key);
			if (w == null) {
				if (metricsFont == null)
					initStandardMetrics();
				w = new int[256];
				for (int c = 0; c < 256; c++) {
					char ch = toUnicode(c);
					w[c] = Math.round((float) metricsFont.getStringBounds(String.valueOf(ch), metricsContext)
							.getWidth());
				}
				standardWidths.put(key, w);
			}
			return w;
		}
	}

	/** character of a WinAnsi code */
	private static char toUnicode(int code) {
		try {
			return new String(new byte[] { (byte) code }, "Cp1252").charAt(0);
		} catch (UnsupportedEncodingException e) {
			return (char) code;
		}
	}

	/** WinAnsi code of a character, '?' when it has none */
	private static int toCode(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("Cp1252");
			return b.length == 1 ? b[0] & 0xFF : '?';
		} catch (UnsupportedEncodingException e) {
			return c & 0xFF;
		}
	}

	public String getName() {
		return name;
	}

	public String getBaseFontName() {
		if (type != TYPE_STANDARD)
			return name;
		if (name.equals("Symbol") || name.equals("ZapfDingbats"))
			return name;
		boolean bold = (style & 2) != 0, italic = (style & 4) != 0;
		if (name.equals("Times")) {
			if (bold && italic)
				return "Times-BoldItalic";
			if (bold)
				return "Times-Bold";
			if (italic)
				return "Times-Italic";
			return "Times-Roman";
		}
		if (bold && italic)
			return name + "-BoldOblique";
		if (bold)
			return name + "-Bold";
		if (italic)
			return name + "-Oblique";
		return name;
	}

	public PDFName getPDFName() {
		return new PDFName(getBaseFontName());
	}

	public int getSize() {
		return size;
	}

	public synchronized void setSize(int size) {
		this.size = size;
	}

	public int getStyle() {
		return style;
	}

	public synchronized void setStyle(int style) {
		this.style = style;
		if (type == TYPE_STANDARD)
			metricsFont = null;
	}

	public int getType() {
		return type;
	}

	public int getEncoding() {
		return encoding;
	}

	public byte getEmbedType() {
		return embedType;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public double getStrokeWidth() {
		return strokeWidth;
	}

	public int getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(int firstChar) {
		this.firstChar = firstChar;
	}

	public int getLastChar() {
		return lastChar;
	}

	public void setLastChar(int lastChar) {
		this.lastChar = lastChar;
	}

	public int getDescent() {
		return descent;
	}

	public int getUnitsPerEm() {
		return 1000;
	}

	public int getUnderlineThickness() {
		return 50;
	}

	public int getUnderlinePosition() {
		return 100;
	}

	/** height of a line in pixels */
	public double getHeight() {
		double height = (ascent - descent) * 0.001 * size;
		return CoreUtils.convertFromPoints(MeasurementUnit.PIXELS, height == 0 ? size : height);
	}

	/** width of a character in 1/1000 of the font size */
	public int getWidth(char c) {
		if (!Character.isSpaceChar(c) && Character.isWhitespace(c))
			return 0;
		return standardWidths()[toCode(c)];
	}

	public int getWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++)
			width += getWidth(s.charAt(i));
		return width;
	}

	public double getWidth(char c, MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, getWidth(c) * 0.001 * size);
	}

	public double getWidth(String s, MeasurementUnit unit) {
		double width = 0;
		for (int i = 0; i < s.length(); i++)
			width += getWidth(s.charAt(i), unit);
		return width;
	}

	/**
	 * Width of a string; with trimTrailingSpaces the spaces at its end are
	 * not measured.
	 */
	public double getWidth(String s, MeasurementUnit unit, boolean trimTrailingSpaces) {
		if (trimTrailingSpaces) {
			int end = s.length();
			while (end > 0 && s.charAt(end - 1) == ' ')
				end--;
			s = s.substring(0, end);
		}
		return getWidth(s, unit);
	}

	public int[] getWidths() {
		return widths;
	}

	/** sets firstChar, lastChar and widths to the characters used */
	public void setWidths() {
		int first = 0;
		while (first < 256 && charCodesUsed[first] == 0)
			first++;
		int last = 255;
		while (last >= first && charCodesUsed[last] == 0)
			last--;
		if (first > last) {
			first = 32;
			last = 32;
		}
		firstChar = first;
		lastChar = last;
		int[] all = standardWidths();
		widths = new int[last - first + 1];
		System.arraycopy(all, first, widths, 0, widths.length);
	}

	/**
	 * Notes the characters of text as used (for the widths and the subset
	 * embedded) and returns the bytes text is written with.
	 */
	public synchronized byte[] updateGlyphList(String text) throws IOException, PDFException {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			int code = toCode(text.charAt(i));
			charCodesUsed[code] = 1;
			bytes[i] = (byte) code;
		}
		return bytes;
	}

	/** notes the characters firstChar to lastChar as used */
	public synchronized void updateGlyphList() {
		for (int c = Math.max(0, firstChar); c <= lastChar && c < 256; c++)
			charCodesUsed[c] = 1;
	}

	/** characters of a font read back from a document, for a font with 2-byte codes */
	public synchronized void updateGlyphList(PDFStream toUnicodeStream, PDFDict descendantFontDict) {
	}

	public PDFStream createStream(byte embedType) throws IOException, PDFException {
		return null;
	}

	/** puts the entries of the font dictionary into dict */
	public void getData(HashMap dict) throws IOException, PDFException {
		setWidths();
		dict.put(new PDFName("Subtype"), new PDFName("Type1"));
		dict.put(new PDFName("BaseFont"), new PDFName(getBaseFontName()));
		if (!name.equals("Symbol") && !name.equals("ZapfDingbats"))
			dict.put(new PDFName("Encoding"), new PDFName("WinAnsiEncoding"));
	}

	public void dispose() throws IOException {
	}

	public Object clone() {
		try {
			PDFFont font = (PDFFont) super.clone();
			font.charCodesUsed = (int[]) charCodesUsed.clone();
			return font;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
