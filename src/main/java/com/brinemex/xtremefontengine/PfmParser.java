package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

/**
 * Class for parsing Type1 PFM files
 */
class PfmParser extends Type1Handler implements IType1PFM {

	/**
	 * the PFM file
	 */
	FontReader file;
	/**
	 * the character width table
	 */
	private Hashtable charWidthTable = new Hashtable();
	/**
	 * the font version
	 */
	private short version;
	/**
	 * the size of the entire PFM file
	 */
	private int size;
	/**
	 * name of the copyright holder
	 */
	private String copyright;
	/**
	 * type of font
	 */
	private short type;
	/**
	 * point size at which this was digitized
	 */
	private short point;
	/**
	 * VertRes
	 */
	private short vertRes;
	/**
	 * HorizRes
	 */
	private short horizRes;
	/**
	 * distance from top of char cell to baseline
	 */
	private short ascent;
	/**
	 * amount of internal leading included in dfPixHeight
	 */
	private short internalLeading;
	/**
	 * amount of external leading supplied by driver
	 */
	private short externalLeading;
	/**
	 * italic flag
	 */
	private byte italic;
	/**
	 * underline flag
	 */
	private byte underline;
	/**
	 * strikeout flag
	 */
	private byte strikeOut;
	/**
	 * weight
	 */
	private short weight;
	/**
	 * character set
	 */
	private byte charSet;
	/**
	 * pixel width if character is fixed width
	 */
	private short pixWidth;
	/**
	 * pixel height if character is fixed height
	 */
	private short pixHeight;
	/**
	 * pitch and family of the font
	 */
	private byte pitchAndFamily;
	/**
	 * average character width
	 */
	private short avgWidth;
	/**
	 * maximum character width
	 */
	private short maxWidth;
	/**
	 * first character
	 */
	private byte firstChar;
	/**
	 * last character
	 */
	private short lastChar;
	/**
	 * default character
	 */
	private byte defaultChar;
	/**
	 * break character
	 */
	private byte breakChar;
	/**
	 * the width of the font in bytes
	 */
	private short widthBytes;
	/*
	 * pointer in PFM file to font-type
	 */
	private int device;
	/*
	 * pointer in PFM file to face-name buffer
	 */
	private int face;
	/*
	 * reserved
	 */
	private int bitsPointer;
	/*
	 * reserved
	 */
	private int bitsOffset;
	/**
	 * size of this table
	 */
	private short sizeFields;
	/*
	 * offset to extended text metrics data
	 */
	private int extMetricsOffset;
	/*
	 * pointer in PFM file to character positioning table
	 */
	private int extentTable;
	/**
	 * pointer in PFM file to table of horizontal and vertical coordinate offset pair
	 */
	private int originTable;
	/**
	 * pointer in PFM file to table of kerning pairs
	 */
	private int kernPairTable;
	/**
	 * pointer in PFM file to table of kerning tracks
	 */
	private int trackKernTable;
	/*
	 * pointer in PFM file to the PostScript name
	 */
	private int driverInfo;
	/**
	 * reserved
	 */
	private int reserved;
	/**
	 * extTextMetricsSize
	 */
	private short extTextMetricsSize;
	/**
	 * pt size of orig design
	 */
	private short pointSize;
	/**
	 * orientation of the design
	 */
	private short orientation;
	/**
	 * master font height
	 */
	private short masterHeight;
	/**
	 * minimum scaling factor
	 */
	private short minScale;
	/**
	 * maximum scaling factor
	 */
	private short maxScale;
	/**
	 * dpi of master height
	 */
	private short masterUnits;
	/**
	 * distance from baseline of UC A
	 */
	private short capHeight;
	/**
	 * distance from baseline of x
	 */
	private short xHeight;
	/**
	 * positive distance from x line of 'd'
	 */
	private short lowerCaseAscent;
	/**
	 * distance below the baseline of y
	 */
	private short lowerCaseDescent;
	/**
	 * tangent of slant angle
	 */
	private short slant;
	/**
	 * position the superscript from baseline
	 */
	private short superScript;
	/**
	 * position the subscript from baseline
	 */
	private short subScript;
	/**
	 * size of the superscript
	 */
	private short superScriptSize;
	/**
	 * size of the subscript
	 */
	private short subScriptSize;
	/**
	 * offset of underline from baseline
	 */
	private short underlineOffset;
	/**
	 * thickness of the underline stroke
	 */
	private short underlineWidth;
	/**
	 * offset above the underline from baseline
	 */
	private short doubleUpperUnderlineOffset;
	/**
	 * offset below the underline from baseline
	 */
	private short doubleLowerUnderlineOffset;
	/**
	 * thickness of the upper underline stroke
	 */
	private short doubleUpperUnderlineWidth;
	/**
	 * thickness of the lower underline stroke
	 */
	private short doubleLowerUnderlineWidth;
	/**
	 * offset of strike-out line from baseline
	 */
	private short strikeOutOffset;
	/**
	 * thickness of strike-out line
	 */
	private short strikeOutWidth;
	/**
	 * number of kerning pairs
	 */
	private short kernPairs;
	/**
	 * number of kerning tracks
	 */
	private short kernTracks;
	/**
	 * kerning table
	 */
	private Hashtable kernTable = new Hashtable();
	/**
	 * minimum width of the character
	 */
	private short minWidth;
	/**
	 * the Windows face name of the font
	 */
	private String windowsName;
	/**
	 * the PostScript name of the font
	 */
	private String postscriptName;
	/**
	 * the device name
	 */
	private String deviceType;
	private Method[] methods;

