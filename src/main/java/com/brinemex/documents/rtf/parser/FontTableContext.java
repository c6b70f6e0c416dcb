/*
 * Parses the font table group. Every nested group, whether opened with f or with no command, gets
 * its own FontEntryContext sharing the same table, so each entry starts with a fresh id and name.
 * Groups opened with other commands fall back to FontEntryContext and are skipped.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.graphics.Font;
import com.rtfparserkit.rtf.Command;

import java.util.HashMap;

class FontTableContext extends FontEntryContext {
	FontTableContext(RTFParser parser, HashMap<String, Font> fontTable) {
		super(parser, fontTable);
	}

	public void processGroupStart(ContextStack stack, Command command,
			int parameter, boolean parameterPresent,
			boolean optional) {
		switch (command) {
		case f:
			stack.push(new FontEntryContext(rtfParser, fontTable));
			break;
		default:
			super.processGroupStart(stack, command, parameter,
					parameterPresent, optional);
			break;
		}
	}

	public void processGroupStart(ContextStack stack) {
		stack.push(new FontEntryContext(rtfParser, fontTable));
	}
}
