/*
 * Decodes CID-keyed PDF text strings into Unicode characters or glyph indices, using maps that are
 * built lazily from CMap resources, CMap buffers and ToUnicode streams. ensureCMapLoaded fills
 * primaryCharMap (two-byte codes) and secondaryCharMap (one-byte codes) for the embedded-font
 * path. ensureToUnicodeLoaded fills the ToUnicode map or, for vertical fonts, the CMap maps plus a
 * composite map for the non-embedded path. Each public getter calls the matching ensure method
 * first, then chooses decodeCIDStringWithMaps or decodeRawCIDString depending on which maps exist
 * or hold entries. Names, sources, buffers and flags must be set before the first decode, because
 * ensureCMapLoaded returns at once when either map exists and ensureToUnicodeLoaded returns at
 * once when the ToUnicode map exists.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.awt.Font;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Wrapper class over CMap object. This object holds the mapped character map 
 * (obtained by parsing CMap stream) and accesses this map to encode text strings  
 * 
 */
class CIDFontCMapHandler extends FontEncodingBase {
    
    /**
     * primaryCharMap is keyed by two-byte codes and secondaryCharMap by single-byte codes, both as
     * Integer keys; each value is an Integer for one character or an int[] for several, and the
     * decoders try one map and then the other.
     */
    private HashMap primaryCharMap, secondaryCharMap;
    private String cmapName; 
    /**
     * vertical gates every alternative to a ToUnicode stream in ensureToUnicodeLoaded;
     * useCMapObject makes the loaders read cmapSource and cmapBuffer instead of cmapName.
     */
    private boolean vertical, useCMapObject;
    private String registry = "" ;
    private String ordering = "";
    /**
     * Stored by both constructors, whose docs limit it to the ENCODING_TYPE constants; nothing in
     * this class reads it.
     */
    int cidFontType;
	private int writingMode;
	private int defaultGlyph = 0 ;
	/**
	 * Holds two bytes per CID, high byte first, so CID n occupies bytes 2n and 2n+1 (see
	 * lookupCidToGid).
	 */
	private ByteBuffer cidToGidMap;
	/**
	 * Either a CMap resource name (String) or CMap data (ByteBuffer); the loaders ignore any other
	 * type.
	 */
	private Object cmapSource;
	/**
	 * Parsed after cmapSource into the same two maps when useCMapObject is set.
	 */
	private ByteBuffer cmapBuffer;
	/**
	 * Filled from a resource whose name is built from registry and ordering;
	 * getEncodedTextForNonEmbFont falls back to it when there is no ToUnicode map.
	 */
	private HashMap compositeNameMap;
	
	
	static final int ENCODING_TYPE_THREE = 3;
	static final int ENCODING_TYPE_TWO = 2;
	static final int ENCODING_TYPE_ONE = 1;


	void setCMapSource(Object cmapSource) {
		this.cmapSource = cmapSource;
		
	}

	void setOrdering(String ordering) {
		this.ordering = ordering;	
	}

	/**
	 * Clears the maps but leaves them in place, so once ensureCMapLoaded has created its maps it
	 * returns early after disposal instead of loading them again.
	 */
	@Override
	protected void dispose() throws IOException{
		 
		 if (primaryCharMap!=null)
			 primaryCharMap.clear();
		 if (secondaryCharMap!=null)
			 secondaryCharMap.clear();
		 if (compositeNameMap!=null)
			 compositeNameMap.clear();
		 if(charCodeToUnicodeMap != null)
			 charCodeToUnicodeMap.clear();
		 
		 super.dispose();
	 }

	void setDefaultGlyph(int glyph){
		this.defaultGlyph = glyph;
	}

	void setWritingMode(int mode) {
		writingMode = mode;
	}