	PfmParser() {
		super();
	}

	/**
	 * loads the specified PFM file
	 * 
	 * @param file
	 *            the PFM file
	 * @return whether the file is a PFM file
	 * @throws IOException
	 *             error
	 */
	boolean load(FontReader file, boolean isPFBExists, boolean isPFMExists,
			boolean isAFMExists, String pfbFilePath, String pfmFilePath,
			String afmFilePath) throws IOException {

		this.file = file;
		long fileLength = file.length();

		if (fileLength > 0) {
			file.seek(0);

			int byte1 = readLittleEndianShort();
			file.skipBytes(64);
			int byte2 = readLittleEndianShort();

			if ((byte1 == 256) && (byte2 == 129)) {
				isPFMExists = true;
			}
			// Matching filename if it contains PFB or AFM file also
			if (isPFMExists) {
				pfmFilePath = file.getAbsoluteFilePath();
				if(!isPFBExists){			
					String ext[] = { XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString("") };
					for (String ext1 : ext) {
						File tempFile = new File(pfmFilePath.substring(0,
								(pfmFilePath.length() - 4))
								+ ext1);
						if (tempFile.exists()) {
							Type1Font psfile = new Type1Font();
							// read the PFB type 1 font stream
							psfile.isValidType1Stream(file,
									isPFBExists, isPFMExists, isAFMExists, pfbFilePath,
									pfmFilePath, afmFilePath);
							isPFBExists = true;
							// build the pfb file full path
							pfbFilePath = pfmFilePath.substring(0,
									(pfmFilePath.length() - 4))
									+ ext1;
							break;
						}
					}
				}
				
				if(!isAFMExists){
					String ext[] = { XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString(""),
							XFEException.decodeString(""), XFEException.decodeString("") };
					for (String ext1 : ext) {
						File tempFile = new File(pfmFilePath.substring(0,
								(pfmFilePath.length() - 4))
								+ ext1);
						if (tempFile.exists()) {
							AfmParser afmhandler = new AfmParser();
							// read the AFM type 1 font stream
							afmhandler.load(file, isPFBExists,
									isPFMExists, isAFMExists, pfbFilePath, pfmFilePath,
									afmFilePath);
							isAFMExists = true;
							// build the afm file full path
							afmFilePath = pfmFilePath.subSequence(0,
									(pfmFilePath.length() - 4))
									+ ext1;
							break;
						}
					}				
				}
				
				parseTables();
			}
		}

		return isPFMExists;

	}

