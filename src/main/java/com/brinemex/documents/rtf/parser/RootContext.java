/*
 * Sits at the bottom of the handler stack. Only a group opened by the rtf command starts parsing,
 * through a DocumentSectionContext; any other group is ignored, and commands at this level are
 * dropped.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

class RootContext extends ParserContext {

	protected RootContext(RTFParser rtfParser) {
		super(rtfParser);
	}

	// For destinations that are ignored
	@Override
	public void processGroupStart(ContextStack contextStack) {
		contextStack.push(new IgnoredGroupContext());
	}
	
	@Override
	public void processGroupStart(ContextStack contextStack,
			Command command, int param, boolean hasParam, boolean optional) {
		switch (command)
		{
			case rtf: 
				contextStack.push(new DocumentSectionContext(rtfParser));
				break;
				
			default: 
				contextStack.push(new IgnoredGroupContext());
				break;
		}
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
		// Do nothing
	}
}
