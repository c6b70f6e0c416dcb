/*
 * Reads a CFF font, which may sit behind a text header, and answers glyph, metric and property
 * queries from the first parsed font. check() stores the reader, finds where the binary data
 * starts, seeks there and tests the CFF header. readCIDData() must then run before any accessor,
 * because every accessor reads fonts.get(0): its top and private dicts, encoding, charset,
 * charstrings and subroutines. An outline request goes from character code to SID, to glyph name,
 * to charstring commands, and then to a path scaled by size, dpi and units per em. close()
 * releases the reader and empties the shared lists.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.io._Flushable;
import net.sf.retrotranslator.runtime.java.lang._Double;
import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.math._BigDecimal;

class CFFCIDKeyedFont implements IType1CIDKeyed
{
	/**
	 * Byte position where the CFF header starts: 0 when the first line has no header marker,
	 * otherwise the reader position just after the closing marker line.
	 */
	long dataOffset = 0L;
	/**
	 * Cached by getUnits_per_em together with unitsPerEmCached, so the font matrix is read once.
	 */
	private int unitsPerEm;
	private boolean unitsPerEmCached;
	private FontType fontType;
	/**
	 * Filled by readCIDData; until then it is null and every accessor that reads fonts.get(0)
	 * throws.
	 */
	List<CFFFontData> fonts;
	private FontReader reader;
	ArrayList<String> glyphNames;
	
	/**
	 * Only cleared in close(); nothing else in this class touches it.
	 */
	List<String> stringCache = new ArrayList<String>();
	
	
	CFFCIDKeyedFont() {
		glyphNames = new ArrayList<String>();
	}

	/**
	 * Returns the fourth number of a four-number top-dict list as an int; getDescent takes the
	 * second number of the same list and getBBox copies all of it.
	 */
	public int getAscent() {

		List<Number> fontBB = (List<Number>) fonts.get(0).getTopDict().get("");
		return fontBB.get(3).intValue();
	}

	public List<EncodingType> getSupportedEncodings() {

		List<EncodingType> encodingList = new ArrayList<EncodingType>();
		EncodingTable fontEncoding = fonts.get(0).getEncoding();
		if (fontEncoding instanceof ByteToIndexTable) {
			encodingList.add(EncodingType.Standard);
		}
		else if (fontEncoding instanceof MacCharsetMap) {
			encodingList.add(EncodingType.Expert);
		}
		encodingList.add(EncodingType.Standard);
		return encodingList;
	}

	/**
	 * For a header, the first line must contain a marker, and lines are then read until one starts
	 * with and contains the closing markers. With header bytes 1, 0, 4, 4 the font is accepted; a
	 * major version of 2, a header size of 3 or an offset size of 5 rejects it.
	 */
	public boolean check(FontReader fontFile) throws IOException {
		this.reader = fontFile;
		String inputLine;
        int cidIndex;
        inputLine = "";
        String firstLine = fontFile.readLine();
        cidIndex = firstLine.indexOf(XFEException.decodeString(""));
        boolean hasHeader = cidIndex != -1;
        if(!hasHeader) {
            dataOffset = 0L;
        } 
        else {
            // skip header lines until the marker line is reached
            while(!(inputLine.startsWith(XFEException.decodeString("")) && inputLine.indexOf(XFEException.decodeString("")) != -1))
            {
                inputLine = fontFile.readLine();
            }
            dataOffset = fontFile.getFilePointer();
        }
        // The seek is needed in both cases: without a header it undoes the readLine of the first
        // line, and with one it lands on the first byte after the header text.
        fontFile.setFilePointer(dataOffset);
        int majorVersion = fontFile.readCard8();
        int minorVersion = fontFile.readCard8();
        int hdrSize = fontFile.readCard8();
        int offSize = fontFile.readOffSize();
        boolean flag = false;
        if(majorVersion == 1 && hdrSize >= 4 && offSize <= 4)
            flag = true; // cidkeyed font
        return flag;
	}

	public String getFontName() {

		return fonts.get(0).getFontname();
	}

	public Map<String, byte[]> getCharStringsDict() {

		return fonts.get(0).getCharStringsDict();
	}

	public String getFullName() {

        return (String) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public String getFamilyName() {

        return (String) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public Double getItalicAngle() {

        return _Double.valueOf(((Number)fonts.get(0).getTopDict().get("")).doubleValue());
    }

	public Boolean isFixedPitch() {

     return (Boolean) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public Double getUnderlinePosition() {
		
     return (Double) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public Double getUnderlineThickness() {
	     return (Double) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
	}

	/**
	 * Maps the code to a SID through the encoding and the SID to a name through the charset, then
	 * renders by name; both tables come from the first font.
	 */
	public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int dpi,
			EncodingType encoding) throws IOException, XFEException {
		
        EncodingTable fontEncoding = fonts.get(0).getEncoding();
		int sidCode = fontEncoding.getSID(charcode);
		SidNameTable charset = fonts.get(0).getCharset();
		String glyphName = charset.getName(sidCode);
		
		return getOutlineForGlyphName(glyphName, fontSize, dpi, encoding);
	}

	/**
	 * Uses the id directly as a charset index, without going through the encoding.
	 */
	public GeneralPath getOutlineForGlyphID(int id, float fontSize, int dpi,
			EncodingType encoding) throws IOException, XFEException {

        SidNameTable charset = fonts.get(0).getCharset();
		String glyphName = charset.getName(id);
		return getOutlineForGlyphName(glyphName, fontSize, dpi, encoding);
	}

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize,
			int dpi, EncodingType encoding) throws IOException, XFEException {

		// For substituted glyphs when the engine is enabled, returns a placeholder instead of the
		// charstring: text set in an AWT font at the size truncated to int, scaled 0.5 across and
		// 0.3 up, then rotated 270 degrees. dpi is ignored on this path.
		if(XtremeFontEngine.isEnabled() && fonts.get(0).getSubstitutedGlyphNames().contains(glyphName)){

			String symbol = XFEException.decodeString("");
			Font font = new Font(XFEException.decodeString(""), Font.PLAIN, (int)fontSize);
			font = font.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
			TextLayout textLayoutTmp = new TextLayout(symbol, font, new FontRenderContext(new AffineTransform(), true, true));
			GeneralPath textOutline = (GeneralPath)textLayoutTmp.getOutline(null);
			AffineTransform atTransform = AffineTransform.getRotateInstance(Math.toRadians(270.0D));
			GeneralPath resultPath = (GeneralPath)textOutline.createTransformedShape(atTransform);
			return resultPath;
		}
		CffCharStringParser charParser = new CffCharStringParser();
		ArrayList<Float> arrayPathCoordinates = new ArrayList<Float>();
		ArrayList<String> arrayPathCommands = new ArrayList<String>();
		getTwoArrLists(arrayPathCoordinates, arrayPathCommands, glyphName);
	    // Converts points to device units; for example, 12 pt at 144 dpi gives 24.
	    fontSize = fontSize * dpi / 72.0F;
		Double italicAngle = getItalicAngle();
		// The shear factor is the angle in radians, so -12 degrees shears x by about -0.209 times
		// y. An angle of exactly zero skips the transform.
		if(italicAngle != 0.0D){
			GeneralPath igp = charParser.getGeneralPath(glyphName, fontSize, arrayPathCoordinates, arrayPathCommands, getUnits_per_em());
			AffineTransform at = AffineTransform.getShearInstance(Math.toRadians(italicAngle), 0.0D);
			GeneralPath tgp = (GeneralPath)igp.createTransformedShape(at);
			return tgp;
		}
		GeneralPath gp = charParser.getGeneralPath(glyphName, fontSize, arrayPathCoordinates, arrayPathCommands, getUnits_per_em());
		return gp;
	}

	/**
	 * True only when the glyph name reached through encoding and charset has a charstring entry;
	 * the encoding type is not consulted.
	 */
	public boolean isGlyphAvailable(int charcode, EncodingType encoding) {

		Map<String, byte[]> charStrDict = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
		EncodingTable fontEncoding = fonts.get(0).getEncoding();
		int sidCode = fontEncoding.getSID(charcode);
		SidNameTable charset = fonts.get(0).getCharset();
		String glyphName = charset.getName(sidCode);

		if(charStrDict.containsKey(glyphName)){
			return true;
		}

		return false;
	}

	/**
	 * Derives units per em as the rounded inverse of the fourth font-matrix entry. 0.001 widened
	 * from float becomes 0.0010000000474…, whose inverse rounds to 1000. A missing entry, a short
	 * list or a parse failure yields 1000, and that fallback is cached as well.
	 */
	public int getUnits_per_em() {
		if(this.unitsPerEmCached)
			return this.unitsPerEm; 
		try{
		  List<Double> newFM= (List<Double>) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
		  float sy = newFM.get(3).floatValue();
		  String strScaleY = _BigDecimal.toPlainString(_BigDecimal.valueOf(sy));
		  float scaleYInv = Math.round(1.0F / Float.parseFloat(strScaleY));
		  this.unitsPerEm = (int)scaleYInv;
		}catch (NullPointerException e) {
			this.unitsPerEm = 1000;
		}catch (Exception e) {
			this.unitsPerEm = 1000;
		}
		this.unitsPerEmCached = true;
		return this.unitsPerEm;
	}

	public int getDescent() {

        List<Number> fontBB = (List<Number>) fonts.get(0).getTopDict().get("");
		return fontBB.get(1).intValue();
	}

	/**
	 * The array length follows the stored list rather than being fixed at four.
	 */
	public int[] getBBox() {
        List<Number> lList= (List<Number>) fonts.get(0).getTopDict().get("");
		int[] resultList = new int[lList.size()];
		for(int i=0; i<lList.size(); i++){
			resultList[i]= lList.get(i).intValue();
		}
		return resultList;
	}

	public int getNumberOfGlyphs() {
		
        Map<String, byte[]> charStrMap = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
		return charStrMap.size();
	}

	/**
	 * The two dict sizes are added as they are, so a key held in both dicts counts twice.
	 */
	public int getPropertyCount() throws XFEException {
		
		Map<String, Object> topDict = fonts.get(0).getTopDict();
		Map<String, Object> privateDict = fonts.get(0).getPrivateDict();
		int size= topDict.size() + privateDict.size();
		return size;
	}

	/**
	 * Merges the top dict and then the private dict into one insertion-ordered map and returns the
	 * entry at index. A private key equal to a top key keeps the top position but takes the
	 * private value. An index past the merged keys throws IndexOutOfBoundsException, and a null
	 * value fails on getClass.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		
		List<String> keys = new ArrayList<String>();
        Map<String, Object> sumMap = new LinkedHashMap<String, Object>();
        Map<String, Object> topDict = fonts.get(0).getTopDict();
        Map<String, Object> privateDict = fonts.get(0).getPrivateDict();
        sumMap.putAll(topDict);
        sumMap.putAll(privateDict);		
        Iterator<String> i = sumMap.keySet().iterator();
        while(i.hasNext() ) 
        	keys.add(i.next());
        String key = keys.get(index) ;
        Object value = sumMap.get(key);
        FontPropertyInfo cffProperty =  new FontPropertyInfo(key, value.getClass(), value, key);
        return cffProperty;
	}

	public Double getCharstringType() {
		
     return (Double) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public String getCopyright() {
		
     return (String) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	/**
	 * Resolves the index through the charset and returns the name only when a charstring exists
	 * for it, otherwise null.
	 */
	public String getGlyphName(int glyphIndex) throws IOException {
		
        Map<String, byte[]> charStrDict = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
        SidNameTable charset = fonts.get(0).getCharset();
        String glyphName = charset.getName(glyphIndex);
        if(charStrDict.containsKey(glyphName)){
        	return glyphName;
        }
		return null;
	}

	/**
	 * The charset SID is returned only when the name has a charstring; otherwise the result is -1.
	 */
	public int getGlyphID(String glyphName) throws IOException {
		
        Map<String, byte[]> charStrDict = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
        SidNameTable charset = fonts.get(0).getCharset();
        int sidCode = charset.getSID(glyphName);
        if(charStrDict.containsKey(glyphName)){
        	return sidCode;
        }
		return -1;
	}

	/**
	 * Keys are SIDs, so the map iterates in SID order; two names with the same SID keep whichever
	 * name came later from the charstrings map.
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		
        Map<String, byte[]> charStrDict = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
        SidNameTable charset = fonts.get(0).getCharset();
        TreeMap<Integer, String> idNameMap = new TreeMap<Integer, String>();
        Set<String> set= charStrDict.keySet();
        Iterator iter=set.iterator();
        while(iter.hasNext()){
        	String glyphName =(String) iter.next();
        	int sidCode = charset.getSID(glyphName);
        	idNameMap.put(_Integer.valueOf(sidCode), glyphName);
        }
		return idNameMap;
	}

	public Double getUniqueID() {
		
     return (Double) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	public String getNotice() {
		
     return (String) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
    }

	/**
	 * After this call fonts is empty, so accessors throw IndexOutOfBoundsException rather than
	 * NullPointerException.
	 */
	public void close() throws IOException {
		
        if(reader != null)
            reader.close();
        if(fontType != null)
            fontType = null;
        if(fonts != null) {
            fonts.clear();
        }
        if(stringCache != null) {
            stringCache.clear();
        }
        if(glyphNames != null)
        {
            glyphNames.clear();
        }
	}

	public Double getPaintType() {
		
     return (Double) fonts.get(0).getTopDict().get("");
	}

	public String getVersion() {
		
     return (String) fonts.get(0).getTopDict().get("");
	}

	public String getWeight() {
		
     return (String) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
	}

	public List<Double> getFontMatrix() {
		
     return (List<Double>) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
	}

	public List<Double> getXUID() {
		
     return (List<Double>) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
	}

	public Double getStrokeWidth() {
		
     return (Double) fonts.get(0).getTopDict().get(XFEException.decodeString(""));
	}

	/**
	 * Fills the caller's two parallel lists with the glyph's coordinates and path commands, using
	 * the first font's global and local subroutines. It returns the parser's maximum stack size.
	 */
	public int getTwoArrLists(ArrayList<Float> arrayPathCoordinates,
			ArrayList<String> arrayPathCommands, String glyphName)
			throws IOException, XFEException {
        Map<String, byte[]> charStrDict = (Map<String, byte[]>) fonts.get(0).getCharStringsDict();
        CffCharStringParser charParser = new CffCharStringParser();
        int maxStackSize = charParser.getTwoArrLists(arrayPathCoordinates, arrayPathCommands, glyphName, charStrDict, null, true, null, fonts.get(0).getGlobalSubrs(), fonts.get(0).getLocalSubrs());
		return maxStackSize;
	}
	
	/**
	 * The cidKeyed flag must be set before readCFFData runs, and the reader is expected to sit at
	 * dataOffset as check() left it. The empty list assigned first is replaced by the handler's
	 * result.
	 */
	public List<CFFFontData> readCIDData(FontReader reader)
		throws IOException
	{
		CFFHandler cffData = new CFFHandler();
		fonts = new ArrayList<CFFFontData>();
		fontType = FontType.Type1;
	    cffData.cidKeyed = true;
	    fonts = cffData.readCFFData(reader);
		return fonts;
	}

}
