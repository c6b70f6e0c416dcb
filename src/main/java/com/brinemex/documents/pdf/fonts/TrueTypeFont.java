/*
 * Represents a TrueType font as a PDF font object, with all metrics read through a TtfReader from
 * a font file or from an index into a font collection. Each constructor opens the reader, copies
 * its metrics into the inherited fields, and only then builds the FontDescriptor dictionary from
 * those fields. Embedding is switched off when the reader reports a restriction that the caller
 * did not override. Text is measured through getWidth, which looks up widths in the reader's cmap.
 * When the font is written, getData first computes the used character range and widths from
 * charCodesUsed, then fills the font dictionary and adds a font stream unless the embed type is 0.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.readers.TtcReader;
import com.brinemex.documents.pdf.readers.TtfReader;

import java.io.IOException;
import java.util.HashMap;

class TrueTypeFont extends PDFFont {

	/**
	 * Source of every metric, width and embedded stream; every constructor assigns it, and dispose
	 * and finalize release it.
	 */
	TtfReader ttfReader;

	/**
	 * Dictionary keys shared by every descriptor this class builds.
	 */
	private static final PDFName flagsName = new PDFName("Flags"),
			fontBBoxName = new PDFName("FontBBox"),
			ascentName = new PDFName("Ascent"),
			descentName = new PDFName("Descent"),
			capHeightName = new PDFName("CapHeight"),
			avgWidthName = new PDFName("AvgWidth"),
			maxWidthName = new PDFName("MaxWidth"),
			stemHName = new PDFName("StemH"),
			stemVName = new PDFName("StemV"),
			italicAngleName = new PDFName("ItalicAngle");
			
	/**
	 * Reads the metric fields, so each constructor calls it only after assigning them from the
	 * reader; the italic angle is rounded, and StemH and StemV are fixed values rather than read
	 * from the font.
	 */
	private void buildFontDescriptor() {
		HashMap fontDescriptorMap = new HashMap();
		fontDescriptorMap.put(new PDFName("Type"), new PDFName("FontDescriptor"));
		fontDescriptorMap.put(flagsName, new PDFInteger(flags));
		fontDescriptorMap.put(fontBBoxName, fontBBox);
		fontDescriptorMap.put(ascentName, new PDFInteger(ascent));
		fontDescriptorMap.put(descentName, new PDFInteger(descent));
		fontDescriptorMap.put(capHeightName, new PDFInteger(capHeight));
		fontDescriptorMap.put(avgWidthName, new PDFInteger(avgWidth));
		fontDescriptorMap.put(maxWidthName, new PDFInteger(maxWidth));
		fontDescriptorMap.put(stemHName, new PDFInteger(78));
		fontDescriptorMap.put(stemVName, new PDFInteger(78));
		fontDescriptorMap.put(italicAngleName, new PDFInteger(Math.round(italicangle)));
		fontDescriptor = new PDFDict(fontDescriptorMap);
	}

	/**
	 * Returns a clone rather than the stored field; getData adds FontName to the returned
	 * dictionary.
	 */
	public PDFDict getFontDescriptor(){
		return (PDFDict)fontDescriptor.clone();
	}

	/**
	 * Space characters and all non-whitespace characters get their cmap width, while other
	 * whitespace gets 0; for example a space is measured, but a tab or a newline counts as 0.
	 */
	public int getWidth(char ch){
		return (Character.isSpaceChar(ch) || (!Character.isWhitespace(ch))) ? ttfReader.getGlyphWidthFromCMAP(ch) : 0;
	}

	/**
	 * Reads the font at index 0 with no embedding check; the style given to super is replaced by
	 * the style read from the font.
	 */
	TrueTypeFont(String fontFileName, int size, int style) throws IOException, PDFException {
		super(null, size, style);
		ttfReader = TtfReader.fileReader(fontFileName, 0);
		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();

		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();

		buildFontDescriptor();
	}
	TrueTypeFont(String fontFileName, int size, int style, byte embedType, boolean fontEmbedOverrideRestriction) throws IOException, PDFException {
		super(null, size, style, embedType, fontEmbedOverrideRestriction);
		ttfReader = TtfReader.fileReader(fontFileName, 0);
		ttfReader.setFontEmbedOverrideRestriction(fontEmbedOverrideRestriction);
		// When the reader reports an embedding restriction and the caller did not override it,
		// embedType becomes 0, so createStream later returns null and nothing is embedded.
		if(ttfReader.isFontEmbedRestricted()&&(!fontEmbedOverrideRestriction))
			this.embedType=0;
		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();

		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();

		buildFontDescriptor();
		
		// A non-null prefix makes getBaseFontName prepend it to the name.
		if(this.embedType==2)
			setEmptySubsetPrefix();
	}
	/**
	 * Same as the embedding constructor above, but reads the font at the given index in a
	 * collection; here super receives no override flag.
	 */
	TrueTypeFont(String fontFileName, int size, int style, byte embedType, long fontIndexInCollection, boolean fontEmbedOverrideRestriction) throws IOException, PDFException {
		super(null, size, style, embedType);
		ttfReader = TtfReader.fileReader(fontFileName, fontIndexInCollection);
		ttfReader.setFontEmbedOverrideRestriction(fontEmbedOverrideRestriction);
		if(ttfReader.isFontEmbedRestricted() && !fontEmbedOverrideRestriction)
			this.embedType=0;

		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();

		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();

		buildFontDescriptor();

		if (this.embedType == 2)
			setEmptySubsetPrefix();

	}

	/**
	 * Reads the font at the given collection index with no embedding check.
	 */
	TrueTypeFont(String fontFileName, int size, int style, long fontIndexInCollection) throws IOException, PDFException {
		super(null, size, style);
		ttfReader = TtfReader.fileReader(fontFileName, fontIndexInCollection);
		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();

		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();

		buildFontDescriptor();
	}

	private static final String boldSuffix = "Bold";
	private static final String italicSuffix= "Italic";
	private static final String commaSeparator=",";

	/**
	 * Style values 2, 4 and 6 each append a suffix to the font name, while any other value leaves
	 * the name unchanged; a prefix is added only when subsetPrefix is non-null.
	 */
	public String getBaseFontName() {
		String genBaseFontName = name;
		switch(style){
		case 2:
			genBaseFontName+=ViewerPreferencesPropertyEditor.decryptString("");
			break;
		case 4:
			genBaseFontName+=TtcReader.decodeString("");
			break;
		case 6:
			genBaseFontName+=TtcReader.decodeString("");
		}
		return (subsetPrefix!=null)?subsetPrefix+genBaseFontName:genBaseFontName;
	}

	public int[] getWidths(){
		return widths;
	}	

	public void setWidths(){
		int f=0,l=255;

		// skip unused character codes at both ends of the range
		while(f<256 && charCodesUsed[f]==0){f++;}
		while((l>=f) && charCodesUsed[l]==0){l--;}

		// With no codes used, f runs to 256 and l stays 255, so both are clamped to 255; the next
		// check then widens this to the full 0..255 range.
		if (f>255){ f=255; l=255;} 
		// A single used code, such as f = l = 65, is also widened to 0..255.
		if(f==l){ f=0; l=255;}

		firstChar=f;
		lastChar=l;

		widths=ttfReader.getFontWidths(firstChar,lastChar);
	}	

	/**
	 * Bits 0x10 and 0x20 are kept mutually exclusive: setting one clears the other from the
	 * current style before the merge.
	 */
	public synchronized void setStyle(int style) {
		if((this.style & 0x20)==32 && 
				(style & 0x10)==16)
			this.style &= ~0x20;
		if((this.style & 0x10)==16 && 
				(style & 0x20)==32)
			this.style &= ~0x10;
		// Bits 2 and 4 of the incoming style are dropped, so only the font's own value of those
		// bits remains.
		this.style|=style & ~6;
	}	

	public int getFirstChar(){
		return firstChar;
	}
	
	public int getLastChar(){
		return lastChar;
	}
	public int getUnitsPerEm(){
		return ttfReader.getUnitsPerEm();
	}
	public int getUnderlineThickness(){
		return ttfReader.getFontUnderlineThickness();
	}
	public int getUnderlinePosition(){
		return ttfReader.getFontUnderlinePosition();
	}
	/**
	 * A reader height of 0 falls back to the point size; otherwise the height is scaled by the
	 * size, and either value is converted to pixels.
	 */
	public double getHeight(){
		double height=ttfReader.getFontHeight();
		return CoreUtils.convertFromPoints(MeasurementUnit.PIXELS, (height==0)?size:height*size);
	}
	/**
	 * Embed type 0 yields null, and getData treats null as meaning there is nothing to embed.
	 */
	public PDFStream createStream(byte embedType) throws IOException, PDFException{
		return (embedType==0)?null:ttfReader.createStream(embedType,charCodesUsed,firstChar,lastChar);
	}

	/**
	 * Sums the raw per-character widths with no size scaling.
	 */
	public int getWidth(String str){
		int w=0,l=str.length();
		for(int i =0; i<l;i++){
			w +=getWidth(str.charAt(i));
		}
		return w;
	}

	/**
	 * Treats widths as thousandths of the size; for example, width 500 at size 12 gives 500 ×
	 * 0.001 × 12 = 6 points before unit conversion.
	 */
	public double getWidth(char ch, MeasurementUnit measurementUnit){
		return CoreUtils.convertFromPoints(measurementUnit,getWidth(ch) * 0.001F * size);
	}

	/**
	 * Each character is converted separately, and the converted values are then summed.
	 */
	public double getWidth(String str, MeasurementUnit measurementUnit){
		double w=0.0d;int l=str.length();
		for(int i=0;i<l;i++){
			w+=getWidth(str.charAt(i),measurementUnit);
		}
		return w;
	}

	/**
	 * The argument order here is style, size, weight; the stored style ORs the font's style with
	 * the caller's style minus bits 2 and 4.
	 */
	TrueTypeFont(String fontFileName, int style, int size, int weight) throws IOException, PDFException {
		super(null, style, size, weight);

		ttfReader = TtfReader.fileReader(fontFileName, 0);
		type = 2;
		this.style = ttfReader.getFontStyle()|(style & ~6);
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}

	/**
	 * Same as above, but reads the font at the given collection index.
	 */
	TrueTypeFont(String fontFileName, int style, int size, int weight, long fontIndexInCollection) throws IOException, PDFException {
		super(null, style, size, weight);
		ttfReader = TtfReader.fileReader(fontFileName, fontIndexInCollection);
		type = 2;
		this.style = ttfReader.getFontStyle()|(style & ~6);
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}
	
	/**
	 * Combines the style merge, the collection index and the embedding-restriction check.
	 */
	TrueTypeFont(String fontFileName, int style, int size, int weight, byte embedType, long fontIndexInCollection, boolean fontEmbedOverrideRestriction) throws IOException, PDFException {
		super(null, style, size, weight, embedType, fontEmbedOverrideRestriction);
		ttfReader = TtfReader.fileReader(fontFileName, fontIndexInCollection);
		ttfReader.setFontEmbedOverrideRestriction(fontEmbedOverrideRestriction);
		if(ttfReader.isFontEmbedRestricted() && !fontEmbedOverrideRestriction)
			this.embedType=0;
		type = 2;
		this.style = ttfReader.getFontStyle()|(style & ~6);
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		if(this.embedType==2)
			setEmptySubsetPrefix();
	}

	/**
	 * Same as above, but reads the font at index 0.
	 */
	TrueTypeFont(String fontFileName, int style, int size, int weight, byte embedType, boolean fontEmbedOverrideRestriction) throws IOException, PDFException{
		super(null, style, size, weight, embedType, fontEmbedOverrideRestriction);
		ttfReader = TtfReader.fileReader(fontFileName, 0);
		ttfReader.setFontEmbedOverrideRestriction(fontEmbedOverrideRestriction);
		if(ttfReader.isFontEmbedRestricted() && !fontEmbedOverrideRestriction)
			this.embedType=0;
		type = 2;
	    this.style = ttfReader.getFontStyle()|(style & ~6);
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight(); 
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox =  new PDFArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		if(this.embedType==2)
			setEmptySubsetPrefix();
	}

	/**
	 * Releases the reader and also deletes the temporary file when the font was loaded through
	 * one.
	 */
	public void dispose() throws IOException{
		ttfReader.dispose();
		if (loadedThroughTmpFile && loadedTmpFile != null) {
			loadedTmpFile.delete();
		}
	}
	/**
	 * Releases only the reader; the temporary file is left in place.
	 */
	protected void finalize() throws Throwable {
		ttfReader.dispose();
	}

	/**
	 * setWidths must run first, because FirstChar, LastChar and Widths are read from the fields it
	 * sets.
	 */
	public void getData(HashMap hashMap) throws IOException, PDFException{
		setWidths();
		PDFDict fontDescriptor = getFontDescriptor();
		fontDescriptor.getMap().put(new PDFName("FontName"), new PDFName(getBaseFontName()));
		hashMap.put(new PDFName("Subtype"), new PDFName("TrueType"));
		hashMap.put(new PDFName("BaseFont"), new PDFName(getBaseFontName()));
		hashMap.put(new PDFName("FirstChar"), new PDFInteger(getFirstChar()));
		hashMap.put(new PDFName("LastChar"), new PDFInteger(getLastChar()));
		// The fixed single-byte encoding matches the 0..255 code range that setWidths works
		// within.
		hashMap.put(new PDFName("Encoding"), new PDFName("WinAnsiEncoding")); 
		hashMap.put(new PDFName("FontDescriptor"), fontDescriptor);
		hashMap.put(new PDFName("Widths"), new PDFArray(getWidths()));

		// Uses the embed type that the constructor may have forced to 0.
		PDFStream fontFile2 = createStream(getEmbedType());
		if (fontFile2 != null)
			hashMap.put(new PDFName("Rubicon_Embedded"), fontFile2); 
	}
	/**
	 * Only casts the result of the superclass clone.
	 */
	public Object clone(){
		TrueTypeFont tT;
		tT = (TrueTypeFont)super.clone();
		return tT;
	}
	
	/**
	 * An empty prefix is still non-null, which is the case getBaseFontName tests for.
	 */
	private void setEmptySubsetPrefix(){
		subsetPrefix="";
	}
}
