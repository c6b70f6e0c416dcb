/*
 * Static helpers that render an int as Roman numerals, as words, or as a repeated letter. A flag
 * chooses upper- or lower-case output, and the one-argument overloads pass false. The numeral and
 * word tables are rebuilt from decoded strings on every call.
 */
package com.brinemex.documents.word;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.core.graphics.Size;

public class WordConverter {

	/**
	 * Accepts 0 to 3999 and returns an empty string for 0.
	 */
	public static String numberToRoman(int number, boolean isUpPer) {
		if (number < 0 || number > 3999) {
			throw new IllegalArgumentException(FontStyle.decodeString(""));
		}
		if (number == 0) {
			return "";
		}
		int[] decimal = { };
		String[] upperRoman = { "", Size.decodeString(""), "", FontStyle.decodeString(""), "",
				Size.decodeString(""), "", FontStyle.decodeString(""), "", "", "",
				Size.decodeString(""), "" };
		String[] lowerRoman = { "", "", "", FontStyle.decodeString(""), "", Size.decodeString(""), "",
				FontStyle.decodeString(""), "", Size.decodeString(""), "", FontStyle.decodeString(""), "" };
		String romanNumerals = "";
		int index = 0;
		// Greedy conversion: at each index, the inner loop subtracts decimal[index] as many times
		// as it fits and appends the matching numeral each time. The three tables must therefore
		// stay aligned by index and ordered from the largest value down.
		while ((index < decimal.length) && (number >= 0)) {
			while (number >= decimal[index]) {
				number -= decimal[index];
				if (isUpPer) {
					romanNumerals = romanNumerals + upperRoman[index];
				} else {
					romanNumerals = romanNumerals + lowerRoman[index];
				}
			}
			index++;
		}
		return romanNumerals;

	}

	/**
	 * Builds the result right to left by inserting at position 0. It handles the last two digits
	 * first, then the hundreds digit, then the remaining digits two at a time, each nonzero group
	 * followed by its thousandNumbers[scale] word.
	 */
	public static String numberToWords(int number) {
		String[] unitNumbers = { "", Size.decodeString(""), FontStyle.decodeString(""),
				Size.decodeString(""), FontStyle.decodeString(""), Size.decodeString(""),
				FontStyle.decodeString(""), Size.decodeString(""), FontStyle.decodeString(""),
				Size.decodeString(""), FontStyle.decodeString(""), Size.decodeString(""),
				FontStyle.decodeString(""), Size.decodeString(""), FontStyle.decodeString(""),
				Size.decodeString(""), FontStyle.decodeString(""), Size.decodeString(""),
				FontStyle.decodeString(""), Size.decodeString("") };
		String[] multipleNumbers = { "", FontStyle.decodeString(""), Size.decodeString(""),
				FontStyle.decodeString(""), Size.decodeString(""), FontStyle.decodeString(""),
				Size.decodeString(""), FontStyle.decodeString(""), Size.decodeString(""),
				FontStyle.decodeString("") };
		String[] thousandNumbers = { Size.decodeString(""), FontStyle.decodeString(""),
				Size.decodeString("") };
		String wordSeparator = FontStyle.decodeString("");
		String tensSeparator = Size.decodeString("");
		if (number > 10000000) {
			return "";
		}
		if (number == 0) {
			return FontStyle.decodeString("");
		}
		StringBuilder sb = new StringBuilder();
		int div = 100;
		int n = 0;
		int dm = 10;
		n = (number % div);
		if (n > 0) {
			// Values above 19 are split into a ones word and a tens word joined by tensSeparator,
			// while 1 to 19 are taken from unitNumbers directly.
			if (n > 19) {
				sb.insert(0, unitNumbers[(number % dm)]);
				number /= dm;
				sb.insert(0, tensSeparator);
				sb.insert(0, multipleNumbers[(number % dm)]);
				number /= dm;
			} else if (n > 0) {
				sb.insert(0, unitNumbers[n]);
				number /= div;
			}
		} else {
			number /= div;
		}
		if (number > 0) {
			// The hundreds digit adds its unit word and thousandNumbers[0] only when it is
			// nonzero; it is dropped from number either way.
			if ((number % dm) > 0) {
				sb.insert(0, wordSeparator);
				sb.insert(0, thousandNumbers[0]);
				sb.insert(0, wordSeparator);
				sb.insert(0, unitNumbers[(number % dm)]);
			}
			number /= dm;
		}
		int scale = 1;
		// Example 1234: the first step emits the words for 34 and leaves 12, the hundreds step
		// emits unit 2 with scale 0 and leaves 1, and this loop adds unit 1 with scale 1.
		while (number > 0) {
			n = (number % div);
			if (n > 0) {
				sb.insert(0, wordSeparator);
				sb.insert(0, thousandNumbers[scale]);
				if (n > 19) {
					sb.insert(0, wordSeparator);
					sb.insert(0, unitNumbers[(number % dm)]);
					number /= dm;
					sb.insert(0, wordSeparator);
					sb.insert(0, multipleNumbers[(number % dm)]);
					number /= dm;
				} else {
					sb.insert(0, wordSeparator);
					sb.insert(0, unitNumbers[n]);
					number /= div;
				}
			} else {
				number /= 100;
			}
			scale++;
		}
		// Assumes the first character is a lower-case ASCII letter; any other character is shifted
		// by the same offset.
		char c = sb.charAt(0);
		c -= 'a';
		// Convert character to upper case
		c = (char) ('A' + c);
		sb.setCharAt(0, c);
		return sb.toString();
	}

	public static String numberToRoman(int number) {
		return WordConverter.numberToRoman(number, false);
	}

	// Number is zero based (i.e. 1 = b; 26 = aa)
	public static String numberToLetter(int number) {
		return WordConverter.numberToLetter(number, false);
	}

	public static String numberToLetter(int number, boolean isUpper) {
		// The letter is number % 26 counted from 'A' (65) or 'a' (97), written number / 26 + 1
		// times. For example, 27 gives "bb" and 53 gives "bbb".
		int doublingFactor = (number / 26);
		char multipleChar;
		StringBuilder sb = new StringBuilder();
		if (isUpper) {
			multipleChar = (char) ((number % 26) + 65);
		} else {
			multipleChar = (char) ((number % 26) + 97);
		}
		sb.append(multipleChar);
		for (int i = 0; i < doublingFactor; i++) {
			sb.append(multipleChar);
		}
		return sb.toString();
	}
}
