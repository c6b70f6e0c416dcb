/*
 * Handles one lfolevel group. A listlevel subgroup is parsed by a full ListLevelContext writing
 * into the level given by the override, while other subgroups and all commands directly in the
 * group are ignored.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.documents.word.NumberLevel;
import com.rtfparserkit.rtf.Command;

public class ListOverrideLevelContext extends ParserContext {
	protected NumberLevel numberLevel;

	public ListOverrideLevelContext(RTFParser rtfParser,
			NumberLevel numberLevel) {
		super(rtfParser);
		this.numberLevel = numberLevel;
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case listlevel:
				stack.push(new ListLevelContext(rtfParser, numberLevel));
				break;
			default:
				stack.push(new IgnoredGroupContext());
				break;
		}
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
	}
}