	/**
	 * parses and builds the PFM font tables
	 * 
	 * @throws IOException
	 *             error
	 */
	private void parseTables() throws IOException {
		// Read all properties from the file
		readHeader();
		readExtendedHeader();
		if (extMetricsOffset > 0)
			readExtMetrics();
		
		readStrings();
		if (extentTable > 0)
			readCharWidths();

		if (kernPairTable > 0)
			readKernPairs();
	}

	/**
	 * reads the PFM kerning pairs
	 * 
	 * @throws IOException
	 *             unexpected end of stream
	 */
	private void readKernPairs() throws IOException {

		/*
		 * first read 2 bytes that encode the number of kerning pairs specified in
		 * this section
		 */
		file.seek(kernPairTable);
		int pairCount = (short) readLittleEndianShort();
		/*
		 * each entry consists of 4 bytes: one for the code of the first character
		 * in the pair, one for the code of the second character in the pair, and
		 * two for the kerning amount
		 */
		while (pairCount > 0) {

			int char1 = (byte) readUnsignedByte();
			pairCount--;
			int char2 = (byte) readUnsignedByte();
			int kernAmt = (short) readLittleEndianShort();
			if (kernAmt > 32768) {
				kernAmt = -(65536 - kernAmt);
			}
			Hashtable kerningTable = (Hashtable) kernTable.get(char1);

			if (kerningTable == null)
				kerningTable = new Hashtable();

			if (!kerningTable.containsKey(char2)) {
				kerningTable.put(char2, kernAmt);
			}

			if (!kernTable.containsKey(char1))
				kernTable.put(char1, kerningTable);

		}

	}

	/**
	 * reads the PFM char extent data
	 * 
	 * @throws IOException
	 *             unexpected end of stream
	 */
	private void readCharWidths() throws IOException {

		file.seek(extentTable);
		/*
		 * the table is an array of widths, one for each character from firstChar
		 * to lastChar
		 */
		minWidth = maxWidth;
		for (short i = firstChar; i <= lastChar; i++) {
			charWidthTable.put(i, (short) readLittleEndianShort());
			if ((Short) charWidthTable.get(i) < minWidth)
				minWidth = (Short) charWidthTable.get(i);
		}

	}

	/**
	 * reads the PFM extended metrics data
	 * 
	 * @throws IOException
	 *             unexpected end of stream
	 */
	private void readExtMetrics() throws IOException {

		file.seek(extMetricsOffset);

		// size -- of extended metrics table
		extTextMetricsSize = (short) readLittleEndianShort();
		pointSize = (short) readLittleEndianShort();
		orientation = (short) readLittleEndianShort();
		masterHeight = (short) readLittleEndianShort();
		minScale = (short) readLittleEndianShort();
		maxScale = (short) readLittleEndianShort();
		masterUnits = (short) readLittleEndianShort();
		capHeight = (short) readLittleEndianShort();
		xHeight = (short) readLittleEndianShort();
		lowerCaseAscent = (short) readLittleEndianShort();
		lowerCaseDescent = (short) readLittleEndianShort();
		slant = (short) readLittleEndianShort();
		superScript = (short) readLittleEndianShort();
		subScript = (short) readLittleEndianShort();
		superScriptSize = (short) readLittleEndianShort();
		subScriptSize = (short) readLittleEndianShort();
		underlineOffset = (short) readLittleEndianShort();
		underlineWidth = (short) readLittleEndianShort();
		doubleUpperUnderlineOffset = (short) readLittleEndianShort();
		doubleLowerUnderlineOffset = (short) readLittleEndianShort();
		doubleUpperUnderlineWidth = (short) readLittleEndianShort();
		doubleLowerUnderlineWidth = (short) readLittleEndianShort();
		strikeOutOffset = (short) readLittleEndianShort();
		strikeOutWidth = (short) readLittleEndianShort();
		kernPairs = (short) readLittleEndianShort();
		kernTracks = (short) readLittleEndianShort();

	}