	/**
	 * Decodes text through secondaryCharMap and primaryCharMap. With returnMapEntry the text is a
	 * hex string such as <0041>, read from index 1; otherwise each char holds one byte. When
	 * reverseMapping is given, each output char is mapped to the hex code it came from, and the
	 * extra chars of a multi-char entry are mapped to an empty string.
	 */
	private String decodeCIDStringWithMaps(String text, boolean returnMapEntry, HashMap reverseMapping){
		
		
		StringBuffer decodedCID = new StringBuffer();		
		
		Object cidToCharMapEntry = null;
		String codeString ="";
		int intValue;
		// The last index is left out, so the loop stops before the closing bracket.
		int codeLength = text.length() - 1;
		int iterator = 0;	
		iterator++;
		
		
		if(returnMapEntry) {
			
			
			// Each pass reads two hex digits and tries secondaryCharMap; on a miss it reads two
			// more digits and tries primaryCharMap with the four-digit code. Example: <0041> gives
			// 00 (looked up as 0 in secondaryCharMap), then on a miss 0041 = 65 in primaryCharMap.
			// A code found in neither map adds nothing to the output.
			while((iterator < codeLength) && text.charAt(iterator) != '>'){
					
					codeString += text.charAt(iterator);
					iterator++;
					if((text.charAt(iterator)) != '>') {
						codeString += text.charAt(iterator);
						iterator++;
					}else if (text.charAt(iterator) == '>'){
						codeString += Rectangle.decodeString("");
						iterator += 3;
					}
										
					intValue = Integer.parseInt(codeString, 16);			//	stores character within integer
					//			Retrieve unicode mappings from the secondary map
					
					cidToCharMapEntry = (secondaryCharMap.get(new Integer(intValue)));
				
					// An Integer entry yields one char; otherwise the entry is an int[] whose
					// chars are all appended, and only the first of them is recorded against the
					// code.
					if(cidToCharMapEntry != null) {
						if (cidToCharMapEntry instanceof Integer){
							char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
							decodedCID.append(enCharacter);
							if(reverseMapping != null) {
								reverseMapping.put(new String(String.valueOf(enCharacter)), new String(codeString));
							}
						} else {
							int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
							for (int i = 0; i < dualCharacter.length; i++) {
								decodedCID.append((char)dualCharacter[i]);
								if(reverseMapping != null) {
									if (i == 0)
										reverseMapping.put(new String(String.valueOf((char)dualCharacter[i])), new String(codeString));
									else
										reverseMapping.put(new String(String.valueOf((char)dualCharacter[i])), "");
								}
							}
						}
						
					}else {
					
							// Widens the code to four hex digits for the two-byte map; a lone
							// digit before '>' is padded with '0' on the right, so <004> tries 00
							// and then 0040.
							if(text.charAt(iterator) == '>'){
								codeString += PDFCCITT4DecodeFilter.decodeString("");
								iterator += 2;
							}else {		
								codeString += text.charAt(iterator);
								iterator++;
								if((text.charAt(iterator)) == '>') {
									codeString += "0";
									iterator ++;
								}else {
									codeString += text.charAt(iterator);
									iterator++;
								}
							}
						
						
						intValue = Integer.parseInt(codeString, 16);						//	stores character within integer
						cidToCharMapEntry = (primaryCharMap.get(new Integer(intValue)));
						if(cidToCharMapEntry != null) {
							if (cidToCharMapEntry instanceof Integer){
							
							char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
							decodedCID.append(enCharacter);
							if(reverseMapping != null) {
								reverseMapping.put(new String(String.valueOf(enCharacter)), new String(codeString));
							}
						
						} else {
							int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
							for (int i = 0; i < dualCharacter.length; i++) {
								decodedCID.append((char)dualCharacter[i]);
								if(reverseMapping != null) {
									if (i == 0)
										reverseMapping.put(new String(String.valueOf((char)dualCharacter[i])), new String(codeString));
									else
										reverseMapping.put(new String(String.valueOf((char)dualCharacter[i])), "");
								}
							}
						}
						}
						
					}
					// Resets the digit buffer so the next code starts empty.
					codeString = "";
			}
			
		}else {
			
			// Each char holds one byte. A pair of bytes is first tried as a two-byte code in
			// primaryCharMap. On a miss only the first byte is tried in secondaryCharMap, and the
			// second byte is read again as the first byte of the next pass. Example: bytes 0x12
			// 0x34 try 0x1234 in primaryCharMap, then 0x12 in secondaryCharMap, then start over at
			// 0x34.
			int loopCount = text.length();
			int i = 0;
		
			while (i < loopCount) {
			String reverseDoubleCharVal = Rectangle.decodeString("");
			String reverseCharVal = PDFCCITT4DecodeFilter.decodeString("");
			reverseDoubleCharVal = (Integer.toHexString(text.charAt(i)));
			// Two digits per byte keep the codes recorded in reverseMapping at a fixed width.
			if(reverseDoubleCharVal.length() == 1) {
				reverseDoubleCharVal = "0" + reverseDoubleCharVal;
			}
			
			if((i + 1) < loopCount) {
				i++;
				reverseCharVal = (Integer.toHexString(text.charAt(i)));
				// Padding the low byte keeps it in the last two digits: 0x12 and 0x05 give 0x1205,
				// not 0x125.
				if(reverseCharVal.length() == 1) {
					reverseCharVal = "0" + reverseCharVal;
				}
				char duelChar = (char) Integer.parseInt(reverseDoubleCharVal + reverseCharVal, 16);
//				Retrieve unicode mapping from the primary map
				cidToCharMapEntry = (primaryCharMap.get(new Integer(duelChar)));
				
			if(cidToCharMapEntry != null) {
					if (cidToCharMapEntry instanceof Integer){
					char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
					decodedCID.append(enCharacter);
					if(reverseMapping != null) {
						reverseMapping.put(new String(String.valueOf(enCharacter)), new String(reverseDoubleCharVal + reverseCharVal));
					}
				
				} else {
					int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
					for (int j = 0; j < dualCharacter.length; j++) {
						decodedCID.append((char)dualCharacter[j]);
						if(reverseMapping != null) {
							if (j == 0)
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), new String(reverseDoubleCharVal + reverseCharVal));
							else
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), "");
						}
					}
				}
					// i already points at the second byte; stepping past it consumes both bytes of
					// the matched code.
					i++;
					continue;
			}else {//	Decoding the first byte alone; the second byte is decoded on the next pass
				char singleChar = (char) Integer.parseInt(reverseDoubleCharVal, 16);											//	stores character within integer
//				Retrieve unicode mapping from the secondary map
				cidToCharMapEntry = (secondaryCharMap.get(new Integer(singleChar)));
				if(cidToCharMapEntry != null) {
					if (cidToCharMapEntry instanceof Integer){
						char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
						decodedCID.append(enCharacter);
						if(reverseMapping != null) {
							reverseMapping.put(new String(String.valueOf(enCharacter)), new String(reverseDoubleCharVal));
						}
						continue;
					} else {
						int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
						for (int j = 0; j < dualCharacter.length; j++) {
							decodedCID.append((char)dualCharacter[j]);
							if(reverseMapping != null) {
								if (j == 0)
									reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), new String(reverseDoubleCharVal));
								else
									reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), "");
							}
						}
					}
					continue;
				}else {
					// A byte found in neither map is kept as its own char value.
					decodedCID.append(singleChar);
					if(reverseMapping != null) {
						reverseMapping.put(new String(String.valueOf(singleChar)), new String(reverseDoubleCharVal));
					}
					continue;
				}
				
			}
			}
			// Reached only for the last byte of an odd-length string; it is tried as a primary-map
			// code, then alone in secondaryCharMap, and kept as its own value if both lookups
			// miss.
			char duelChar = (char) Integer.parseInt(reverseDoubleCharVal + reverseCharVal, 16);
