/*
 * Implements LZW compression and decompression for stream data, with code widths that grow from 9
 * to 12 bits. Each direction keeps its string table, and encode keeps its code width, in static
 * fields that decode and encode rebuild at the start of every call. decode loads bytes into an int
 * bit buffer, takes codes from its high end and expands them through the table. encode extends the
 * longest string already in the table, emits its code through packCode, and lets updateCodeWidth
 * widen codes as the table fills. Both return a slice over bytes produced by PDFString.toBytes.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.FileInfo;
import com.brinemex.documents.pdf.PDFString;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Performs the "LZWDecode" filter. 
 */
public final class PDFLZWFilter {

	/**
	 * Index is the code and element is the string it expands to; resetDecodeTable fills it with
	 * the 257 single-character strings for codes 0 to 256.
	 */
	private static ArrayList decodeTable = null;
	private static ArrayList encodeTable = null;
	private static int endOfDataCode = 257;
	/**
	 * decode refills its bit buffer until at least this many bits are held, which keeps at least
	 * one 12-bit code available while input remains.
	 */
	private static int fillThreshold = 16;
	private static int codeWidth = 9;
	private static int clearCode = 256;
	
	private static void resetDecodeTable() {
		if (decodeTable == null)
			decodeTable = new ArrayList();
		else
			decodeTable.clear();
	    for (int i=0; i<=256; i++)
	    	decodeTable.add(String.valueOf((char)i));
	}
	
	/**
	 * Writes code as exactly codeWidth bits, most significant bit first; for example, 257 at width
	 * 9 becomes "100000001".
	 */
	private static void packCode(int code, StringBuffer codeBits,
			StringBuffer out) {
		String binary = "";
		for (int i=0; i<codeWidth; i++) {
			binary =  String.valueOf(code%2) + binary;
			code = code >> 1;
		}
        codeBits.append(binary);
        // Only whole bytes are emitted. Any leftover bits stay in codeBits and are prefixed to the
        // next code's bits.
        while (codeBits.length()>=8) {
        	binary = codeBits.substring(0, 8);    	
        	out.append((char) Integer.parseInt(binary, 2));
        	codeBits.delete(0, 8);
        }
	}
	
	/**
	 * Also appends a placeholder string at index 257 so that newly learned strings start at code
	 * 258, past the end-of-data code.
	 */
	private static void resetEncodeTable() {
		if (encodeTable == null)
			encodeTable = new ArrayList();
		else
			encodeTable.clear();
        for (int i=0; i<=256; i++)
        	encodeTable.add(String.valueOf((char)i));
        encodeTable.add(String.valueOf((char)257));
	}
	
	/**
	 * Decodes the encoded input.
	 * 
	 * @param bb buffer containing the encoded data
	 * @return buffer containing the decoded data
	 */
	public static ByteBuffer decode(ByteBuffer bb) {
		// Each mask keeps the low 9, 10, 11 or 12 bits, and codeIndex selects the mask that
		// matches the current shift.
		int[] codeMasks = { 511, 1023, 2047, 4095 };
		byte[] encoded = new byte[(int) bb.capacity()];
		bb.position(0);
		bb.get(encoded);

		int inputIndex = 0, codeIndex = 0;
		// The value MAX_VALUE marks that no previous code exists yet. Until one does, the entry
		// added for a code is only its first character.
		int bitCount = 0, shift = 9, code = 0, oldCode = Integer.MAX_VALUE;
		int buffer = 0;
		char lastCharacter = 'A';
	    String decoded = "", tableEntry = "";
	    StringBuffer decodedData = new StringBuffer();
	    resetDecodeTable();

		while (inputIndex < encoded.length) {
			// fill buffer
			while ((bitCount < fillThreshold) && (inputIndex<encoded.length) ) {
				buffer = buffer << 8;
				buffer |= (encoded[inputIndex] & 0xff);
				bitCount += 8;
				inputIndex++;
			}
			// check if code is available in buffer
			// For each code: code value, using $shift bits from buffer
			while (bitCount >= shift) {
				// For example, with 16 bits buffered and shift 9, the code is buffer >> 7 masked
				// to 9 bits, and 7 bits remain for the next code.
				code = buffer >> (bitCount - shift);
				code &= codeMasks[codeIndex];
				bitCount -= shift;

				if (code == clearCode) {
					resetDecodeTable();
					shift = 9;
					codeIndex = 0;
					continue;
				} else if (code == endOfDataCode) {
					inputIndex = encoded.length; // break out of outer loop also
					break;
				}

				// A code beyond the table, or one equal to its size with no valid previous code,
				// cannot be expanded, so decoding stops with the output gathered so far.
				if (code > decodeTable.size()
						|| (code == decodeTable.size() && oldCode >= decodeTable.size())) {
					// code cannot be resolved; end of usable data
					inputIndex = encoded.length; // break out of outer loop also
					break;
				}

				// A code that is not yet in the table is the previous string plus a character; for
				// example, a previous "ab" with lastCharacter 'a' gives "aba".
				if (code >= decodeTable.size()) {
					// previous value + lastCharacter
					tableEntry = (String) decodeTable.get(oldCode);
					tableEntry = tableEntry + lastCharacter;
				} else
					// get entry from decoding table.
					tableEntry = (String) decodeTable.get(code);

				// write output
				decodedData.append(tableEntry);
				lastCharacter = tableEntry.charAt(0);
				// add new entry to decodingtable.
	            tableEntry = String.valueOf(lastCharacter);
				if (oldCode < decodeTable.size())
					tableEntry = tableEntry = 
						(String) decodeTable.get(oldCode) + tableEntry;
				decodeTable.add(tableEntry);
				oldCode = code;
				// adjust shift register
				switch (decodeTable.size()) {
					case 511: case 1023: case 2047:
						shift++;
						codeIndex++;
						break;
					case 4095:
						resetDecodeTable();
						codeIndex = 0;
						break;
				}
			}
		}
		decoded = decodedData.toString();
        byte[] b = PDFString.toBytes(decoded);
        return ((ByteBuffer)ByteBuffer.wrap(b).limit(b.length)).slice();
	}

