package com.brinemex.documents.pdf.readers;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.pdf.PDFByteOutputStream;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFLong;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNull;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.word.ThemeFont;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Subset a TrueType font. This class will read only required glyphs, eg- those used in the document from the
 * TrueType font file.
 */
final class TrueTypeSubsetter {
	
	private int locaLength;
	
	private static final int compositeHeaderSize = 8;

	private static final int argsAreWordsFlag = 1;
	
	static final int[] log2Table = {
			0, 0, 1, 1, 2, 2, 2, 2, 
			3, 3, 3, 3, 3, 3, 3, 3, 
			4, 4, 4, 4, 4
	};	

	private int glyfLength;
	
	private PDFByteOutputStream locaOutput;
	
	private Hashtable tableDirectory;
	
	private long glyfOffset;
	
	private int[] locaOffsets;
	
	private static final int maxGlyphs = 128;
	
	private ArrayList glyphIds;
	
	private int[] glyphOffsets;
	
	private byte[] glyfData;
	
	private RandomAccessFile file;
	
	private String[] tableTags;
	
	private PDFByteOutputStream output;
	
	private Hashtable glyphSet;
	
	private static final int maxComponents = 64;

	private int calcChecksum(byte[] data) {
		int count = data.length / 4;
		int b0 = 0;
		int b1 = 0;
		int b2 = 0;
		int b3 = 0;
		int offset = 0;
		for (int i = 0; i < count; i++) {
			b0 += data[offset++] & 0xFF;
			b1 += data[offset++] & 0xFF;
			b2 += data[offset++] & 0xFF;
			b3 += data[offset++] & 0xFF;
		}
		return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
	}
	
	private void selectTagList() {
		if (compactTagList) {
			tableTags = TtfReader.compactTableTags;
		} else {
			tableTags = TtfReader.standardTableTags;
		}
	}
	
	private static final int componentFlagsMask = 1 << 5;
	
	private boolean shortLocaFormat;
	
	private TrueTypeSubsetter(String fileName, Hashtable glyphSet,
			Hashtable tableDirectory, int[] glyphOffsets,
			boolean shortLocaFormat, boolean compactTagList) 
	throws IOException {
		this.glyphSet = glyphSet;
		this.tableDirectory = tableDirectory;
		this.glyphOffsets = glyphOffsets;
		this.shortLocaFormat = shortLocaFormat;
		this.compactTagList = compactTagList;
		glyphIds = new ArrayList(glyphSet.keySet());
		file = new RandomAccessFile(fileName, "");
		output = new PDFByteOutputStream();
	}
	
	static PDFStream subset(String fileName, Hashtable glyphSet,
			Hashtable tableDirectory, int[] glyphOffsets,
			boolean shortLocaFormat, boolean writeFullTables, boolean compactTagList)
	throws IOException, PDFException {
		return new TrueTypeSubsetter(fileName, glyphSet, tableDirectory, glyphOffsets,
									shortLocaFormat, compactTagList).buildStream(writeFullTables);
	}
	
	private boolean compactTagList;
	
	/**
	 * Reads a composite glyph and adds its component glyphs to {@code glyphIds} and {@code glyphSet}.<br>
	 * 
	 * Glyph consists of a contour. If the contour count in a glyph is positive, then it is a simple glyph.<br>
	 * If the contour count is negative, then the glyph is a composite glyph. The composite glyph data consists of:<br>
	 * <li>An int16 value giving the number of contours. This is followed by the standard bounding box.
	 * <li>Component records, one for each component subglyph.
	 * <li>Optional instructions following the last component record if the WE_HAVE_INSTRUCTIONS bit is set.
	 * 
	 *
	 * @throws IOException
	 */
	protected void readCompositeGlyph(int glyphIndex)
	throws IOException {
		int offset = glyphOffsets[glyphIndex]; // Offset in TrueType is relative to start of glyf table
		if (offset == glyphOffsets[glyphIndex + 1]) { // No length, nothing to read. Just return
			return;
		}
		file.seek(glyfOffset + offset);
		int contourCount = file.readShort();
		if (contourCount >= 0) {      //Glyph is a simple glyph. We are interested only
			return;                   //in composite glyphs
		}
		file.skipBytes(compositeHeaderSize);
		do {
			int flags = file.readUnsignedShort();
			PDFInteger glyphId = new PDFInteger(file.readUnsignedShort());
			if (!glyphSet.containsKey(glyphId)) {
				glyphSet.put(glyphId, PDFNull.DUMMY);
				glyphIds.add(glyphId);
			}
			if ((flags & componentFlagsMask) == 0) {
				return;
			}
			int numBytes = (flags & (1 << 0)) != 0 ? 4 : 2;
			if ((flags & (1 << 3)) != 0) {
				numBytes += 2; // Size when F_HAVE_SCALE flag is set
			} else if ((flags & (1 << 6)) != 0) {
				numBytes += 4; // Size when F_HAVE_X_Y_SCALE flag is set
			}
			if ((flags & (1 << 7)) != 0) {
				numBytes += 8; // Size when F_HAVE_TWO_BY_TWO_TRANSFORM flag is set
			}
			file.skipBytes(numBytes);
		} while (true);
	}
	