//			Retrieve unicode mapping from the primary map
			cidToCharMapEntry = (primaryCharMap.get(new Integer(duelChar)));
			if(cidToCharMapEntry != null) {
				if (cidToCharMapEntry instanceof Integer){
					char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
					decodedCID.append(enCharacter);
					if(reverseMapping != null) {
						reverseMapping.put(new String(String.valueOf(enCharacter)), new String(reverseDoubleCharVal + reverseCharVal));
					}
				} else {
					int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
					for (int j = 0; j < dualCharacter.length; j++) {
						decodedCID.append((char)dualCharacter[j]);
						if(reverseMapping != null) {
							if (j == 0)
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), new String(reverseDoubleCharVal + reverseCharVal));
							else
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), "");
						}
					}
				}
				i++;
				continue;
			}
			char singleChar = (char) Integer.parseInt(reverseDoubleCharVal, 16);											//	stores character within integer
//			Retrieve unicode mapping from the secondary map
			cidToCharMapEntry = (secondaryCharMap.get(new Integer(singleChar)));
			if(cidToCharMapEntry != null) {
				if (cidToCharMapEntry instanceof Integer){
					char enCharacter = (char) ((Integer) (cidToCharMapEntry)).intValue();
					decodedCID.append(enCharacter);
					if(reverseMapping != null) {
						reverseMapping.put(new String(String.valueOf(enCharacter)), new String(reverseDoubleCharVal));
					}
				} else {
					int[] dualCharacter = (int[]) ((int[]) cidToCharMapEntry);
					for (int j = 0; j < dualCharacter.length; j++) {
						decodedCID.append((char)dualCharacter[j]);
						if(reverseMapping != null) {
							if (j == 0)
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), new String(reverseDoubleCharVal));
							else
								reverseMapping.put(new String(String.valueOf((char)dualCharacter[j])), "");
						}
					}
				}
			}else {
				decodedCID.append(singleChar);
				if(reverseMapping != null) {
					reverseMapping.put(new String(String.valueOf(singleChar)), new String(reverseDoubleCharVal));
				}
			}
			i++;
			}		
		}
		return decodedCID.toString();
	}
	