	/**
	 * reads the font strings
	 * 
	 * @throws IOException
	 *             unexpected end of stream
	 */
	private void readStrings() throws IOException {
		List<Byte> stringBytesList = new ArrayList<Byte>();

		// Windows or Device name.
		if (device > 0) {
			file.seek(device);
			byte data = 0;

			while ((data = (byte) readUnsignedByte()) != 0) {
				stringBytesList.add((byte) data);
			}
			byte[] stringBytes = new byte[stringBytesList.size()];
			for (int i = 0; i < stringBytesList.size(); i++) {
				stringBytes[i] = stringBytesList.get(i).byteValue();
			}
			deviceType = new String(stringBytes);
			stringBytesList.clear();
		}

		// Font name
		if (face > 0) {
			file.seek(face);
			byte data = 0;

			while ((data = (byte) readUnsignedByte()) != 0) {
				stringBytesList.add((byte) data);
			}
			byte[] stringBytes = new byte[stringBytesList.size()];
			for (int i = 0; i < stringBytesList.size(); i++) {
				stringBytes[i] = stringBytesList.get(i).byteValue();
			}
			windowsName = new String(stringBytes);
			stringBytesList.clear();
		}

		// PostScript name
		if (driverInfo > 0) {
			file.seek(driverInfo);
			byte data = 0;

			while ((data = (byte) readUnsignedByte()) != 0) {
				stringBytesList.add((byte) data);
			}
			byte[] stringBytes = new byte[stringBytesList.size()];
			for (int i = 0; i < stringBytesList.size(); i++) {
				stringBytes[i] = stringBytesList.get(i).byteValue();
			}
			postscriptName = new String(stringBytes);
			stringBytesList.clear();
		}

	}

