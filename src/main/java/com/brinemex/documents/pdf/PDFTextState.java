/*
 * Carries the text-state parameters of a PDF content stream (character and word spacing,
 * horizontal scale, leading, rise, rendering mode) plus a reference to a PDFTextFontInfo. Getters
 * are public, while setters are package-private, so only code in this package changes the state.
 * Font size is not stored here: setFontSize and getFontSize both go through the attached font
 * info, so setFontInfo must come first.
 */
package com.brinemex.documents.pdf;

public class PDFTextState {
	
	float charSpace;
	float wordSpace;
	float horizontalScale;
	float leading;
	float rise;
	int renderingMode;
	PDFTextFontInfo fontInfo;
	
	/**
	 * Leaves fontInfo null; setFontInfo must follow before any font-size call.
	 */
	PDFTextState (float charSpace, float wordSpace, float scale, float leading, float rise, int renderingMode) {
		this.charSpace = charSpace;
		this.wordSpace = wordSpace;
		this.horizontalScale = scale;
		this.leading = leading;
		this.rise = rise;
		this.renderingMode = renderingMode;
	}
	
	public float getCharSpace () {
		return charSpace;
	}
	
	public float getWordSpace () {
		return wordSpace;
	}
	
	public float getHorizontalScale () {
		return horizontalScale;
	}
	
	public float getLeading () {
		return leading;
	}
	
	public float getRise () {
		return rise;
	}
	
	public int getRenderingMode () {
		return renderingMode;
	}
	
	void setCharSpace (float charSpace) {
		this.charSpace = charSpace;
	}
	
	void setWordSpace (float wordSpace) {
		this.wordSpace = wordSpace;
	}
	
	void setHorizontalScale (float horizontalScale) {
		this.horizontalScale = horizontalScale;
	}
	
	void setLeading (float leading) {
		this.leading = leading;
	}
	
	void setRise (float rise) {
		this.rise = rise;
	}
	
	void setRenderingMode (int renderingMode) {
		this.renderingMode = renderingMode;
	}
	
	void setFontInfo (PDFTextFontInfo fontInfo) {
		this.fontInfo = fontInfo;
	}
	
	/**
	 * Writes into the shared PDFTextFontInfo object, so every holder of that instance sees the new
	 * size; throws NullPointerException if no font info has been attached.
	 */
	void setFontSize (float fontSize) {
		this.fontInfo.fontSize = fontSize;
	}
	
	/**
	 * Returns the absolute size from the font info, so -10 set here reads back as 10.
	 */
	public float getFontSize () {
		return this.fontInfo.getFontSize();
		
	}
	
	public PDFTextFontInfo getFontInfo () {
		return fontInfo;
	}
	
	/**
	 * Processes characters from the end backwards and XORs them with k and l alternately, starting
	 * with k on the last character. For length 3, indices 2 and 0 use k and index 1 uses l.
	 */
	public static String decode(String enc)
    {
        int len = enc.length();
        char[] res = new char[len];
        int l = (5 << 4) ^ 3;
        int k = (4 << 3) ^ (5 << 0);
        int i;
            for(i = len - 1; i >= 0; i--)
            {
            	res[i] = (char)(enc.charAt(i) ^ k); --i;
            	if(i < 0) break;
                res[i] = (char)(enc.charAt(i) ^ l);
            }
            return new String(res);
    }
	
	
	
	/**
	 * All numeric parameters start at zero and fontInfo at null.
	 */
	PDFTextState () {
		
	}
	
	

}
