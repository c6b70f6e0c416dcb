/*
 * Abstract base for layout engines: subclasses supply page iteration, restart, sections and
 * closing, while the base keeps the parser and element extractor given to its constructor.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.word.layoutengine.ElementExtractor;

import java.util.ArrayList;

public abstract class LayoutEngine {
	abstract public void close();
	abstract public ArrayList<Section> getSections();
	abstract public IPage getNextPage();
	
	protected OfficeDocumentParser parser;

	private ElementExtractor elementExtractor = null;
	public ElementExtractor getElementExtractor() {
		return elementExtractor;
	}

    public abstract void restart();

    public LayoutEngine(OfficeDocumentParser parser, ElementExtractor elementExtractor) {
		this.parser = parser;
		this.elementExtractor = elementExtractor;
            }

    // XORs characters from the end, alternating between two keys
    public static String decodeString(String str) {
        // Shift binds tighter than XOR, so key1 is (5 << 3) ^ 5 = 40 ^ 5 = 45. For a
        // three-character input, indexes 2 and 0 are XORed with 45 and index 1 with 2, and running
        // the output through again restores the input.
        long key1 = 5L << 3 ^ 5L;
        long key2 = 2L;
        int len = str.length();
        char[] charArray = new char[len];
        int i = len - 1;
        while (i >= 0) {
            charArray[i] = (char) (str.charAt(i--) ^ key1);
            if (i >= 0)
                charArray[i] = (char) (str.charAt(i--) ^ key2);
        }
        return new String(charArray);
    }
}