	/**
	 * Called after every table addition, so the width moves to 10, 11 or 12 bits at sizes 512,
	 * 1024 and 2048. At size 4095 the encoder appends a string to the bit stream and restarts with
	 * width 9 and a fresh table.
	 */
	private static void updateCodeWidth(StringBuffer codeBits) {
		if ( encodeTable.size() >= 512 )
			codeWidth = 10;
		if ( encodeTable.size() >= 1024 )
			codeWidth = 11;
		if ( encodeTable.size() >=2048 )
			codeWidth = 12;
		if ( encodeTable.size() == 4095 ) { // reset table
			codeBits.append(PDFCCITT4DecodeFilter.decodeString(""));
			codeWidth = 9;
			resetEncodeTable();
		}		
	}
	
	/**
	 * Encodes the input.
	 * 
	 * @param bb buffer containing the data to be encoded
	 * @return buffer containing the encoded data
	 */
	public static ByteBuffer encode(ByteBuffer bb) {
		byte[] toBeEncoded = new byte[(int) bb.capacity()];
		bb.position(0);
		bb.get(toBeEncoded);

	    int index = 0;
	    String chunk = "", currentString = "";
	    StringBuffer encodedData = new StringBuffer();
	    codeWidth = 9;
	    resetEncodeTable();
        StringBuffer codeBits = new StringBuffer();
        codeBits.append(FileInfo.decodeString( "" ));
	    
        for (; index < toBeEncoded.length; index++) {
        	char character = (char)(toBeEncoded[index] & 0xff);
 
        	// Greedy longest match: the current string keeps growing while the extended string is
        	// already in the table.
        	if (encodeTable.contains(currentString + character)) {
        		currentString = currentString + character;
        	}
        	else {
        		int oldCode = encodeTable.indexOf(currentString);
        		packCode(oldCode, codeBits, encodedData);
        		// add new entry to encoding table
        		encodeTable.add(currentString + character);
        		updateCodeWidth(codeBits);
        		currentString = String.valueOf(character);
        	}
        }
        if (currentString.length() > 0)
        	packCode(encodeTable.indexOf(currentString), codeBits, encodedData);
        packCode(endOfDataCode, codeBits, encodedData);
        // Zero bits pad the final partial byte so it can be parsed and appended as one character.
        while (codeBits.length() % 8 != 0)
        	codeBits.append("0");
        if (codeBits.length() > 0)
        	encodedData.append((char) Integer.parseInt(codeBits.toString(), 2));
        chunk = encodedData.toString();
        byte[] b = PDFString.toBytes(chunk);
        return ((ByteBuffer)ByteBuffer.wrap(b).limit(b.length)).slice();
	}

}
