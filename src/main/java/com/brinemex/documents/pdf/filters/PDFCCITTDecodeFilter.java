/*
 * Decodes CCITT fax-coded bitmap data into packed rows on demand, because getChar calls decodeRow
 * each time the current row's bytes run out. Each row is held as a list of changing elements, the
 * columns where the colour flips, starting with white. One-dimensional rows come from run-length
 * codes and two-dimensional rows from mode codes relative to the previous row. After fillRow packs
 * a row, its changes become the reference row for the next one, so rows must be decoded strictly
 * in order.
 */
package com.brinemex.documents.pdf.filters;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Performs the "CCITTFaxDecode" filter: Group 3 one-dimensional (K = 0), Group 3
 * two-dimensional (K > 0) and Group 4 (K < 0) coding. The decoded rows are read a byte at a
 * time, eight pixels a byte, each row padded to a whole byte.
 */
public class PDFCCITTDecodeFilter {

	private static final String[] WHITE_TERMINATING = { "00110101", "000111", "0111", "1000", "1011", "1100",
			"1110", "1111", "10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101", "101010",
			"101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100", "0101000", "0101011",
			"0010011", "0100100", "0011000", "00000010", "00000011", "00011010", "00011011", "00010010", "00010011",
			"00010100", "00010101", "00010110", "00010111", "00101000", "00101001", "00101010", "00101011",
			"00101100", "00101101", "00000100", "00000101", "00001010", "00001011", "01010010", "01010011",
			"01010100", "01010101", "00100100", "00100101", "01011000", "01011001", "01011010", "01011011",
			"01001010", "01001011", "00110010", "00110011", "00110100" };

	private static final String[] WHITE_MAKEUP = { "11011", "10010", "010111", "0110111", "00110110", "00110111",
			"01100100", "01100101", "01101000", "01100111", "011001100", "011001101", "011010010", "011010011",
			"011010100", "011010101", "011010110", "011010111", "011011000", "011011001", "011011010", "011011011",
			"010011000", "010011001", "010011010", "011000", "010011011" };

	private static final String[] BLACK_TERMINATING = { "0000110111", "010", "11", "10", "011", "0011", "0010",
			"00011", "000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
			"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111",
			"00000101000", "00000010111", "00000011000", "000011001010", "000011001011", "000011001100",
			"000011001101", "000001101000", "000001101001", "000001101010", "000001101011", "000011010010",
			"000011010011", "000011010100", "000011010101", "000011010110", "000011010111", "000001101100",
			"000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110",
			"000001010111", "000001100100", "000001100101", "000001010010", "000001010011", "000000100100",
			"000000110111", "000000111000", "000000100111", "000000101000", "000001011000", "000001011001",
			"000000101011", "000000101100", "000001011010", "000001100110", "000001100111" };

	private static final String[] BLACK_MAKEUP = { "0000001111", "000011001000", "000011001001", "000001011011",
			"000000110011", "000000110100", "000000110101", "0000001101100", "0000001101101", "0000001001010",
			"0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
			"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100",
			"0000001010101", "0000001011010", "0000001011011", "0000001100100", "0000001100101" };

	/** makeup codes of 1792 to 2560 that both colours share */
	private static final String[] EXTENDED_MAKEUP = { "00000001000", "00000001100", "00000001101", "000000010010",
			"000000010011", "000000010100", "000000010101", "000000010110", "000000010111", "000000011100",
			"000000011101", "000000011110", "000000011111" };

	private static final int MODE_PASS = 0;
	private static final int MODE_HORIZONTAL = 1;
	private static final int MODE_V0 = 2;
	private static final int MODE_VR1 = 3;
	private static final int MODE_VR2 = 4;
	private static final int MODE_VR3 = 5;
	private static final int MODE_VL1 = 6;
	private static final int MODE_VL2 = 7;
	private static final int MODE_VL3 = 8;
	private static final String[] MODE_CODES = { "0001", "001", "1", "011", "000011", "0000011", "010", "000010",
			"0000010" };

	/**
	 * Each code is keyed by its bit length and value together, because the value alone is
	 * ambiguous: "010" and "0010" both have the value 2.
	 */
	private static final HashMap whiteCodes = new HashMap();
	private static final HashMap blackCodes = new HashMap();
	private static final HashMap modeCodes = new HashMap();

	static {
		// A terminating code at index i means i pixels, a makeup code at index i means 64 × (i +
		// 1), and an extended code means 1792 + 64 × i.
		for (int i = 0; i < 64; i++) {
			put(whiteCodes, WHITE_TERMINATING[i], i);
			put(blackCodes, BLACK_TERMINATING[i], i);
		}
		for (int i = 0; i < WHITE_MAKEUP.length; i++) {
			put(whiteCodes, WHITE_MAKEUP[i], 64 * (i + 1));
			put(blackCodes, BLACK_MAKEUP[i], 64 * (i + 1));
		}
		for (int i = 0; i < EXTENDED_MAKEUP.length; i++) {
			put(whiteCodes, EXTENDED_MAKEUP[i], 1792 + 64 * i);
			put(blackCodes, EXTENDED_MAKEUP[i], 1792 + 64 * i);
		}
		for (int i = 0; i < MODE_CODES.length; i++) {
			put(modeCodes, MODE_CODES[i], i);
		}
	}

