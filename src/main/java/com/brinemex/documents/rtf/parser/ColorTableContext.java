/*
 * Fills a caller-owned colour list: red, green and blue commands set the pending components, and
 * each accepted string appends a Color built from them.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.office.StylesParser;
import com.rtfparserkit.rtf.Command;

import java.util.List;

class ColorTableContext extends ParserContext {
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	private final List<Color> colors;

	ColorTableContext(RTFParser parser, List<Color> colors) {
		super(parser);
		this.colors = colors;
	}

	/**
	 * Only a string equal to what Rectangle.decodeString returns adds an entry, and any other
	 * string throws IllegalStateException. The components are not reset after an add, so a later
	 * entry that omits a channel keeps the previous value.
	 */
	public void processString(String string) {
		if (Rectangle.decodeString("").equals(string)) {
			colors.add(new Color(red, green, blue));
		}
		else {
			throw new IllegalStateException(StylesParser.decodeString(""));
		}
	}

	@Override
	public void processCommand(ContextStack contextStack, Command command, int parameter, boolean parameterPresent,
			boolean optional) {
		switch (command) {
		case red:
			red = parameter;
			break;
		case green:
			green = parameter;
			break;
		case blue:
			blue = parameter;
			break;
		default:
			break;
		}
	}
}
