package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

class Type1Handler implements IType1Font {
	
	/**
	 * Stored by check() and handed unchanged to each parser it tries.
	 */
	private FontReader stream;

	IType1PFB pfbFont;

	private FontType fontType;

	private String afmFilePath;

	private String pfbFilePath = null;

	private String pfmFilePath;

	IType1PFM pfmFont;

	IType1AFM afmFont;

	/**
	 * The found flags are written only in check(). On a fresh handler at most one becomes true,
	 * because check() returns after the first parser that succeeds.
	 */
	private boolean pfbFound;

	private boolean pfmFound;

	private boolean afmFound;

	IType1CIDKeyed cidKeyedFont;

	private boolean cidFound;

	/**
	 * Only a PFB source yields embedding bytes; CID-keyed and metrics-only sources get null.
	 */
	public byte[] getStreamforEmbedding(boolean supportedFileType,
			List<String> glyphListToBeEmbedded) throws IOException,
			XFEException {
		if (pfbFont != null) {
			return pfbFont.getStreamforEmbedding(supportedFileType,
					glyphListToBeEmbedded);
		} else if (cidKeyedFont != null) {
		}
		return null;
	}

	public Font getJavaAWTFont(boolean registerInGraphicsEnvironment,
			boolean embeddingState, boolean[] embeddedInOSPVTFC) {
		return null;
	}

	/**
	 * Reads pfbFont without a flag test, so it throws unless check() accepted a PFB stream; the
	 * same holds for the other two length getters and for getFixedPitch, isForceBold,
	 * getItalicAngle and getGlyphNameForCharcode.
	 */
	public long getEmbedStreamLength1() {
		return pfbFont.getEmbedStreamLength1();
	}

	public long getEmbedStreamLength2() {
		return pfbFont.getEmbedStreamLength2();
	}

	public long getEmbedStreamLength3() {
		return pfbFont.getEmbedStreamLength3();
	}

	public String getCopyright() {

		if (pfmFound) {
			return pfmFont.getCopyright();
		} else
			return null;
	}

	public String getFamilyName() {
		return null;
	}

	public int[] getFontBBox() {
		if (pfbFound) {
			return pfbFont.getBBox();
		}
		return null;
	}

	/**
	 * Sources are asked in the order AFM, PFM (its Windows name), PFB and then CID, and the first
	 * found one answers.
	 */
	public String getFontName() {

		if (afmFound) {
			return afmFont.getFontName();
		} else if (pfmFound) {
			return pfmFont.getWindowsName();
		} else if (pfbFound) {
			return pfbFont.getFontName();
		} else if (cidFound) {
			return cidKeyedFont.getFontName();
		} else
			return null;
	}

	public String getFullName() {
		return null;
	}

	public Boolean getFixedPitch() {

		return pfbFont.getFixedPitch();
	}

	public boolean isGlyphAvailable(int glcode, EncodingType encodingFormat)
			throws XFEException {
		if (pfbFound) {
			return pfbFont.isGlyphAvailable(glcode, encodingFormat);
		} else if (cidFound) {
			return cidKeyedFont.isGlyphAvailable(glcode, encodingFormat);
		} else
			return false;
	}

	public boolean isForceBold() {
		return pfbFont.getForceBold();
	}

	public int getNumberOfGlyphs() {

		if (pfbFound) {
			return pfbFont.getNumberOfGlyphs();
		} else if (cidFound) {
			return cidKeyedFont.getNumberOfGlyphs();
		} else
			return 0;
	}

	public int getUnits_per_em() {

		if (pfbFound) {
			return pfbFont.getUnits_per_em();
		} else if (cidFound) {
			return cidKeyedFont.getUnits_per_em();
		} else
			return 0;
	}

	public float getAdvanceWidthX(int gid, int fontSize) {
		return 0.0F;
	}

	public FontType getFontType() {
		return this.fontType;
	}

	public boolean isAFMFound() {
		return false;
	}

	public boolean isPFBFound() {
		return false;
	}

	public boolean isPFMFound() {
		return false;
	}

