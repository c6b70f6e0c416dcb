/*
 * Builds one concrete numbering instance from a listoverride group: ls gives its own id, and
 * listid gives the abstract list it depends on. Each lfolevel subgroup adds a NumberLevel numbered
 * in arrival order and filled by a ListOverrideLevelContext. At group end the levels are attached,
 * the instance is stored under the override id in the mediator's concrete numbers, and this
 * context pops itself.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.enums.NumType;
import com.brinemex.documents.word.NumberLevel;
import com.rtfparserkit.rtf.Command;

import java.util.ArrayList;

public class ListOverrideContext extends ParserContext {
	protected ArrayList<NumberLevel> numberLevels = new ArrayList<NumberLevel>();
	protected int listId;
	protected int listOverrideId;

	public ListOverrideContext(RTFParser rtfParser) {
		super(rtfParser);
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		com.brinemex.documents.word.Number number = new com.brinemex.documents.word.Number(listOverrideId);
		number.setNumberType(NumType.CONCRETE);
		// Links this instance to the abstract definition that ListContext stores under the same
		// list id.
		number.setDependentID(listId);

		for (int iLevel = 0; iLevel < numberLevels.size(); iLevel++) {
			NumberLevel level = numberLevels.get(iLevel);
			try {
				number.addNumberingLevel(level.getLevelValue(), level);
			} catch (DocumentStudioException e) {
				// No action required
			}
		}
		rtfParser.getDocumentMediator().getConcreteNumbers().put(listOverrideId,
				number);
		stack.pop();
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case lfolevel:
				int levelValue = numberLevels.size();
				NumberLevel numberLevel = new NumberLevel();
				numberLevel.setLevelValue(levelValue);
				numberLevels.add(numberLevel);
				stack.push(new ListOverrideLevelContext(rtfParser, numberLevel));
				break;

			default:
				stack.push(new IgnoredGroupContext());
				break;
		}
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
		switch (command) {
			case ls:
				listOverrideId = param;
				break;
			case listid:
				listId = param;
				break;
			default:
				break;
		}
	}
}
