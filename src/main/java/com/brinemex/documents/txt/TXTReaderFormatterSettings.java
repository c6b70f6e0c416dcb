package com.brinemex.documents.txt;

import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.PageSettings;

/**
 * 
 * This class holds the formatting of different elements of a TXT file
 * 
 */

public class TXTReaderFormatterSettings {

	private PageSettings _pageSettings;
	private Font _font = new Font("Arial Unicode MS", 12, 0);

	/**
	 * Returns the default page settings of a TXT file
	 * 
	 * @return PageSettings
	 */
	public final PageSettings getPageSettings() {
		return _pageSettings;
	}

	public TXTReaderFormatterSettings() {
		_pageSettings = new PageSettings();
		_pageSettings.setPageMargin(new PageMargin(0.1f, 0.1f, 0.1f, 0.1f,
				0.0f, 0.0f));
	}

	/**
	 * Set the page settings of a TXT file
	 * 
	 * @param value
	 *            PageSettings
	 */
	public final void setPageSettings(PageSettings value) {
		_pageSettings = value;
	}

	/**
	 * Set the font family, font size, font style and other details of the
	 * default font for a TXT file
	 * 
	 * @param value
	 *            Font
	 */
	public final void setFont(Font value) {
		_font = value;
	}

	// Decodes a string by XOR-ing its chars from the end, alternating two keys
	public static String decodeText(String encoded) {
		int XOR1 = 1;
		int XOR2 = ((2 ^ 5) << 3) ^ 4;

		int j;
		int i = encoded.length();
		char[] byteArray = new char[i];

		j = --i;

		while (j >= 0) {
			byteArray[i--] = (char) (encoded.charAt(j--) ^ XOR2);
			if (i >= 0) {
				byteArray[j--] = (char) (encoded.charAt(i--) ^ XOR1);
			} else {
				break;
			}
		}
		return new String(byteArray);
	}

	/**
	 * Returns the font family, font size, font style and other details of the
	 * default font for a TXT file
	 * 
	 * @return Font
	 */
	public final Font getFont() {
		return _font;
	}

}
