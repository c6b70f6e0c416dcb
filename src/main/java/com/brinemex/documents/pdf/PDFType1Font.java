/*
 * Supplies glyph, text and matrix data for a PDF font whose glyph procedures are streams in its
 * font dictionary. Glyph streams are found by name, first from the font's differences and else (in
 * getGlyphData only) from a code table chosen by fontType. They are resolved through the page's
 * document reader, decompressed and copied into a per-code byte cache shared by getGlyphData,
 * getGlyphBounds and getGlyphHeight. decodeText turns character codes into Unicode, parsing
 * ToUnicodeStream into charCodeToUnicodeMap on first use. setFontDict must run before any glyph
 * lookup, since each one reads fontDict.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class PDFType1Font extends AbstractPdfFont {
	
	private double[] fontMatrix;
	private PDFDict fontDict;
	private PDFPage page;
	/**
	 * Maps the decimal string of a character code to the decompressed bytes of its glyph stream;
	 * filled by the three glyph readers and cleared by dispose.
	 */
	private HashMap glyphCache;
	private PDFDict resources;
	private double[] textMatrix;
	private float defaultWidth;
	/**
	 * Keys are object indexes as decimal strings; each value is an ArrayList holding values in the
	 * order addIndexedValue received them, duplicates included.
	 */
	private HashMap indexedValues;
	/**
	 * Built lazily by decodeText from ToUnicodeStream; mapCharCodes reads each value as either an
	 * Integer or an int array.
	 */
	HashMap charCodeToUnicodeMap;
	ByteBuffer ToUnicodeStream;

	
	/**
	 * Starts with an empty glyph cache and no backing font; the font dictionary, matrices and
	 * resources arrive later through the setters.
	 */
	public PDFType1Font(PDFPage page) {
		this.page=page;
		this.glyphCache=new HashMap();
		font=null;
		isFontProcessorFont=false;
		firstChar=3;
	}

	PDFDict getFontDict() {
		return fontDict;
	}

	/**
	 * Only the map contents are cleared, so the same object can refill its caches if used again.
	 */
	protected void dispose() throws IOException {
		if ( glyphCache != null ) {
			glyphCache.clear();
		}
		if ( indexedValues != null ) {
			indexedValues.clear();
		}
		super.dispose();
	}
	
	String decodeText(String str) throws PDFException {

		
		// With no ToUnicode stream the map stays null, so every call takes the differences path
		// below.
		if ( charCodeToUnicodeMap == null ) {
			CMapParser p = new CMapParser();
			if ( ToUnicodeStream != null ) {
				if ( charCodeToUnicodeMap == null ) {
					charCodeToUnicodeMap = new HashMap();
				}
				p.parseCMapBuffer(ToUnicodeStream,charCodeToUnicodeMap);
			} 
		}
		// An empty parsed map is treated like a missing one.
		if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty()) {
			return mapCharCodes(charCodeToUnicodeMap, str);
		}
		StringBuffer newText = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ch1 = (int) (str.charAt(i));
			String s = getGlyphNameFromDifferences(ch1);
			// Difference names carry a leading character that is stripped before searching
			// glyphNames; a match selects the standard code at the same index.
			int index = s == null ? -1 : Arrays.asList(glyphNames).indexOf(s.substring(1));
			if (index != -1) {
				int b = standardCodes[index];
				// the standard codes are stored as octal digits
				int c = Integer.parseInt(String.valueOf(b), 8);
				// For example a stored 101 parses as octal to 65 and is appended as 'A'.
				newText.append((char)c);
			}
			else
				newText.append(str.charAt(i));
		}
		return newText.toString();
	}
	
	/**
	 * Nonzero chars are replaced by their mapping, one char for an Integer or one char per element
	 * of an int array; zero chars are dropped and unmapped chars copied unchanged.
	 */
	private String mapCharCodes(HashMap map, String str) {
		StringBuffer sb=new StringBuffer();
		int nChd = 0;
		int charID = 0;
		Object targetCodes = null;
		for (int j = 0; j < str.length(); j++) {
			nChd = (int) str.charAt(j);
			if (nChd != 0) {
				charID = nChd;
				targetCodes = map.get(new Integer(charID));
				if (targetCodes != null) {
					if (targetCodes instanceof Integer) {
						charID = ((Integer) targetCodes).intValue();
						sb.append((char)charID);
					} else {
						int[] codes = (int[]) targetCodes;
						for (int k = 0;k < codes.length; k++) {
							sb.append((char)codes[k]);
						}
					}
				} else {
					// if not present mapping is direct
					sb.append(str.charAt(j));
				}
			}
		}
		
		return sb.toString();
	}

	void setFontMatrix(double[] matrix) {
		this.fontMatrix=matrix;
	}

	void setFontDict(PDFDict fontDict) {
		this.fontDict=fontDict;
	}

	/**
	 * The cache is checked first. Otherwise the differences name is tried before glyphNameForCode,
	 * and null is returned when no name exists or the entry does not resolve to a stream.
	 */
	byte[] getGlyphData(int charCode) throws IOException, PDFException{
		Object glyphData=glyphCache.get(String.valueOf(charCode));
		if ( glyphData != null ) {
			return (byte[])glyphData;
		}

		String gName=getGlyphNameFromDifferences(charCode);
		PDFObject charProcObject=null;
		if(gName == null) {
			gName=glyphNameForCode(charCode);
			if ( gName == null ) {
				return null;
			}
			charProcObject=resolveObject(fontDict.getValue(new PDFName(gName)));		
		} else{
			charProcObject=resolveObject(fontDict.getValue(new PDFName(gName.substring(1))));		
		}

		if ( charProcObject != null && charProcObject instanceof PDFStream ) {
			PDFStream charProcStream=(PDFStream)charProcObject;

			PDFFilter.decompress(charProcStream);

			// Absolute reads leave the stream buffer's position unchanged.
			byte[] buffer = new byte[charProcStream.streamBuffer.capacity()];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = charProcStream.streamBuffer.get(i);
			}
						
			// Only successful loads are cached, so a missing glyph is looked up again on every
			// call.
			glyphCache.put(String.valueOf(charCode),buffer);
			
			return buffer;
		} else {
			return null;
		}
	}

	private PDFObject resolveObject(PDFObject obj) throws IOException, PDFException {
		return page.originDoc.reader.resolveReference(obj);
	}

	double[] getFontMatrix() {
		return this.fontMatrix;
	}

	/**
	 * Unlike getGlyphData this uses only the differences name, with no code-table fallback, and
	 * returns null when no glyph data is found. It returns width, height, wid and hgt taken from
	 * the first line of the glyph stream.
	 */
	float[] getGlyphBounds(int code) throws IOException, PDFException {
		float p1;
		float p2;
		float p3;
		float p4;
		float p5;
		float p6;
		float wid=0,hgt=0,width=0,height=0;
		Object  cachData=glyphCache.get(String.valueOf(code));
		byte[] data=null;
		if ( cachData != null) {
			data=(byte[])cachData;
		} else {
			String glyphName=getGlyphNameFromDifferences(code);
			if(glyphName == null)
				data=null;
			else {
				PDFObject tmpObj=(PDFObject)fontDict.getValue(new PDFName(glyphName.substring(1)));
				tmpObj=resolveObject(tmpObj);
				if(tmpObj != null) {
					if ( tmpObj != null && tmpObj instanceof PDFStream ) {
						PDFStream charProcStream=(PDFStream)tmpObj;
						PDFFilter.decompress(charProcStream);
						byte[] buffer = new byte[charProcStream.streamBuffer.capacity()];
						for (int i = 0; i < buffer.length; i++) {
							buffer[i] = charProcStream.streamBuffer.get(i);
						}
						
						glyphCache.put(String.valueOf(code),buffer);
						data= buffer;
					} else {
						data=null;
					}
				}
				else{
					data=null;
				}
			}
		}
		if (data == null)
			return null;
		// Only the first line of the glyph procedure is read.
		BufferedReader bf=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
		String str1 = bf.readLine();
		bf.close();
		String[] tokens = str1.trim().split(TXTReaderFormatterSettings.decodeText(""));
			float[] par = null;
			float[] pa=null;
			float num1;
			float num2;
			// operands precede their operator on the first line of the glyph procedure
			for (int i = 0; i < tokens.length; i++) {
				if(tokens[i].trim().equals("")) {
					num1 = Float.parseFloat(tokens[i - 1]);
					num2 = Float.parseFloat(tokens[i - 2]);
					par = new float[] {num2, num1};
				}
				else if(tokens[i].trim().equals("")) {
					p1 = Float.parseFloat(tokens[i - 1]);
					p2 = Float.parseFloat(tokens[i - 2]);
					p3 = Float.parseFloat(tokens[i - 3]);
					p4 = Float.parseFloat(tokens[i - 4]);
					p5 = Float.parseFloat(tokens[i - 5]);
					p6 = Float.parseFloat(tokens[i - 6]);
					pa = new float[] {p6, p5, p4, p3, p2, p1};
				}
			}
			// Six operands give elements 2 to 5. A two-operand result gives zero width and height,
			// and both wid and hgt take its first operand. With neither, all four stay 0.
			if(pa != null) {
				width = pa[2];
				height = pa[3];
				wid = pa[4];
				hgt = pa[5];
			}
			else if(par != null) {
				width = 0;
				height = 0;
				wid = par[0];
				hgt = par[0];
			}
		
		return new float[] {width, height, wid, hgt};
	}

	/**
	 * Tokens 2 to 5 of the glyph stream's first line are read as two points, and the height of the
	 * box they span is returned, capped at fontSize; 0 is returned when no glyph data is found.
	 */
	float getGlyphHeight(int code) throws IOException, PDFException {
		float wid=0,hgt=0,width=0,height=0;
		byte[] data;
		Object  cachData=glyphCache.get(String.valueOf(code));
		if ( cachData != null) {
			data=(byte[])cachData;
		} else {
			String glyphName=getGlyphNameFromDifferences(code);
			if(glyphName == null)
				data=null;
			else {
				PDFObject tmpObj=(PDFObject)fontDict.getValue(new PDFName(glyphName.substring(1)));
				tmpObj=resolveObject(tmpObj);
				if(tmpObj != null) {
					if ( tmpObj != null && tmpObj instanceof PDFStream ) {
						PDFStream charProcStream=(PDFStream)tmpObj;
						PDFFilter.decompress(charProcStream);
						byte[] buffer = new byte[charProcStream.streamBuffer.capacity()];
						for (int i = 0; i < buffer.length; i++) {
							buffer[i] = charProcStream.streamBuffer.get(i);
						}
						
						glyphCache.put(String.valueOf(code),buffer);
						data= buffer;
					} else {
						data=null;
					}
				}
				else{
					data=null;
				}
			}
		}
		if (data == null)
			return 0;
		BufferedReader bf=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
		String str1 = bf.readLine();
		bf.close();
		String[] tokens = str1.split(OfficeDocumentParser.decodeString(""));
			width = Float.parseFloat(tokens[2]);
			height = Float.parseFloat(tokens[3]);
			wid = Float.parseFloat(tokens[4]);
			hgt = Float.parseFloat(tokens[5]);

		GeneralPath p = new GeneralPath();

		p.moveTo(width, height);

		p.lineTo(wid, hgt);

		p.closePath();
		// The height is the vertical distance between the two points, for example (0,-10) and
		// (50,700) give 710.
		double bounds = p.getBounds2D().getHeight();
		if((float)bounds > fontSize)
			return (float)fontSize;
		else
			return (float)bounds;
	}

	/**
	 * The identity matrix is used when none is set or it lacks exactly six entries; a valid stored
	 * array is returned itself.
	 */
	double[] getTextMatrix() {
		
		if ( textMatrix != null && textMatrix.length == 6) {
			return textMatrix;
		} else{
			return new double[]{1,0,0,1,0,0};
		}
	}

	void setResources(PDFDict dict) {
		resources=dict;
	}

	PDFDict getResources() {
		return resources;
	}

	void setTextMatrix(double[] Tm) {
		textMatrix=Tm;
	}

	/**
	 * The six entries are written in order, each followed by a separator, and an unset or
	 * malformed matrix yields a fixed string instead; getBytes uses the platform default charset.
	 */
	byte[] getMatrixBytes() {
		String tmp="";
		if(textMatrix==null || textMatrix.length!=6){
			String str= OfficeDocumentParser.decodeString("");
			return str.getBytes();
		}
		for(int i=0;i<textMatrix.length;i++){
			tmp+=String.valueOf(textMatrix[i])+ TXTReaderFormatterSettings.decodeText("");
		}
		tmp+="";
		return tmp.getBytes();
	}

	/**
	 * The code is passed through decToOctal and matched against a table chosen by fontType: type 2
	 * searches defaultCodes and type 1 searches standardCodes, the matching index giving the name
	 * in glyphNames. Any other type yields null.
	 */
	private String glyphNameForCode(int code) {
		String glyphname = null;
		int decToOctal = decToOctal(code);
		
		switch ( fontType ) {
		case 2:
			switch ( decToOctal ) {
			case 312:
			{
				glyphname="space";
			}
			break;
			default:
			int idx=0;
			for(; idx<defaultCodes.length; idx++ ){
				if(defaultCodes[idx]==decToOctal){
					break;
				}
			}
			if(idx<defaultCodes.length){
				glyphname=glyphNames[idx];
			}
		}
			break;
		case 1:
			switch ( decToOctal ) {
			case 240:
				glyphname="space";
				break;
			case 255:
				glyphname="hyphen";
				break;
			default:
				int i=0;
				for(; i < standardCodes.length; i++){
					if(standardCodes[i]==decToOctal){
						break;
					}
				}
				if(i<standardCodes.length){
					glyphname=glyphNames[i];
					break;
				} else{
					// need a default type of bullet for chars other than defined ones
					if ( code > 32 && code<=255){
						glyphname="bullet";
					}
				}
			}
			break;
		default:
			break;
		}
		return glyphname;
	}

	float getDefaultWidth() {
		return defaultWidth;
	}

	void setDefaultWidth(float dw){
		this.defaultWidth=dw;
	}

	/**
	 * The map and the per-index list are created on first use.
	 */
	void addIndexedValue(int objIdx,Object val) {
		if (indexedValues==null){
			indexedValues=new HashMap();
		}
		String key=String.valueOf(objIdx);
		Object value=indexedValues.get(key);
		if(value!=null){
			ArrayList e=(ArrayList)value;
			e.add(val);
		}
		else{
			ArrayList e=new ArrayList();
			e.add(val);
			indexedValues.put(key,e);
		}
	}
	
	/**
	 * Returns null when nothing is stored for objIdx or index lies outside its list.
	 */
	Object getIndexedValue(int objIdx,int index) {
		if (indexedValues==null){
			return null;
		}
		String key=String.valueOf(objIdx);
		Object obj=indexedValues.get(key);
		if(obj!=null){
			ArrayList arrayList=(ArrayList)obj;
			if(index>=0 && index<arrayList.size()){
				return arrayList.get(index);
			}
		}
		return null;
	}
	
	/**
	 * This font supplies no encoded text and always returns null.
	 */
	protected String[] getEncodedTexForEmbFont(String str){
		return null;
	}
	
	
}