//	Maps each CID to its glyph index through the CIDToGIDMap
	private String mapCIDToGlyphs(String text){
		
		StringBuffer decodedCID = new StringBuffer();		
		int encodedCharValue = 0;
		
		for (int i = 0; i < text.length(); i++) {
			
			// A CID past the end of cidToGidMap makes ByteBuffer.get throw
			// IndexOutOfBoundsException; the CID is then kept as the glyph index.
			encodedCharValue = text.charAt(i);
			char enCharacter;
			try{ 
				enCharacter = lookupCidToGid(encodedCharValue);
				
			}catch (IndexOutOfBoundsException e) {
				enCharacter = (char)encodedCharValue;
			}
			
			decodedCID.append(enCharacter);
		}
		
		return decodedCID.toString();
	}

	void setRegistry(String registry) {
		this.registry = registry;
		
	}

	boolean isVertical() {
		
		return vertical;
	}

	int getWritingMode() {
		return writingMode;
	}


	/**
	 * Constructs an encoding handler for a <code>FontFacade</code> font.
	 * 
	 * @param fontProcessorFont
	 *            <code>FontFacade</code> font
	 * @param cidFontType
	 *            one of values: ENCODING_TYPE_ONE, ENCODING_TYPE_TWO,
	 *            ENCODING_TYPE_THREE
	 */
    public CIDFontCMapHandler(FontFacade fontProcessorFont, int cidFontType) {
            this.fontProcessorFont = fontProcessorFont;
            // isFontProcessorFont records which constructor was used: true here, false in the Font
            // constructor.
            isFontProcessorFont = true;
            descent= 4;            
            this.cidFontType = cidFontType;
    }      
  
    void setCMapBuffer(ByteBuffer buffer){
    	this.cmapBuffer = buffer;
    }
    
    
    void setUseCMapObject(boolean use){
    	this.useCMapObject = use;
    }
    
    void setVertical(boolean isVertical){
    	this.vertical = isVertical;
    }
    
    /**
     * Reads the big-endian 16-bit glyph index for a CID from bytes 2*index and 2*index+1, using
     * absolute gets so the buffer position does not move. Example: index 3 with bytes 0x01 and
     * 0x2A gives hex 1 + 2a = 0x12A = 298. Only the low byte is zero-padded because the high
     * byte's digits always lead.
     */
    private char lookupCidToGid(int index){
    	
    	String encodedChar = "";
    	char enCharacter;
    	byte encodedByte = cidToGidMap.get(2 * index);
    	String reverseCharVal = (Integer.toHexString(encodedByte & 0xff));
		encodedChar += reverseCharVal;
		encodedByte = cidToGidMap.get(2 * index + 1);
    	reverseCharVal = (Integer.toHexString(encodedByte & 0xff));
    	if(reverseCharVal.length() == 1) {
			reverseCharVal = "0" + reverseCharVal;
		}
		encodedChar += reverseCharVal;
		enCharacter = (char) Integer.parseInt(encodedChar, 16);
		return enCharacter;
    }
        
	/**
	 * 
	 * Maps the CID values to glyph indices through the CIDToGIDMap.
	 *    
	 * @param encodedText
	 *            encoded text string from file
	 * @return if the CIDToGIDMap is present it maps each CID value 
	 * to its glyph index, else it returns the
	 * CID text as GID.
	 * @throws PDFException
	 */
    public String getCIDToGIDMappedText(String encodedText) throws PDFException {

    	// The CMap is loaded first, but only whether cidToGidMap was set through setCidToGidMap
    	// decides the result.
    	ensureCMapLoaded();
		if(cidToGidMap != null){
			return mapCIDToGlyphs(encodedText);}
		else {
			return encodedText ;
		}
	}
        
	/**
	 * Turns each two-byte code straight into one char without any map lookup, and records the code
	 * in reverseMapping when one is given. Hex strings are read four digits per code, so
	 * <00410042> gives 'A' then 'B'; plain strings combine each pair of byte-valued chars high
	 * byte first, so chars 0x00 and 0x41 give 'A'.
	 */
	private String decodeRawCIDString(String text, boolean returnMapEntry, HashMap reverseMapping){
	
		StringBuffer decodedCID = new StringBuffer();		
		int intValue;
		String codeString ="";
		int codeLength = text.length() - 1;
		int iterator = 0;
		
		iterator ++;
		
		if(returnMapEntry){
			
			while((iterator < codeLength) && (text.charAt(iterator)) != '>'){
					codeString += text.charAt(iterator);
					iterator++;
					
					// A '>' after one, two or three digits ends the string early; the code is
					// completed before it is parsed and the loop moves past the bracket.
					if((text.charAt(iterator)) != '>'){
						codeString += text.charAt(iterator);
						iterator++;
						if (text.charAt(iterator) == '>') {
							codeString += Rectangle.decodeString("");
							iterator +=  2;
						}else{
							codeString += text.charAt(iterator);
							iterator++;
							if (text.charAt(iterator) == '>') {
								codeString += "0";
								iterator ++;
							}else{
								codeString += text.charAt(iterator);
								iterator++;
							}
						}
					}else {
						codeString += PDFCCITT4DecodeFilter.decodeString("");
						iterator +=  3;
					}
					
					intValue = Integer.parseInt(codeString, 16);						//	stores character within integer
					char enCharacter = (char)intValue;
					decodedCID.append(enCharacter);
					if(reverseMapping!=null){
						reverseMapping.put(new String(String.valueOf(enCharacter)), new String(codeString));
					}
					codeString = "";
			}
			
		}else {
			
		int i =0;
		int loopCount = text.length();
		
		for (i = 0; i < loopCount; i++) {
			String reverseDoubleCharVal = Rectangle.decodeString("");
			String reverseCharVal = PDFCCITT4DecodeFilter.decodeString("");
			reverseDoubleCharVal = (Integer.toHexString(text.charAt(i)));
			if(reverseDoubleCharVal.length() == 1) {
				reverseDoubleCharVal = "0" + reverseDoubleCharVal;
			}
			
			if((i + 1) < loopCount) {
				i++;
				reverseCharVal = (Integer.toHexString(text.charAt(i)));
			}
			// Padding the low byte to two digits makes 0x30 and 0x0A form 0x300A.
			if(reverseCharVal.length() == 1) {
				reverseCharVal = "0" + reverseCharVal;
			}
			reverseDoubleCharVal =reverseDoubleCharVal + reverseCharVal;
			char singleChar = (char) Integer.parseInt(reverseDoubleCharVal, 16);//	stores character within integer
			decodedCID.append(singleChar);
			if(reverseMapping!=null){
				reverseMapping.put(new String(String.valueOf(singleChar)), new String(reverseDoubleCharVal));
			}
			
		}		
		}
		
		return decodedCID.toString();
	}
	
	/**
	 * Constructs an encoding handler for underlying non-embedded Java font.
	 * 
	 * @param font
	 *            underlying non-embedded Java font
	 * @param cidFontType
	 *            one of values: ENCODING_TYPE_ONE, ENCODING_TYPE_TWO,
	 *            ENCODING_TYPE_THREE
	 *    
	 */
    public CIDFontCMapHandler(Font font, int cidFontType) {
            this.font = font;
            isFontProcessorFont = false;
            descent= 4;
            this.cidFontType = cidFontType;
    }

    /**
     * Returns the equivalent sequence of unicode characters corresponding to the 
     * CID (encoded) text string when no embedded fonts are present
	 * 
	 * @param encodedText
	 *            encoded text string from file
     * @param returnMapEntry
	 * 			  whether the text is a hex string
     * @param reverseMapping
     *            if not null, receives each decoded character with its code
     * @return the decoded text
     * @throws PDFException
     */
	protected String getCIDTextForNonEmbFont(String encodedText, boolean returnMapEntry, HashMap reverseMapping) throws PDFException {
		
		// With a non-empty ToUnicode map the codes are only split into chars here by
		// decodeRawCIDString. Only when that map is absent or empty and a CMap map has entries are
		// the codes decoded through decodeCIDStringWithMaps.
		ensureToUnicodeLoaded();
		if((null != charCodeToUnicodeMap) && !(charCodeToUnicodeMap.isEmpty())) 
			return decodeRawCIDString(encodedText, returnMapEntry, reverseMapping);
		else if(((null == primaryCharMap) || (primaryCharMap.size()== 0)) && ((secondaryCharMap == null) || 
		(secondaryCharMap.size()<= 0)))
			return decodeRawCIDString(encodedText, returnMapEntry, reverseMapping);
		else
			return decodeCIDStringWithMaps(encodedText, returnMapEntry, reverseMapping);
	}

    /**
     * Ensures the load of the CMap resource specified 
     * if not already loaded
     * 
     * @throws PDFException
     */
    private synchronized void ensureCMapLoaded() throws PDFException {
    	
	    	// An existing map, even an empty one, counts as loaded, so this method parses the CMap
	    	// at most once; synchronization keeps concurrent callers from building the maps twice.
	    	if ((primaryCharMap != null) || (secondaryCharMap != null)) {
				return;
			}
			
			// Font types 4 and 5 get no CMap maps here; for a vertical font of these types
			// ensureToUnicodeLoaded loads a resource named from registry and ordering instead.
			if((fontType == 4 )||(fontType == 5)){
				return ;
			}
					
			CMapParser cMapParser = new CMapParser();

			// Fresh maps are created even when neither source is set, which still marks the CMap
			// as loaded; when both sources are set, both are parsed into the same maps.
			if (useCMapObject) {
				primaryCharMap = new HashMap();
				secondaryCharMap = new HashMap();
				if (cmapSource != null) {
					if(cmapSource instanceof String){
						
						cMapParser.loadCMapResource((String) cmapSource, primaryCharMap,
								secondaryCharMap, true);
					}
					else if(cmapSource instanceof ByteBuffer){
						
						cMapParser.parseCMapBufferWithFallback((ByteBuffer) cmapSource,
								primaryCharMap, secondaryCharMap, true);
						
					}
				 }
				
				if(cmapBuffer!= null){
					cMapParser.parseCMapBufferWithFallback(cmapBuffer, primaryCharMap, secondaryCharMap, true);
				}
				
			} else {
				// A name that fails the prefix check leaves both maps null, so this check runs
				// again on every later call.
				if (cmapName != null
						&& !(cmapName.toLowerCase().startsWith(Rectangle.decodeString("")))) {
					primaryCharMap = new HashMap();
					secondaryCharMap = new HashMap();
					cMapParser.loadCMapResource(cmapName, primaryCharMap,
							secondaryCharMap, true);
				}
			}
	    
		
	}    
    
    void setCidToGidMap(ByteBuffer map) {
		this.cidToGidMap = map;
		
	}

    void setCMapName(String cMapName) {
        this.cmapName = cMapName;
    }

    /**
     * Returns null for every input.
     */
    @Override
    protected String[] getEncodedTexForEmbFont(String decodedText) {

        return null;
    }
    
    int getDefaultGlyph(){
    	return defaultGlyph;
    }
    
    
	/**
	 * Maps each non-zero character of the text through the given map;
	 * characters without a mapping are kept as they are.
	 *
	 * @param fontMap map from character codes to an Integer or an int array
	 * @param decodedText the input text
	 * @return the mapped text
	 */
	private String mapTextViaMap(HashMap fontMap, String decodedText) {

		int charToCompare = 0;
		StringBuffer encodedText = new StringBuffer();
		int mappedValue = 0;
		
		Object mapValue = null;
		for (int i = 0; i < decodedText.length(); i++)
		{
			charToCompare = decodedText.charAt(i);
			// Chars with value 0 are dropped from the result.
			if(charToCompare!= 0){
				// The int is boxed to an Integer key, so the map must be keyed by Integer.
				// Example: with 65 mapped to 0x30A2, the chars A, 0, B become 0x30A2 followed by
				// B.
				mapValue = fontMap.get((charToCompare));

				if(mapValue != null){
					if (mapValue instanceof Integer){
						mappedValue = ((Integer)mapValue).intValue();
						encodedText.append((char)mappedValue);
					}
					else{
						int[] intArray = (int[])mapValue;
						for (int j = 0; j < intArray.length; j++){
							
							encodedText.append((char)intArray[j]);
						}

					}

				}
				else{
					encodedText.append(decodedText.charAt(i));
				}
			}
		}
		
		return encodedText.toString();
		
	}

	/**
	 * returns the CID text for embedded font
	 *
	 * @param encodedText
	 *            encoded text string from file
	 *         
	 * @return  decodes the CID value to character code mapping through the primary 
	 * and secondary cmap mappings 
	 * @throws PDFException 
	 */
	protected String getCIDTextForEmbFont(String encodedText, boolean returnMapEntry, HashMap reverseMapping)
			throws PDFException {
		// With a CIDToGIDMap, maps that exist select decodeCIDStringWithMaps even when they are
		// empty; without one, at least one map must hold entries, otherwise the raw decoder is
		// used.
		ensureCMapLoaded();
		if(cidToGidMap != null) {
			if((primaryCharMap == null) && (secondaryCharMap == null))
				return decodeRawCIDString(encodedText, returnMapEntry, reverseMapping);
			else
				return decodeCIDStringWithMaps(encodedText, returnMapEntry, reverseMapping);			
		}
				
		else if(((primaryCharMap != null) && (primaryCharMap.size()> 0)) || ((secondaryCharMap != null) && (secondaryCharMap.size()> 0)))
			return decodeCIDStringWithMaps(encodedText, returnMapEntry, reverseMapping);
		else
			return decodeRawCIDString(encodedText, returnMapEntry, reverseMapping);
	}

	String getRegistry() {
		return registry;
	}

	/**
	 * returns the encoded text for non embedded fonts
	 *
	 * @param encodedText
	 *            encoded text string from file
	 *         
	 * @return  the text mapped through the ToUnicode map or the composite
	 * map, or the input text when neither is available
	 * @throws PDFException 
	 */
	@Override
	protected String getEncodedTextForNonEmbFont(String encodedText)
			throws PDFException {
		
		ensureToUnicodeLoaded();
		
		// The ToUnicode map takes precedence; the composite map applies only while primaryCharMap
		// holds entries, and with neither the codes pass through unchanged.
		if((charCodeToUnicodeMap != null) && !(charCodeToUnicodeMap.isEmpty()))
			return mapTextViaMap(charCodeToUnicodeMap, encodedText);
		else if((primaryCharMap != null) && !(primaryCharMap.isEmpty()) && (compositeNameMap != null))
			return mapTextViaMap(compositeNameMap, encodedText);
		else
			return encodedText;
		
	}

	String getOrdering() {
		
		return this.ordering ;
		
	}	
	
	/**
	* Ensures the load of ToUnicode CMap resource specified
	* if not already loaded
	*
	* @throws PDFException
	*/
   private synchronized void ensureToUnicodeLoaded() throws PDFException {
	   
	   
	   // Returns early once a ToUnicode map exists, even an empty one, or when primaryCharMap has
	   // entries and either the composite map exists or the font is not vertical; a vertical font
	   // with CMap maps but no composite map goes on to load it.
	   if ((charCodeToUnicodeMap != null) || ((primaryCharMap != null) && primaryCharMap.size()> 0 && (compositeNameMap != null || !vertical))){
		   return;
	   }
		
	   CMapParser cMapToUnicodeParser  = new CMapParser();
		
	   // A ToUnicode stream, when present, is the only source parsed; every other branch requires
	   // vertical.
	   if ((ToUnicodeStream != null)) {
		   if(charCodeToUnicodeMap == null)
		   charCodeToUnicodeMap = new HashMap();
		   
		   cMapToUnicodeParser.parseCMapBuffer(ToUnicodeStream, charCodeToUnicodeMap);
			
	   }else if (((fontType == 4 )||(fontType == 5))&& vertical)  {
		   if(charCodeToUnicodeMap == null)
			   charCodeToUnicodeMap = new HashMap();
		   
		   // The resource name is built from registry and ordering; a name that fails the prefix
		   // check is replaced by a fixed name.
		   String url = registry + PDFCCITT4DecodeFilter.decodeString("") + ordering 
						+ Rectangle.decodeString("") + PDFCCITT4DecodeFilter.decodeString("");
		   if(url.toLowerCase().startsWith(Rectangle.decodeString(""))){
				   url = PDFCCITT4DecodeFilter.decodeString("");
		   }
		   cMapToUnicodeParser.loadCMapResource(url, charCodeToUnicodeMap, null, false);					
		
	   }
		else if ((useCMapObject) && vertical) {
				
				// Reads the same sources as ensureCMapLoaded, but into new maps that replace any
				// maps built there.
				primaryCharMap = new HashMap();
				secondaryCharMap = new HashMap();
				if (cmapSource != null) {
					if(cmapSource instanceof String){
						
						cMapToUnicodeParser.loadCMapResource((String) cmapSource, primaryCharMap,
								secondaryCharMap, true);
					}
					else if(cmapSource instanceof ByteBuffer){
						
						cMapToUnicodeParser.parseCMapBufferWithFallback((ByteBuffer) cmapSource,
								primaryCharMap, secondaryCharMap, true);
						
					}
				 }
				
				if(cmapBuffer!= null){
					cMapToUnicodeParser.parseCMapBufferWithFallback(cmapBuffer, primaryCharMap, secondaryCharMap, true);
				}
			
				 if(compositeNameMap == null)
					 compositeNameMap = new HashMap();
				
				// loading the map named after registry and ordering
				 
				 String compositeRegistryOrdering = registry + Rectangle.decodeString("") + ordering + 
				 		PDFCCITT4DecodeFilter.decodeString("") + Rectangle.decodeString("");
				 
				 cMapToUnicodeParser.loadCMapResource(compositeRegistryOrdering, compositeNameMap, null, false);
				
			}
			else if(cmapName != null && !(cmapName.toLowerCase().startsWith(PDFCCITT4DecodeFilter.decodeString("")))  && vertical){
				
				// Maps already created by ensureCMapLoaded are reused, and cmapName is loaded into
				// them again.
				if(primaryCharMap == null){
					
					primaryCharMap = new HashMap();
					secondaryCharMap = new HashMap();
				}
				cMapToUnicodeParser.loadCMapResource(cmapName, primaryCharMap, secondaryCharMap, true);

				 if(compositeNameMap == null)
					 compositeNameMap = new HashMap();
				
				// loading the map named after registry and ordering
				 String compositeRegistryOrdering = registry + Rectangle.decodeString("") + ordering + 
				 		PDFCCITT4DecodeFilter.decodeString("") + Rectangle.decodeString("");

				 cMapToUnicodeParser.loadCMapResource(compositeRegistryOrdering, compositeNameMap, null, false);
			}	
		
		// Unless a non-empty ToUnicode map exists or all three CMap maps hold entries, every
		// existing map is emptied but kept. The emptied maps still count as loaded for
		// ensureCMapLoaded, and a kept ToUnicode map, even an empty one, stops this method from
		// running again.
		if((charCodeToUnicodeMap == null || charCodeToUnicodeMap.isEmpty()) 
				&& (primaryCharMap == null || primaryCharMap.isEmpty() || secondaryCharMap == null || secondaryCharMap.size() == 0 || compositeNameMap == null || compositeNameMap.isEmpty())){
			
			if(charCodeToUnicodeMap != null)
				charCodeToUnicodeMap.clear();	
			
			if(primaryCharMap != null)
				primaryCharMap.clear();	
			
			if(secondaryCharMap != null)
				secondaryCharMap.clear();	
			
			if(compositeNameMap != null)
				compositeNameMap.clear();	
			
		}
		
		return;
   }
}
