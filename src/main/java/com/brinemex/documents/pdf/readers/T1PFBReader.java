package com.brinemex.documents.pdf.readers;

import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.IType1Font;
import com.brinemex.xtremefontengine.IType1PFB;
import com.brinemex.xtremefontengine.IType1PFM;
import com.brinemex.xtremefontengine.XFEException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.List;

public final class T1PFBReader {
	private long embedLength;
	
	private String fileName;
	
	private Hashtable encodingTable;
	
	private short pfbSize;
	
	private int[] widths;
	
	private RandomAccessFile pfbFile;
	private boolean isTrueType;
	
	private double fontScale;
	
	protected IFont fTemp;

	protected Hashtable winUniEncodingTable;

	protected IType1PFM pfm; // set in fileReader method

	public String getFontBaseName() {
		return ((IType1Font)this.font).getFontName();
	}

	public int[] getFontWidths(int firstChar, int lastChar) {		
		int[] widthArray = new int[lastChar - firstChar + 1];
		int chCode = firstChar;
		for(int i = 0; i < widthArray.length; i++, chCode++) {
			widthArray[i] = Short.parseShort(
						this.pfm.getCharWidthTable().get(new Short((short)chCode)).toString());
							
		}
		return widthArray;
	}

	private boolean embedOverrideRestriction;

	public void setFontEmbedOverrideRestriction(boolean fontEmbedOverrideRestriction) {
		this.embedOverrideRestriction = fontEmbedOverrideRestriction;
	}

	public Hashtable getCharWidthTable() {
		Hashtable charWidthTable = this.pfm.getCharWidthTable();
		return charWidthTable;
	}
	
	/**
	 * @return Returns the embedLength3.
	 */
	public long getEmbedStreamLength3() {
		return ((IType1Font)this.font).getEmbedStreamLength3();
	}
	
	private short fontWeight;
	
	protected Hashtable macEncodingTable;
	
	private int[] glyphOffsets;
	
	protected boolean isSymbolicFont;

	protected IFont font;
	
	/**
	 * Used to create a T1PFBReader when there is no file data stored in memory. The file data to be read from disk.
	 * 
	 * @param fileName Name of the font file.
	 * @param offset Not used.
	 * @return
	 * @throws IOException
	 */
	public static T1PFBReader fileReader(String fileName, long offset)
	throws IOException, PDFException, XFEException {
		T1PFBReader pfbReader = new T1PFBReader();
		pfbReader.fileName = fileName;
		pfbReader.pfbFile = new RandomAccessFile(fileName, "");
		pfbReader.font = FontFactory.load(fileName);
		String afmName = fileName.substring(0, fileName.length() - 3);
		pfbReader.fTemp = FontFactory.load(afmName + LoadDocumentCallable.decodeText(""));
		pfbReader.pfm = ((IType1Font)pfbReader.fTemp).getPFM();
		return pfbReader;
	}
	
	/**
	 *  @return The average width of the characters.
	 */
	public int getFontAvgWidth() {
		return this.pfm.getAvgWidth();
	}

	public double getFontHeight() {
		return ((((IType1Font)this.font).getAscent() - ((IType1Font)this.font).getDescent())/(double)((IType1Font)this.font).getUnits_per_em());
	}

	public int getFontItalicAngle() {
		return (((IType1PFB)this.font).getItalicAngle()).intValue();
	}
	/**
	 * @return Returns the embedLength2.
	 */
	public long getEmbedStreamLength2() {
		return ((IType1Font)this.font).getEmbedStreamLength2();
	}
	
	public int getFontDescent() {
		return ((IType1Font)this.font).getDescent();
	}

	/**
	 * @return The number of font units in an em used in the font.
	 */
	public int getUnitsPerEm() {
		return ((IType1Font)this.font).getUnits_per_em();
	}
	
	/**
	 * @return Italic angle used in the font.
	 */
	public int getItalicAngle() {
		return (((IType1Font)this.font).getItalicAngle()).intValue();
	}
		
	/**
	 * @return The maximum width of the characters.
	 */
	public int getFontMaxwidth(){
		return this.pfm.getMaxWidth();
	}
	
	/**
	 * Disposes this reader and releases its resources. This method should be called after all required fonts are 
	 * accessed.
	 * @throws IOException
	 */
	public void dispose() 
	throws IOException {
		if(this.pfbFile != null) {
			this.pfbFile.close();
		}
	}
	
	public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException {
		return ((IType1Font)this.font).getGlyphNameForCharcode(charcode);
	}

	public byte[] getStreamforEmbedding(boolean b, List listOfGlyphs) throws IOException, XFEException {
		return ((IType1Font)this.font).getStreamforEmbedding(b, listOfGlyphs);
	}

	
	/**
	 * @return Returns the embedLength1.
	 */
	public long getEmbedStreamLength1() {
		return ((IType1Font)this.font).getEmbedStreamLength1();
	}
	
	public int getFontAscent() {
		return ((IType1Font)this.font).getAscent();
	}
	
	private T1PFBReader() {
	}
	
	/**
	 * @return The font flags of the embedded font.
	 */
	public int getFontFlags() {
		int flags = 1;
		if (((IType1Font)this.font).getFixedPitch()) {
			flags |= 1; 
		}
		return flags;
	}
	
	public int getFontCapHeight(){
		return this.pfm.getCapHeight();
	}

	public boolean isFontEmbedOverrideRestriction() {
		return this.embedOverrideRestriction;
	}

	public int getFontStyle() {
		int fontStyle = 0;
		if(((IType1Font)this.font).isForceBold()) {
			fontStyle |= 2;
		}
		if(this.getItalicAngle() != 0) {
			fontStyle |= 4;
		}
		return fontStyle;
	}

	public int[] getFontBBox() {
		return ((IType1Font)this.font).getFontBBox();
	}
}