	/**
	 * Resets every found flag and file path, so a new handler reports no source until check()
	 * succeeds.
	 */
	public Type1Handler() {
		pfbFound = false;
		pfmFound = false;
		afmFound = false;
		cidFound = false;
		this.fontType = FontType.Type1;
		this.pfbFound = false;
		this.pfmFound = false;
		this.afmFound = false;
		this.cidFound = false;
		this.pfbFilePath = null;
		this.afmFilePath = null;
		this.pfmFilePath = null;
	}

	public int getPFBPropertyCount() {
		return 0;
	}

	public FontPropertyInfo getPFBPropertyInfo(int index) {
		return null;
	}

	public int getPFMPropertyCount() {
		return 0;
	}

	public FontPropertyInfo getPFMPropertyInfo(int index) {
		return null;
	}

	/**
	 * Forwards the outline extraction to the PFB or CID parser and returns 0 when neither was
	 * found.
	 */
	public int getTwoArrLists(ArrayList<Float> arrayPathCoordinates,
			ArrayList<String> arrayPathCommands, String glyphName)
			throws IOException, XFEException {
		if (pfbFound) {
			return pfbFont.getTwoArrLists(arrayPathCoordinates, arrayPathCommands, glyphName);
		} else if (cidFound) {
			return cidKeyedFont.getTwoArrLists(arrayPathCoordinates, arrayPathCommands, glyphName);
		} else
			return 0;

	}

	public List<EncodingType> getSupportedEncodings() {

		if (pfbFound) {
			return pfbFont.getSupportedEncodings();
		} else if (cidFound) {
			return cidKeyedFont.getSupportedEncodings();
		} else
			return null;
	}

	public String getGlyphName(int glyphIndex) throws IOException, XFEException  {
		if (pfbFound) {
			return pfbFont.getGlyphName(glyphIndex);
		} else if (cidFound) {
			return cidKeyedFont.getGlyphName(glyphIndex);
		} else
			return null;
	}

	public int getGlyphID(String glyphName) throws IOException  {
		if (pfbFound) {
			return pfbFont.getGlyphID(glyphName);
		} else if (cidFound) {
			return cidKeyedFont.getGlyphID(glyphName);
		} else
			return -1;
	}

	public int getAFMPropertyCount() {
		return 0;
	}

	public FontPropertyInfo getAFMPropertyInfo(int index) {
		return null;
	}

