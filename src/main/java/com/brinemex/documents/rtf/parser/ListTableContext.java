/*
 * Opens a new ListContext for each list group in the list table, so each list becomes its own
 * abstract numbering definition; any other subgroup is ignored.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

public class ListTableContext extends ParserContext {
	public ListTableContext(RTFParser rtfParser) {
		super(rtfParser);
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case list:
				stack.push(new ListContext(rtfParser));
				break;
			default:
				stack.push(new IgnoredGroupContext());
				break;
		}
	}
}