	private static void put(HashMap map, String bits, int value) {
		map.put(Integer.valueOf(key(bits.length(), Integer.parseInt(bits, 2))), Integer.valueOf(value));
	}

	/**
	 * The length goes above bit 16 and the code below it; no code here exceeds 13 bits, so the two
	 * fields never overlap.
	 */
	private static int key(int length, int code) {
		return (length << 16) | code;
	}

	private final byte[] data;
	private int bitPos;
	private final int k;
	private final boolean encodedByteAlign;
	private final int columns;
	private final int rows;
	private final boolean blackIs1;

	/** changing elements of the reference row and of the row being decoded */
	private int[] refLine;
	private int refCount;
	private int[] codingLine;
	private int codingCount;

	private byte[] rowBytes;
	/**
	 * This starts at the row length so that the first getChar decodes a row before returning
	 * anything.
	 */
	private int rowPos;
	private int rowsDone;
	private boolean eof;

	public PDFCCITTDecodeFilter(ByteBuffer buffer, int k, boolean endOfLine, boolean encodedByteAlign, int columns,
			int rows, boolean endOfBlock, boolean blackIs1) {
		ByteBuffer dup = buffer.duplicate();
		dup.position(0);
		this.data = new byte[dup.limit()];
		dup.get(this.data);
		this.k = k;
		this.encodedByteAlign = encodedByteAlign;
		this.columns = columns > 0 ? columns : 1728;
		this.rows = rows;
		this.blackIs1 = blackIs1;
		this.refLine = new int[this.columns + 2];
		this.codingLine = new int[this.columns + 2];
		// The first reference row is all white, with a single change at the right edge, so b1 and
		// b2 of the first two-dimensional row both fall at columns.
		refLine[0] = this.columns;
		refCount = 1;
		rowBytes = new byte[(this.columns + 7) / 8];
		rowPos = rowBytes.length;
	}

	/**
	 * Returns the next byte of the decoded rows, or -1 at the end of the data.
	 */
	public int getChar() {
		// Once decodeRow fails, eof stays set, and every later call returns -1 without reading
		// more bits.
		if (rowPos >= rowBytes.length) {
			if (eof || !decodeRow()) {
				eof = true;
				return -1;
			}
			rowPos = 0;
		}
		return rowBytes[rowPos++] & 0xFF;
	}

	private int bitsLeft() {
		return data.length * 8 - bitPos;
	}

