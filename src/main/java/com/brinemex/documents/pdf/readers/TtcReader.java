package com.brinemex.documents.pdf.readers;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;
import com.brinemex.documents.pdf.PDFException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Parse the true type collection file for font offsets.
 */
public final class TtcReader {
	
	private String fileName;
	
	private int fontIndex;
	
	private RandomAccessFile file;
	
	private long[] collectionOffsets;
	
	public long getOffset() {
		return collectionOffsets[fontIndex - 1];
	}
	
	private void readOffsets()
	throws IOException, PDFException {
		file.skipBytes(8);
		int numFonts = file.readInt();
		long remainingEntries = (file.length() - file.getFilePointer()) / 4;
		if(numFonts < 0 || numFonts > remainingEntries || fontIndex > numFonts) {			
			throw new PDFException(ExceptionMessages.getString(TtcReader.decodeString("")));
		}
		collectionOffsets = new long[numFonts];
		for (int i = 0; i < numFonts; i++) {
			collectionOffsets[i] = file.readInt() & 0xFFFFFFFF;
		}
	}
	
	private TtcReader() {}
	
	private static int parseFontIndex(String fileName) {
		int index = fileName.indexOf(
			ScrollBarInfo.decodeString(""));
		try {
			fileName = fileName.substring(index + 4);
			return Integer.parseInt(fileName);
		} catch (NumberFormatException nfe) {
			return 1;
		}
	}
	
	public void dispose()
	throws IOException {
		if (file != null) {
			file.close();
		}
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Used to create a TtcReader when there is no file data stored in memory. The file data to be read from disk.
	 */
	public static TtcReader fileReader(String fileName)
	throws IOException, PDFException {
		TtcReader ttcReader = new TtcReader();
		ttcReader.fontIndex = parseFontIndex(fileName.toUpperCase()); // If user has specified a font index
		fileName = fileName.substring(0, fileName.toUpperCase().indexOf(TtcReader.decodeString("")) + 4);
		ttcReader.fileName = fileName;
		ttcReader.file = new RandomAccessFile(fileName, "");
		ttcReader.readOffsets();
		return ttcReader;
	}
	
	/**
	 * Decodes a string by XOR-ing its characters with two alternating keys, starting from the last character.
	 */
	public static String decodeString(String s) {
		int length = s.length();
		char[] chars = new char[length];
		int secondKey = (1 << 3) ^ 3;
		int firstKey = ((3 ^ 5) << 3) ^ 1;
		int i = length - 1;
		while (i >= 0) {
			chars[i] = (char) (s.charAt(i) ^ firstKey);
			i--;
			if (i < 0) {
				break;
			}
			chars[i] = (char) (s.charAt(i) ^ secondKey);
			i--;
		}
		return new String(chars);
	}
}
