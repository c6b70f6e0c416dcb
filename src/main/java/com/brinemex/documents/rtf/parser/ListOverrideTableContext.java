/*
 * Opens a new ListOverrideContext for each listoverride group in the list override table and
 * ignores every other subgroup.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

public class ListOverrideTableContext extends ParserContext {
	public ListOverrideTableContext(RTFParser rtfParser) {
		super(rtfParser);
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case listoverride:
				stack.push(new ListOverrideContext(rtfParser));
				break;
			default:
				stack.push(new IgnoredGroupContext());
				break;
		}
	}
}
