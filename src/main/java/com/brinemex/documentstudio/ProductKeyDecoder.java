/*
 * Decodes a key through four steps that transform runs in order: it removes colons, cuts off a
 * trailing number that sets the row count, substitutes characters through lookup tables, then
 * deals the result round-robin into padded rows and joins them. rowCount and rows are instance
 * state passed between these steps, so each call works on its own new instance.
 */
package com.brinemex.documentstudio;

class ProductKeyDecoder {

	private int rowCount;
	private StringBuffer[] rows;

	private static int[] columnOrder = new int[] {  };

	private static int padWidth = columnOrder.length;

	private static char[] digitsTable = new char[] { };

	private static char[] lettersTable = new char[] {  };

	private void distribute(String text) {
		rows = new StringBuffer[rowCount];
		String pad = "";
		for (int p = 0; p < padWidth; p++)
			pad += ' ';

		for (int i = 0; i < rowCount; i++)
			rows[i] = new StringBuffer(pad);

		int col = -1;

		int k = -1;

		for (int i = 0; i < text.length(); i++) {
			// Characters go to rows in turn, and the column moves on each time k wraps to row 0;
			// with 3 rows, the fourth character lands in row 0 at the second column.
			k = (k + 1) % rowCount;
			if (k == 0)
				col++;

			// columnOrder maps the sequential column number to a slot in the padded row.
			rows[k].setCharAt(columnOrder[col], text.charAt(i));
		}
	}

	private ProductKeyDecoder() {
	}

	static String transform(String signedKey) {

		signedKey = removeColons(signedKey);

		ProductKeyDecoder obj = new ProductKeyDecoder();

		signedKey = obj.stripTrailingNumber(signedKey);
		signedKey = substituteChars(signedKey);
		obj.distribute(signedKey);
		return obj.joinRows();
	}

	private String stripTrailingNumber(String text) {
		int endPos = text.length();
		int p = endPos;
		char ch;
		do {
			ch = text.charAt(--p);
		} while (ch >= '0' && ch <= '9');

		int startPos = p + 1;

		String trailingDigits = text.substring(startPos, endPos);

		if (trailingDigits.length() > 1) {
			int pad = leadingZeroRun(trailingDigits);
			if (pad == 0)
				startPos = p + 1;
			else
				startPos = p + pad;

			trailingDigits = trailingDigits.substring(pad);
		} else
			startPos = p + 1;

		int K = Integer.parseInt(trailingDigits);

		// An odd number gives zero rows; an even one such as 12 gives 6.
		if ((K & 0x01) == 1)
			rowCount = 0;
		else
			rowCount = K / 2;

		return text.substring(0, startPos);
	}

	private static String substituteChars(String s) {
		String newStr = "";
		char ch;
		int i;
		int pos = 0;
		int strLen = s.length();
		for (pos = 0; pos < strLen; pos++) {
			ch = s.charAt(pos);
			// Digits and capital letters become their index in the matching table, offset from '0'
			// or 'A'; any other character is kept as it is.
			if (ch >= '0' && ch <= '9')
				i = indexInTable(ch, digitsTable) + 48;
			else if (ch >= 'A' && ch <= 'Z')
				i = indexInTable(ch, lettersTable) + 65;
			else
				i = ch;

			newStr += (char) i;
		}
		return newStr;
	}

	private String joinRows() {
		String joinedRows = "";

		for (int i = 0; i < rows.length; i++) {
			String row = rows[i] + "";
			joinedRows += row;
		}

		return joinedRows;
	}

	private static String removeColons(String key) {
		String newKey = "";
		int keyLen = key.length();
		for (int j = 0; j < keyLen; j++) {
			char ch = key.charAt(j);
			switch (ch) {
				case ':':
					break;
				default:
					newKey += ch;
			}
		}
		return newKey;
	}

	private static int leadingZeroRun(String tlk) {
		if (tlk.indexOf((char) 48) == -1)
			return 0;
		int i;
		boolean afterZero = false;
		int len = tlk.length();
		// Scanning starts at the second character and returns the index of the first non-zero
		// after a zero, so "3007" gives 3.
		for (i = 1; i < len; i++) {
			if (tlk.charAt(i) == (char) 48)
				afterZero = true;
			else if (afterZero)
				return i;
		}
		return 0;
	}

	private static int indexInTable(char ch, char[] table) {
		int found = -1;
		for (int i = 0; i < table.length; i++) {
			if (ch == table[i]) {
				found = i;
				break;
			}
		}
		return found;
	}

}