	/**
	 * Reads two bytes in little-endian order through the I/O System
	 * 
	 * @return the unsigned 16-bit value
	 * 
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	private int readLittleEndianShort() throws IOException {
		int value = file.readShort();
		return ((value & 0x0000FF00) >>> 8) + ((value & 0x000000FF) << 8);
	}

	/**
	 * Reads four bytes in little-endian order through the I/O System
	 * 
	 * @return the 32-bit value
	 * 
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	private long readLittleEndianInt() throws IOException {
		int value = file.readInt();
		return ((value & 0xFF000000) >>> 24) + ((value & 0x00FF0000) >>> 8)
				+ ((value & 0x0000FF00) << 8) + ((value & 0x000000FF) << 24);
	}

	/**
	 * reads a zero-terminated string from the PFM file
	 * 
	 * @return the string read
	 * @throws IOException
	 *             unexpected end of stream
	 */
	public String readStringPFM() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int ch;
		for (ch = file.read(); ch > 0; ch = file.read()) {
			buffer.append((char) ch);
		}
		if (ch == -1) {
			throw new EOFException(XFEException.decodeString(""));
		}
		return buffer.toString();
	}

	/**
	 * parses and initializes the header section of the PFM file
	 * 
	 * @throws IOException
	 *             stream already closed or end of stream reached
	 */
	private void readHeader() throws IOException {

		/*
		 * begin reading the encoded typeface metrics and printer parameters at the
		 * first byte (file position 0) of the PFM file.
		 */
		file.seek(0);
		// dfVersion -- should always be 256
		version = (short) readLittleEndianShort();
		// dfSize -- the size of the entire PFM file
		size = (int) readLittleEndianInt();
		// dfCopyright -- name of the copyright holder
		byte nameBytes[] = new byte[60];
		file.read(nameBytes, 0, nameBytes.length);
		copyright = new String(nameBytes);
		// dfType -- type of font
		type = (short) readLittleEndianShort();
		// dfPoint -- point size at which this was digitized
		point = (short) readLittleEndianShort();
		// dfVertRes -- VertRes
		vertRes = (short) readLittleEndianShort();
		// dfHorizRes -- HorizRes
		horizRes = (short) readLittleEndianShort();
		// dfAscent -- distance from top of char cell to baseline
		ascent = (short) readLittleEndianShort();
		// dfInternalLeading -- amount of internal leading included in dfPixHeight
		internalLeading = (short) readLittleEndianShort();
		// dfExternalLeading -- amount of external leading supplied by driver
		externalLeading = (short) readLittleEndianShort();
		// dfItalic -- italic flag
		italic = (byte) readUnsignedByte();
		// dfUnderline -- underline flag
		underline = (byte) readUnsignedByte();
		// dfStrikeOut -- strikeout flag
		strikeOut = (byte) readUnsignedByte();
		// dfWeight -- weight
		weight = (short) readLittleEndianShort();
		// dfCharSet -- character set
		charSet = (byte) readUnsignedByte();
		// dfPixWidth -- pixel width if character is fixed width
		pixWidth = (short) readLittleEndianShort();
		// dfPixHeight -- pixel height if character is fixed height
		pixHeight = (short) readLittleEndianShort();
		// dfPitchAndFamily -- pitch and family
		pitchAndFamily = (byte) readUnsignedByte();
		// dfAvgWidth -- Average character width
		avgWidth = (short) readLittleEndianShort();
		// dfMaxWidth -- Maximum character width
		maxWidth = (short) readLittleEndianShort();
		// dfFirstChar -- First char
		firstChar = (byte) readUnsignedByte();
		// dfLastChar -- Last char
		lastChar = readUnsignedByte();
		// dfDefaultChar -- Default char
		defaultChar = (byte) readUnsignedByte();
		// dfBreakChar -- Break char
		breakChar = (byte) readUnsignedByte();
		// _dfWidthBytes_ -- the width of the font in bytes
		widthBytes = (short) readLittleEndianShort();
		// dfDevice -- pointer in PFM file to font-type
		device = (int) readLittleEndianInt();
		// dfFace -- pointer in PFM file to face-name buffer
		face = (int) readLittleEndianInt();
		// dfBitsPointer -- reserved
		bitsPointer = (int) readLittleEndianInt();
		// dfBitsOffset -- reserved
		bitsOffset = (int) readLittleEndianInt();

	}

	/**
	 * parses and initializes the extended header section from the PFM file
	 * 
	 * @throws IOException
	 *             stream already closed or end of stream reached
	 */
	private void readExtendedHeader() throws IOException {

		// the extension fields start at file position 117 (0x75)
		file.seek(117);
		// sizeFields -- size of this table
		sizeFields = (short) readLittleEndianShort();
		// dfExtMetricsOffset -- offset to extended text metrics data
		extMetricsOffset = (int) readLittleEndianInt();
		// dfExtentTable -- pointer in PFM file to character positioning table
		extentTable = (int) readLittleEndianInt();
		// dfOriginTable -- pointer in PFM file to table of horizontal and vertical
		// coordinate offset pair
		originTable = (int) readLittleEndianInt();
		// dfPairKernTable -- pointer in PFM file to table of kerning pairs
		kernPairTable = (int) readLittleEndianInt();
		// dfTrackKernTable -- pointer in PFM file to table of kerning tracks
		trackKernTable = (int) readLittleEndianInt();
		// dfDriverInfo -- pointer in PFM file to the PostScript name
		driverInfo = (int) readLittleEndianInt();
		// dfReserved -- reserved
		reserved = (int) readLittleEndianInt();

	}

	/**
	 * @return Returns the version.
	 */
	public short getVersion() {
		return version;
	}

	private short readUnsignedByte() throws IOException {
		int value = file.readByte();
		value = (((value & 0x000000F0) >>> 4) << 4) + (value & 0x000000000F);
		return (short) value;

	}

	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return Returns the copyright.
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @return Returns the type.
	 */
	public short getType() {
		return type;
	}

	/**
	 * @return Returns the point.
	 */
	public short getPoint() {
		return point;
	}

	/**
	 * @return Returns the vertRes.
	 */
	public short getVertRes() {
		return vertRes;
	}

	/**
	 * @return Returns the horizRes.
	 */
	public short getHorizRes() {
		return horizRes;
	}

	/**
	 * @return Returns the ascent.
	 */
	public int getAscent() {
		return ascent;
	}

	/**
	 * @return Returns the internalLeading.
	 */
	public short getInternalLeading() {
		return internalLeading;
	}

	/**
	 * @return Returns the externalLeading.
	 */
	public short getExternalLeading() {
		return externalLeading;
	}

	/**
	 * @return Returns the italic.
	 */
	public byte getItalic() {
		return italic;
	}

	/**
	 * @return Returns the underline.
	 */
	public byte getUnderline() {
		return underline;
	}

	/**
	 * @return Returns the strikeOut.
	 */
	public byte getStrikeOut() {
		return strikeOut;
	}

	/**
	 * @return Returns the weight.
	 */
	public short getWeight() {
		return weight;
	}

	/**
	 * @return Returns the charSet.
	 */
	public byte getCharSet() {
		return charSet;
	}

	/**
	 * @return Returns the pixWidth.
	 */
	public short getPixWidth() {
		return pixWidth;
	}

	/**
	 * @return Returns the pixHeight.
	 */
	public short getPixHeight() {
		return pixHeight;
	}

	/**
	 * @return Returns the pitchAndFamily.
	 */
	public byte getPitchAndFamily() {
		return pitchAndFamily;
	}

	/**
	 * @return Returns the avgWidth.
	 */
	public short getAvgWidth() {
		return avgWidth;
	}

	/**
	 * @return Returns the maxWidth.
	 */
	public short getMaxWidth() {
		return maxWidth;
	}

	/**
	 * @return Returns the firstChar.
	 */
	public byte getFirstChar() {
		return firstChar;
	}

	/**
	 * @return Returns the lastChar.
	 */
	public short getLastChar() {
		return lastChar;
	}

	/**
	 * @return Returns the defaultChar.
	 */
	public byte getDefaultChar() {
		return defaultChar;
	}

	/**
	 * @return Returns the breakChar.
	 */
	public byte getBreakChar() {
		return breakChar;
	}

	/**
	 * @return Returns the widthBytes.
	 */
	public short getWidthBytes() {
		return widthBytes;
	}

	/**
	 * @return Returns the device.
	 */
	public int getDevice() {
		return device;
	}

	/**
	 * @return Returns the face.
	 */
	public int getFace() {
		return face;
	}

	/**
	 * @return Returns the bitsPointer.
	 */
	public int getBitsPointer() {
		return bitsPointer;
	}

	/**
	 * @return Returns the bitsOffset.
	 */
	public int getBitsOffset() {
		return bitsOffset;
	}

	/**
	 * @return Returns the sizeFields.
	 */
	public short getSizeFields() {
		return sizeFields;
	}

	/**
	 * @return Returns the extMetricsOffset.
	 */
	public int getExtMetricsOffset() {
		return extMetricsOffset;
	}

	/**
	 * @return Returns the extentTable.
	 */
	public int getExtentTable() {
		return extentTable;
	}

	/**
	 * @return Returns the originTable.
	 */
	public int getOriginTable() {
		return originTable;
	}

	/**
	 * @return Returns the kernPairTable.
	 */
	public int getKernPairTable() {
		return kernPairTable;
	}

	/**
	 * @return Returns the trackKernTable.
	 */
	public int getTrackKernTable() {
		return trackKernTable;
	}

	/**
	 * @return Returns the driverInfo.
	 */
	public int getDriverInfo() {
		return driverInfo;
	}

	/**
	 * @return Returns the reserved.
	 */
	public int getReserved() {
		return reserved;
	}

	/**
	 * @return Returns the extTextMetricsSize.
	 */
	public short getExtTextMetricsSize() {
		return extTextMetricsSize;
	}

	/**
	 * @return Returns the pointSize.
	 */
	public short getPointSize() {
		return pointSize;
	}

	/**
	 * @return Returns the orientation.
	 */
	public short getOrientation() {
		return orientation;
	}

	/**
	 * @return Returns the masterHeight.
	 */
	public short getMasterHeight() {
		return masterHeight;
	}

	/**
	 * @return Returns the minScale.
	 */
	public short getMinScale() {
		return minScale;
	}

	/**
	 * @return Returns the maxScale.
	 */
	public short getMaxScale() {
		return maxScale;
	}

	/**
	 * @return Returns the masterUnits.
	 */
	public short getMasterUnits() {
		return masterUnits;
	}

	/**
	 * @return Returns the capHeight.
	 */
	public short getCapHeight() {
		return capHeight;
	}

	/**
	 * @return Returns the xHeight.
	 */
	public short getXHeight() {
		return xHeight;
	}

	/**
	 * @return Returns the lowerCaseAscent.
	 */
	public short getLowerCaseAscent() {
		return lowerCaseAscent;
	}

	/**
	 * @return Returns the lowerCaseDescent.
	 */
	public short getLowerCaseDescent() {
		return lowerCaseDescent;
	}

	/**
	 * @return Returns the slant.
	 */
	public short getSlant() {
		return slant;
	}

	/**
	 * @return Returns the superScript.
	 */
	public short getSuperScript() {
		return superScript;
	}

	/**
	 * @return Returns the subScript.
	 */
	public short getSubScript() {
		return subScript;
	}

	/**
	 * @return Returns the superScriptSize.
	 */
	public short getSuperScriptSize() {
		return superScriptSize;
	}

	/**
	 * @return Returns the subScriptSize.
	 */
	public short getSubScriptSize() {
		return subScriptSize;
	}

	/**
	 * @return Returns the underlineOffset.
	 */
	public short getUnderlineOffset() {
		return underlineOffset;
	}

	/**
	 * @return Returns the underlineWidth.
	 */
	public short getUnderlineWidth() {
		return underlineWidth;
	}

	/**
	 * @return Returns the doubleUpperUnderlineOffset.
	 */
	public short getDoubleUpperUnderlineOffset() {
		return doubleUpperUnderlineOffset;
	}

	/**
	 * @return Returns the doubleLowerUnderlineOffset.
	 */
	public short getDoubleLowerUnderlineOffset() {
		return doubleLowerUnderlineOffset;
	}

	/**
	 * @return Returns the doubleUpperUnderlineWidth.
	 */
	public short getDoubleUpperUnderlineWidth() {
		return doubleUpperUnderlineWidth;
	}

	/**
	 * @return Returns the doubleLowerUnderlineWidth.
	 */
	public short getDoubleLowerUnderlineWidth() {
		return doubleLowerUnderlineWidth;
	}

	/**
	 * @return Returns the strikeOutOffset.
	 */
	public short getStrikeOutOffset() {
		return strikeOutOffset;
	}

	/**
	 * @return Returns the strikeOutWidth.
	 */
	public short getStrikeOutWidth() {
		return strikeOutWidth;
	}

	/**
	 * @return Returns the kernPairs.
	 */
	public short getKernPairs() {
		return kernPairs;
	}

	/**
	 * @return Returns the kernTracks.
	 */
	public short getKernTracks() {
		return kernTracks;
	}

	/**
	 * @return Returns the kernTable.
	 */
	public Hashtable getKernTable() {
		return kernTable;
	}

	/**
	 * @return Returns the minWidth.
	 */
	public short getMinWidth() {
		return minWidth;
	}

	/**
	 * @return Returns the windowsName.
	 */
	public String getWindowsName() {
		return windowsName;
	}

	/**
	 * @return Returns the postscriptName.
	 */
	public String getPostscriptName() {
		return postscriptName;
	}

	/**
	 * @return Returns the deviceType.
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Returns the property count of this Font
	 * 
	 * @return the number of property list
	 */
	public int getPropertyCount() {
		return 0;
	}

	/**
	 * Returns the opened font properties
	 * 
	 * @return FontPropertyInfo the font properties
	 */
	public FontPropertyInfo getPropertyInfo() {
		return null;
	}

	/**
	 * @return Returns the charWidthTable.
	 */
	public Hashtable getCharWidthTable() {
		return charWidthTable;
	}


}