	/**
	 * Copies the required tables from the source file to the destination file.
	 * 
	 * @see com.brinemex.documents.pdf.readers.TrueTypeSubsetter#writeTables
	 *
	 * @throws IOException
	 */
	private void writeTablesRaw()
	throws IOException {
		int log2;        // Used to calculate the searchRange, entrySelector and rangeShift
		int tableCount = 0;
		long[] tableInfo;
		String tag;
		int count;
		
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			tableInfo = (long[]) tableDirectory.get(tag);
			if (tableInfo != null) {
				tableCount++;
			}
		}

		int size = 12 + tableCount * 4 * 4; // 12-byte offset table header, 16 bytes per table record
		// Write the Offset Table Header

		// sfnt version
		output.writeInt(0x00010000); // fixed, 32-bit signed binary fixed-point number
		// numTables
		output.writeShort(tableCount); // uint16
		// searchRange
		log2 = log2Table[tableCount];
		output.writeShort((1 << log2) * 4 * 4); // uint16
		// entrySelector
		output.writeShort(log2);   // uint16
		// rangeShift
		output.writeShort((tableCount - (1 << log2)) * 4 * 4);      // uint16

		// (Essential for subsetting). Create & write the table record.
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			tableInfo = (long[]) tableDirectory.get(tag);
			if (tableInfo != null) {
				// tableTag
				output.writeString(tag, 0);    // uint32
				// checksum
				output.writeInt((int) tableInfo[2]); // uint32
				// offset
				count = (int) tableInfo[1];
				output.writeInt(size);         // uint32
				// length
				output.writeInt(count);        // uint32
				// Round up to a four-byte boundary
				size += (count + 3) & ~3;
			}
		}

		// (Essential for subsetting). Copy table data
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			tableInfo = (long[]) tableDirectory.get(tag);
			if (tableInfo != null) {
				count = (int) tableInfo[1];
				file.seek(tableInfo[0]);
				byte[] bytes = new byte[count];
				file.readFully(bytes, 0, bytes.length);
				output.write(bytes);

				// Round up to a four byte length
				int padding = ((count + 3) & ~3) - count;
				for (int i2 = 0; i2 < padding; i2++) {
					output.write(0);
				}
			}
		}
	}
	
	/**
	 * Reads the glyph data from the file and populates the output buffer.
	 *
	 * @throws IOException
	 */
	private void loadGlyfData()
	throws IOException {
		int[] sortedIds = new int[glyphIds.size()];
		int src = 0;
		int destIndex = 0;
		locaOffsets = new int[glyphOffsets.length];
		for (int i = 0; i < sortedIds.length; i++) {
			sortedIds[i] = ((PDFInteger) glyphIds.get(i)).getInt();
		}
		Arrays.sort(sortedIds); // Sort ascending to get the glyphs in order of occurrence in file
		int length = 0;
		for (int i = 0; i < sortedIds.length; i++) {
			int id = sortedIds[i];
			length += glyphOffsets[id + 1] - glyphOffsets[id];
		}
		this.glyfLength = length;
		length = (length + 3) & ~3;        // Round off to word boundary
		glyfData = new byte[length];
		for (int glyph = 0; glyph < locaOffsets.length; glyph++) {
			// Initialize to the last offset, this will be incremented as it is
			// relative to the glyf offset from the source file
			locaOffsets[glyph] = destIndex;
			if (src < sortedIds.length && sortedIds[src] == glyph) {        // Current glyph is included
				src++;
				locaOffsets[glyph] = destIndex;
				int offset = glyphOffsets[glyph];
				int size = glyphOffsets[glyph + 1] - glyphOffsets[glyph];
				if (size > 0) {
					file.seek(glyfOffset + offset);
					file.readFully(glyfData, destIndex, size);
					destIndex += size;
				}
			}
		}
	}
	
	private void readLocaLength()
	throws IOException, PDFException {
		long[] locaInfo = (long[]) tableDirectory.get("loca");
		if(locaInfo == null) {
			throw new PDFException(ExceptionMessages.getString(TtcReader.decodeString("")));
		}
		this.locaLength = (int) locaInfo[1];
	}
	
	/**
	 * Creates the PDF Stream output.
	 *
	 * @return  {@link PDFStream}
	 *
	 * @throws IOException
	 * @throws PDFException
	 */
	private PDFStream buildStream(boolean writeFullTables)
	throws IOException, PDFException {
		
		PDFStream fontFileStream = null;
		selectTagList();
		try {
			if (writeFullTables) {
				locaOutput = new PDFByteOutputStream();
				readLocaLength();
				readGlyphs();
				loadGlyfData();          // The glyph-image data must appear in the glyf table in increasing value of glyph index
				writeLoca();
				writeTables();
			} else {
				writeTablesRaw();        // We are writing the listed tables with their data in sequence
			}
			HashMap fontFileDict = new HashMap();
			fontFileDict.put(new PDFName("Length1"), new PDFLong(output.size()));
			ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(output.getBuffer()).limit(output.size());
			fontFileStream = new PDFStream(new PDFDict(fontFileDict), buffer.slice());
		} finally {
			file.close();   // Close the file when the subset table is written to avoid resource leaks
		}
		return fontFileStream;
	}
	
	/**
	 * Writes the font tables to the output.
	 */
	private void writeTables()
	throws IOException {		
		int size;        // offset of current table
		int tableCount = 2;        // The two rebuilt tables are always counted
		int entrySelector;        // Used to calculate the searchRange, entrySelector and rangeShift
		int count = 0;
		long[] tableInfo;
		String tag;
		
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			if(!tag.equals("")
					&& !tag.equals("loca")) {
				tableInfo = (long[]) tableDirectory.get(tag);
				if (tableInfo != null) {
					tableCount++;
				}
			}
		}

		size = 12 + tableCount * 4 * 4; // 12-byte offset table header, 16 bytes per table record
		// Write the Offset Table Header

		// sfnt version - fixed, 32-bit signed binary fixed-point number
		output.writeInt(0x00010000);
		// numTables - uint16
		output.writeShort(tableCount);
		// searchRange - uint16
		entrySelector = log2Table[tableCount];
		output.writeShort((1 << entrySelector) * 4 * 4);
		// entrySelector - uint16
		output.writeShort(entrySelector);
		// rangeShift - uint16
		output.writeShort((tableCount - (1 << entrySelector)) * 4 * 4);

		// Create & write the table record. We are creating a reduced size table.
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			tableInfo = (long[]) tableDirectory.get(tag);
			if (tableInfo != null) {
				// tableTag - uint32
				output.writeString(tag, 0);
				// checksum - uint32
				if (tag.equals("")) {
					count = calcChecksum(glyfData);
					output.writeInt(count);
					count = glyfLength;
				} else if(tag.equals("loca")) {
					count = calcChecksum(locaOutput.getBuffer());
					output.writeInt(count);
					count = locaLength;
				} else {
					output.writeInt((int) tableInfo[2]);
					count = (int) tableInfo[1];
				}				
				// offset- uint32
				output.writeInt(size);        
				// length
				output.writeInt(count);        // uint32
				// Round up to a four-byte boundary
				size += (count + 3) & ~3;
			}
		}

		// Copy table data
		for (int i = 0; i < tableTags.length; i++) {
			tag = tableTags[i];
			tableInfo = (long[]) tableDirectory.get(tag);
			if (tableInfo != null) {
				if (tag.equals("")) {
					output.write(glyfData, 0, glyfData.length);
				} else if(tag.equals("loca")) {
					output.write(locaOutput.getBuffer(), 0, locaOutput.size());
				} else {
					count = (int) tableInfo[1];
					file.seek(tableInfo[0]);
					byte[] bytes = new byte[count];
					file.readFully(bytes, 0, bytes.length);
					output.write(bytes);
					// Round up to a four byte length
					int padding = ((count + 3) & ~3) - count;
					for (int i2 = 0; i2 < padding; i2++) {
						output.write(0);
					}
				}
			}
		}
	}
	
	/**
	 * Read all the required glyphs for the specified text.
	 */
	private void readGlyphs()
	throws IOException, PDFException {
		
		long[] glyphInfo = (long[]) tableDirectory.get("");
        if(glyphInfo == null) {
        	throw new PDFException(ExceptionMessages.getString(ThemeFont.decodeText("")));
        }
		if (!glyphSet.containsKey(PDFInteger.DUMMY)) { // Always add a dummy character
			glyphSet.put(PDFInteger.DUMMY, PDFNull.DUMMY); 
			glyphIds.add(PDFInteger.DUMMY);
		}
		glyfOffset = glyphInfo[0];
		int glyphCount = glyphIds.size();
		for (int i = 0; i < glyphCount; i++) {
			int glyph = ((PDFInteger) glyphIds.get(i)).getInt();
			readCompositeGlyph(glyph); /* Gets composite glyph data and put into glyphIds.
			                            * Composite glyphs are made up of two or more subglyphs.
			                            */
		}
	}
	
	/**
	 * Writes the index to location table to the output.
	 *
	 */
	private void writeLoca() {
		if (shortLocaFormat) { // Short format
			for (int i = 0; i < locaOffsets.length; i++) {
				locaOutput.writeShort(locaOffsets[i] / 2);
			}
		} else {
			for (int i = 0; i < locaOffsets.length; i++) {
				locaOutput.writeInt(locaOffsets[i]);
			}
		}
		// Round up to a four byte length
		int padding = ((locaLength + 3) & ~3) - locaLength;
		for (int i = 0; i < padding; i++) {
			locaOutput.write(0);
		}
	}
}