	private int readBit() {
		if (bitPos >= data.length * 8) {
			return -1;
		}
		int b = (data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1;
		bitPos++;
		return b;
	}

	private void alignToByte() {
		// Rounds up to the next multiple of eight: 13 becomes 16, while 16 stays 16.
		bitPos = (bitPos + 7) & ~7;
	}

	/**
	 * Skips an end-of-line code (eleven or more zeros, fill included, then a one) if one
	 * follows; returns whether one was skipped.
	 */
	private boolean skipEOL() {
		// The scan works on a copy of the position, so bitPos moves only when a code is found;
		// with 15 zeros and a one ahead, it moves by 16.
		int p = bitPos;
		int zeros = 0;
		while (p < data.length * 8 && ((data[p >> 3] >> (7 - (p & 7))) & 1) == 0) {
			zeros++;
			p++;
		}
		if (zeros >= 11 && p < data.length * 8) {
			bitPos = p + 1;
			return true;
		}
		return false;
	}

	/**
	 * Reads one bit at a time and looks up each growing prefix, taking the first prefix that
	 * matches as the code. Returns -1 at the end of the data or when nothing matches within
	 * maxLength bits.
	 */
	private int readCode(HashMap table, int maxLength) {
		int code = 0;
		for (int length = 1; length <= maxLength; length++) {
			int bit = readBit();
			if (bit < 0) {
				return -1;
			}
			code = (code << 1) | bit;
			Object value = table.get(Integer.valueOf(key(length, code)));
			if (value != null) {
				return ((Integer) value).intValue();
			}
		}
		return -1;
	}

	// a run length: makeup codes followed by a terminating code
	private int readRun(boolean white) {
		int total = 0;
		while (true) {
			int run = readCode(white ? whiteCodes : blackCodes, 13);
			if (run < 0) {
				return -1;
			}
			total += run;
			if (run < 64) {
				return total;
			}
		}
	}

	/**
	 * The position is clamped to the row width and never falls before the previous change, so the
	 * list stays non-decreasing even on bad data.
	 */
	private void addChange(int pos) {
		if (pos > columns) {
			pos = columns;
		}
		if (codingCount > 0 && pos < codingLine[codingCount - 1]) {
			pos = codingLine[codingCount - 1];
		}
		codingLine[codingCount++] = pos;
	}

	private boolean decodeRow() {
		// A rows value of zero or less means no row limit.
		if (rows > 0 && rowsDone >= rows) {
			return false;
		}
		if (bitsLeft() <= 0) {
			return false;
		}
		boolean twoD;
		if (k < 0) {
			if (encodedByteAlign) {
				alignToByte();
			}
			// an end-of-line code here starts the end of the block
			if (skipEOL()) {
				return false;
			}
			twoD = true;
		} else {
			// An end-of-line code may come before a row, and byte alignment applies only when none
			// did. For K > 0, the next bit picks the coding: 0 for two-dimensional and 1 for
			// one-dimensional.
			boolean eol = skipEOL();
			if (encodedByteAlign && !eol) {
				alignToByte();
			}
			if (eol && skipEOL()) {
				// return to control
				return false;
			}
			if (k > 0) {
				int tag = readBit();
				if (tag < 0) {
					return false;
				}
				twoD = tag == 0;
			} else {
				twoD = false;
			}
		}
		codingCount = 0;
		boolean ok = twoD ? decode2D() : decode1D();
		// A row that fails after producing some changes is still kept and closed at the right
		// edge; only a row with no changes ends decoding.
		if (!ok && codingCount == 0) {
			return false;
		}
		if (codingCount == 0 || codingLine[codingCount - 1] < columns) {
			addChange(columns);
		}
		fillRow();
		// The decoded row becomes the reference row, and the old reference array is reused for the
		// next row, so nothing is allocated per row.
		int[] t = refLine;
		refLine = codingLine;
		refCount = codingCount;
		codingLine = t;
		rowsDone++;
		return true;
	}

	/**
	 * Runs alternate white, black, white, and each run ends at a changing element; with 8 columns,
	 * white 3 then black 5 gives {3, 8}.
	 */
	private boolean decode1D() {
		int a0 = 0;
		boolean white = true;
		while (a0 < columns) {
			int run = readRun(white);
			if (run < 0) {
				return false;
			}
			a0 += run;
			addChange(a0);
			white = !white;
		}
		return true;
	}

	private boolean decode2D() {
		// a0 starts at -1, before the row, so the b1 search can find a change at column 0; start
		// clamps it to 0 for run positions.
		int a0 = -1;
		boolean white = true;
		while (a0 < columns) {
			// b1: the first changing element of the reference row right of a0 whose colour is
			// the opposite of a0's; changes at even indexes turn white to black
			int i = 0;
			while (i < refCount && (refLine[i] <= a0 || ((i & 1) == 0) != white)) {
				i++;
			}
			int b1 = i < refCount ? refLine[i] : columns;
			int b2 = i + 1 < refCount ? refLine[i + 1] : columns;
			int mode = readCode(modeCodes, 7);
			int start = a0 < 0 ? 0 : a0;
			switch (mode) {
			// Pass mode moves a0 to b2 without adding a change or switching colour.
			case MODE_PASS:
				a0 = b2;
				break;
			// The two runs start at a0, first in the current colour and then in the other. The
			// colour is left as it was, since it flipped twice.
			case MODE_HORIZONTAL: {
				int run1 = readRun(white);
				int run2 = readRun(!white);
				if (run1 < 0 || run2 < 0) {
					return false;
				}
				int a1 = start + run1;
				addChange(a1);
				int a2 = a1 + run2;
				addChange(a2);
				a0 = a2;
				break;
			}
			case MODE_V0:
			case MODE_VR1:
			case MODE_VR2:
			case MODE_VR3:
			case MODE_VL1:
			case MODE_VL2:
			case MODE_VL3: {
				// V0 to VR3 give offsets of 0 to 3, and VL1 to VL3 give -1 to -3. For VL2, d = -(7
				// - 5) = -2, so a1 lies two columns left of b1 but never left of start.
				int d = mode <= MODE_VR3 ? mode - MODE_V0 : -(mode - MODE_VR3);
				int a1 = b1 + d;
				if (a1 < start) {
					a1 = start;
				}
				addChange(a1);
				a0 = a1;
				white = !white;
				break;
			}
			default:
				return false;
			}
		}
		return true;
	}

	// the pixels of the row between its changing elements, white first
	private void fillRow() {
		// Pixels of value 1 set bits, most significant first, and white is 1 unless blackIs1 is
		// set. With changes {3, 8}, 8 columns and blackIs1 false, the row byte is 0xE0.
		byte whiteBit = (byte) (blackIs1 ? 0 : 1);
		for (int i = 0; i < rowBytes.length; i++) {
			rowBytes[i] = 0;
		}
		int pos = 0;
		boolean white = true;
		for (int i = 0; i < codingCount && pos < columns; i++) {
			int end = Math.min(codingLine[i], columns);
			if ((white ? whiteBit : 1 - whiteBit) == 1) {
				for (int x = pos; x < end; x++) {
					rowBytes[x >> 3] |= (byte) (0x80 >> (x & 7));
				}
			}
			pos = end;
			white = !white;
		}
	}
}