	public int getPropertyCount() throws XFEException {

		if (pfbFound) {
			return pfbFont.getPropertyCount();
		} else if (cidFound) {
			return cidKeyedFont.getPropertyCount();
		} else
			return 0;

	}

	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		if (pfbFound) {
			return pfbFont.getPropertyInfo(index);
		} else if (cidFound) {
			return cidKeyedFont.getPropertyInfo(index);
		} else
			return null;
	}

	public int[] getBBox() {

		if (pfbFound) {
			return pfbFont.getBBox();
		} else if (cidFound) {
			return cidKeyedFont.getBBox();
		} else
			return null;
	}

	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		if (pfbFound) {
			return pfbFont.getGlyphIDNameMap();
		} else if (cidFound) {
			return cidKeyedFont.getGlyphIDNameMap();
		} else
			return null;
	}

	public String getPFBFilePath() {
		return null;
	}

	public String getPFMFilePath() {
		return null;
	}

	public String getAFMFilePath() {
		return null;
	}

	public Double getItalicAngle() {

		return pfbFont.getItalicAngle();
	}

	public IType1PFM getPFM() {
		return pfmFont;
	}

	/**
	 * Must run before any delegating method. This method never repositions the stream between
	 * attempts, so each later parser gets the reader where the previous one left it.
	 */
	public boolean check(FontReader fin) throws IOException {

		this.stream = fin;

		List<CFFFontData> fontData = new ArrayList<CFFFontData>();
		boolean checkSuccess = false;
		CFFCIDKeyedFont cffCIDKeyedFont = null;

		fontData = null;
		cffCIDKeyedFont = new CFFCIDKeyedFont();

		checkSuccess = cffCIDKeyedFont.check(stream);

		if (checkSuccess) {
			// The CID path returns true right after parsing, so the PFB, AFM and PFM parsers are
			// not tried for the same stream.
			fontData = cffCIDKeyedFont.readCIDData(stream);
			this.cidKeyedFont = cffCIDKeyedFont;
			if (cidKeyedFont != null) {
				cidFound = true;
			}
			this.fontType = FontType.Type1;
			return true;
		}

		Type1Font pfbParser = new Type1Font();

		// The flags and paths are passed by value, so the parser cannot change this handler's
		// fields; only the return value counts.
		checkSuccess = pfbParser.isValidType1Stream(stream, pfbFound, pfmFound,
				afmFound, pfbFilePath, afmFilePath, pfmFilePath);
		if (checkSuccess) {
			this.fontType = FontType.Type1;
			pfbParser.readPFBData(stream);
			this.pfbFont = pfbParser;
			if (pfbFont != null) {
				pfbFound = true;
			}
			return true;
		}

		AfmParser afmParser = new AfmParser();

		// The result is stored straight into afmFound, which stays false on failure.
		afmFound = afmParser.load(stream, pfbFound, pfmFound,
				afmFound, pfbFilePath, afmFilePath, pfmFilePath);
		if (afmFound) {
			this.fontType = FontType.Type1;
			this.afmFont = afmParser;
			return true;
		}
		PfmParser pfmParser = new PfmParser();

		pfmFound = pfmParser.load(stream, pfbFound, pfmFound,
				afmFound, pfbFilePath, afmFilePath, pfmFilePath);
		if (pfmFound) {
			this.fontType = FontType.Type1;
			this.pfmFont = pfmParser;
			return true;
		}

		// Reached only when every parser rejected the stream, so this is the false left by the PFB
		// attempt.
		return checkSuccess;
	}

	/**
	 * Only the PFB and CID delegates are closed; the CID parser also closes the reader it was
	 * given.
	 */
	public void close() throws IOException {
		if (pfbFont != null)
			pfbFont.close();
		if(cidKeyedFont != null)
			cidKeyedFont.close();
	}

	/**
	 * Exactly one source answers, in the order AFM, PFM, PFB, CID; the AFM ascender is truncated
	 * to int. The result is 0 when no source was found.
	 */
	public int getAscent() {
		int res = 0;
		if (afmFound) {
			res = (int) afmFont.getAscender();
		} else if (pfmFound && res == 0) {
			res = pfmFont.getAscent();
		} else if (pfbFound && res == 0) {
			res = pfbFont.getAscent();
		} else if (cidFound && res == 0) {
			res = cidKeyedFont.getAscent();
		}
		return res;
	}

	public int getDescent() {

		if (pfbFound) {
			return pfbFont.getDescent();
		} else if (cidFound) {
			return cidKeyedFont.getDescent();
		} else
			return 0;
	}

	public String getGlyphNameForCharcode(int charcode) throws IOException,
			XFEException {	
		return pfbFont.getGlyphNameForCharcode(charcode);
	}

	/**
	 * A PFB source takes precedence over a CID one, and the result is null when neither was found;
	 * the glyph-ID and glyph-name variants below choose their source the same way.
	 */
	public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int dpi, 
			EncodingType encodingFormat) throws IOException, XFEException {

		if (pfbFound) {
			return pfbFont.getOutlineForCharcode(charcode, fontSize, dpi,
					encodingFormat);
		}
		if (cidFound) {
			return cidKeyedFont.getOutlineForCharcode(charcode, fontSize, dpi,
					encodingFormat);
		}
		return null;
	}
	

	public GeneralPath getOutlineForGlyphID(int glyphId, float fontSize, int dpi, 
			EncodingType encodingFormat) throws IOException, XFEException {

		if (pfbFound) {
			return pfbFont.getOutlineForGlyphID(glyphId, fontSize, dpi,
					encodingFormat);
		}
		if (cidFound) {
			return cidKeyedFont.getOutlineForGlyphID(glyphId, fontSize, dpi,
					encodingFormat);
		}
		return null;
	}

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize,
			int dpi, EncodingType encodingFormat) throws IOException, XFEException {

		if (pfbFound) {
			return pfbFont.getOutlineForGlyphName(glyphName, fontSize, dpi,
					encodingFormat);
		}
		if (cidFound) {
			return cidKeyedFont.getOutlineForGlyphName(glyphName, fontSize, dpi,
					encodingFormat);
		}
		return null;
	}

}
