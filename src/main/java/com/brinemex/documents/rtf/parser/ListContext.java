/*
 * Builds one abstract numbering definition from a list group. Commands set its id and its single,
 * multi or hybrid kind, and each listlevel subgroup adds a NumberLevel that a ListLevelContext
 * fills in. When the group ends the levels are attached, the definition is stored under its list
 * id in the mediator's abstract numbers, and this context pops itself.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.enums.NumDefType;
import com.brinemex.documents.enums.NumType;
import com.brinemex.documents.word.NumberLevel;
import com.rtfparserkit.rtf.Command;

import java.util.ArrayList;

public class ListContext extends ParserContext {
	protected NumDefType numberDefinitionType = NumDefType.MULTI_LEVEL;
	protected int listId;
	protected ArrayList<NumberLevel> numberLevels = new ArrayList<NumberLevel>();

	public ListContext(RTFParser rtfParser) {
		super(rtfParser);
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		com.brinemex.documents.word.Number number = new com.brinemex.documents.word.Number(listId);
		number.setNumberType(NumType.ABSTRACT);
		number.setNumberDefinitionType(numberDefinitionType);
		for (int iLevel = 0; iLevel < numberLevels.size(); iLevel++) {
			NumberLevel level = numberLevels.get(iLevel);
			try {
				number.addNumberingLevel(level.getLevelValue(), level);
			} catch (DocumentStudioException e) {
				// No action required
			}
		}
		rtfParser.getDocumentMediator().getAbstractNumbers().put(listId, number);
		stack.pop();
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
		switch (command) {
			case listid:
				listId = param;
				break;
			case listsimple:
				// Only a parameter of 1 selects single-level; 0 or any other value keeps
				// multi-level.
				if (param == 1) {
					numberDefinitionType = NumDefType.SINGLE_LEVEL;
				} else {
					numberDefinitionType = NumDefType.MULTI_LEVEL;
				}
				break;
			case listhybrid:
				numberDefinitionType = NumDefType.HYBRID_MULTI_LEVEL;
				break;
			default:
				break;
		}
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case listlevel:
				// Levels are numbered by arrival order, so the first listlevel group is level 0,
				// the second level 1, and so on.
				int levelValue = numberLevels.size();
				NumberLevel numberLevel = new NumberLevel();
				numberLevel.setLevelValue(levelValue);
				numberLevels.add(numberLevel);
				stack.push(new ListLevelContext(rtfParser, numberLevel));
				break;
			default:
				stack.push(new IgnoredGroupContext());
		}
	}
}
