/*
 * Holds the font attributes of a PDF text run (type, names, size, style bits, ascent, descent,
 * flags and embedding booleans) in package-private fields that the full constructor fills, and
 * exposes them through getters. PDFTextState.setFontSize also writes the size field directly, and
 * getFontSize reports that value's magnitude. toString builds a summary whose labels depend on
 * whether a font name is present. decode is a standalone static helper that undoes a
 * character-wise XOR.
 */
package com.brinemex.documents.pdf;

public class PDFTextFontInfo {
	
	/**
	 * May be negative when written through PDFTextState.setFontSize; read it via getFontSize to
	 * get the magnitude.
	 */
	float fontSize;
	
	String fontName;
	
	String baseFont;
	
	/**
	 * Bit field that toString reads by testing bit value 1 and bit value 2 independently.
	 */
	int fontStyle; 
	
	double ascent, descent;
	
	/**
	 * Expected to hold one of the FONT_TYPE_ constants below; any other value falls to the default
	 * label in toString.
	 */
	int fontType;
	
	public static final int FONT_TYPE_UNKNOWN = 0;
	public static final int FONT_TYPE_TYPE1 = 1;
	public static final int FONT_TYPE_TRUETYPE = 2;
	public static final int FONT_TYPE_TYPE3 = 3;
	public static final int FONT_TYPE_TYPE0 = 4;
	public static final int FONT_TYPE_MULTIPLEMASTER_TYPE1 = 5;
	
	public static final int ENCODING_WINANSIENCODING =1;
	public static final int ENCODING_MACROMANENCODING = 2;
	public static final int ENCODING_STANDARDENCODING = 3;
	public static final int ENCODING_IDENTITY_H = 4;
	public static final int ENCODING_IDENTITY_V = 5;
	public static final int ENCODING_CUSTOM_ENCODING = 6;
	public static final int ENCODING_BUILT_IN = 7;
	
	//Font Flags
	int flags;
	//Is embedded
	boolean embedded;
	
	//boolean to indicate if its a subset
	boolean subset;
	
	//symbolic
	boolean symbolic;
	
	/**
	 * Leaves every field at its Java default: null names, zero size and style, FONT_TYPE_UNKNOWN
	 * as the type, and false booleans.
	 */
	PDFTextFontInfo () {
		
	}
	
	PDFTextFontInfo (int fontType, String fontName, String baseFontName, float fontSize, int fontStyle, double ascent, 
			double descent, int flags, boolean embedded, boolean subset, boolean symbolic) {
		this.fontName = fontName;
		this.baseFont = baseFontName;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.ascent = ascent;
		this.descent = descent;
		this.fontType = fontType; 
		this.flags = flags;
		this.embedded = embedded;
		this.subset = subset;
		this.symbolic = symbolic;
	}
	
	public String getFontName () {
		
		return fontName;
	}
	
	public int getFontStyle () {
		return fontStyle;
	}
	
	public double getAscent() {
		
		return ascent;
	}
	
	public double getDescent() {
		
		return descent;
	}
	
	/**
	 * Returns the magnitude, so a stored size of -12 reports 12; toString still prints the signed
	 * field.
	 */
	public float getFontSize () {
		return Math.abs(fontSize);
	}
	
	@Override
	public String toString () {
		String toBeReturned = "";
		StringBuffer strBuf = new StringBuffer ();
		strBuf.append(com.brinemex.documents.pdf.FillTextSettings.decodeString(""));
		strBuf.append(this.fontName);
		strBuf.append(com.brinemex.documents.DocumentEvent.decodeString(""));
		//Font Type
		if (fontName != null) {
		// Reached only when a font name exists; otherwise the else branch appends the raw fontType
		// integer, so a nameless font of FONT_TYPE_TRUETYPE shows as 2.
		switch (fontType) {
		case FONT_TYPE_TYPE1: strBuf.append(""); break;
		case FONT_TYPE_TRUETYPE: strBuf.append(""); break;
		case FONT_TYPE_TYPE3: strBuf.append(com.brinemex.documents.pdf.FillTextSettings.decodeString("")); break;
		case FONT_TYPE_TYPE0: strBuf.append(""); break;
		case FONT_TYPE_MULTIPLEMASTER_TYPE1: strBuf.append(com.brinemex.documents.DocumentEvent.decodeString("")); break;
		default: strBuf.append(com.brinemex.documents.pdf.FillTextSettings.decodeString(""));
		}} else {
			strBuf.append(this.fontType);
		}
		strBuf.append(com.brinemex.documents.DocumentEvent.decodeString("") + this.fontSize);
		strBuf.append(com.brinemex.documents.pdf.FillTextSettings.decodeString(""));
		//Font Style
		if (fontName != null) {
			String style = "";
			// Both bits are tested first, so a style of 3 takes this branch; 1 and 2 take the next
			// two branches, and 0 or any value lacking both bits, such as 4, takes the last.
			if (((this.fontStyle & 1) == 1) &&  
					((this.fontStyle & 2) == 2)) {
					style = 
						com.brinemex.documents.DocumentEvent.decodeString("");
				} else if ((this.fontStyle & 1) == 1) {
					style = 
						"";
				} else if ((this.fontStyle & 2) == 2) {
					style = 
						"";
				} else {
					style = 
							com.brinemex.documents.pdf.FillTextSettings.decodeString("");
				}
			strBuf.append(style);
		} else {
			// Without a font name the raw bit field is printed instead, for example 3.
			strBuf.append(this.fontStyle);
		}
		strBuf.append(com.brinemex.documents.DocumentEvent.decodeString("") + this.ascent);
		strBuf.append(com.brinemex.documents.pdf.FillTextSettings.decodeString("") + this.descent);
		toBeReturned = strBuf.toString();
		return toBeReturned;
	}
	
	public int getFontType() {
		
		return this.fontType;
	}
	
	/**
	 * Walks the input from its last character to its first and XORs every character with the same
	 * constant l. The output keeps the input's length, and decoding the result again restores the
	 * input.
	 */
	public static String decode(String enc)
    {
        int len = enc.length();
        char[] res = new char[len];
        int k = (5 << 4) ^ (2 << 1);
        int l = (5 << 4) ^ (3 << 1);
        int i;
            for(i = len - 1; i >= 0; i--)
            {
            	// Two characters are handled per pass; the break skips the second write when an
            	// odd length has driven the index to -1.
            	res[i] = (char)(enc.charAt(i) ^ l); --i;
            	if(i < 0) break;
                res[i] = (char)(enc.charAt(i) ^ l);
            }
            return new String(res);
    }
}
