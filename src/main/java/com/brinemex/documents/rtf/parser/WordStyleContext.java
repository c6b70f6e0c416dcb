/*
 * Collects one style's definition. The style's own property objects are handed to
 * FormattingContext, so ordinary formatting commands fill the style rather than document text.
 * Style-specific commands are consumed here, text sets the name, nested groups are skipped, and
 * the style is added to the mediator's style list when the group closes.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.word.TableStyle;
import com.brinemex.documents.word.WordStyle;
import com.rtfparserkit.rtf.Command;

class WordStyleContext extends FormattingContext {
	private final WordStyle wordStyle;

	protected WordStyleContext(RTFParser parser, WordStyle style) {
		super(parser, style.getParagraphProperties(), style.getRunProperties());
		wordStyle = style;
	}

	protected WordStyleContext(RTFParser parser, TableStyle style) {
		super(parser, style.getParagraphProperties(), style.getRunProperties(),
				style.getTableProperties(), style.getTableRowProperties(), style.getTableCellProperties());
		wordStyle = style;
	}

	public void processCommand(ContextStack contextStack, Command command,
			int parameter, boolean parameterPresent,
			boolean optional) {
		// The listed style attributes are swallowed so they never reach FormattingContext. Only
		// snext and slink are kept, stored as decimal-string style ids.
		switch (command) {
		case additive:
			break;
		case sbasedon:
			break;
		case sautoupd:
			break;
		case snext:
			wordStyle.setNext(Integer.toString(parameter));
			break;
		case slink:
			wordStyle.setLink(Integer.toString(parameter));
			break;
		case sqformat:
			break;
		case spriority:
			break;
		case sunhideused:
			break;
		case slocked:
			break;
		case shidden:
			break;
		case ssemihidden:
			break;
		case spersonal:
			break;
		case scompose:
			break;
		case sreply:
			break;
		case styrsid:
			break;
		default:
			super.processCommand(contextStack, command, parameter,
					parameterPresent, optional);
			break;
		}
	}

	/**
	 * The style is registered before the superclass handles group end. A DocumentStudioException
	 * from add is caught, and group end still continues.
	 */
	public void processGroupEnd(ContextStack stack) {
		try {
			rtfParser.getDocumentMediator().getWordStyles().add(wordStyle);
		} catch (DocumentStudioException e) { }
		super.processGroupEnd(stack);
	}

	/**
	 * When the text ends with the StylesParser.decodeString value, one trailing character is
	 * removed. Each call overwrites the name, so the last string received wins.
	 */
	public void processString(String string) {
		if (string.endsWith(StylesParser.decodeString(""))) {
			string = string.substring(0, string.length() - 1);
		}
		wordStyle.setStyleName(string);
	}

	public void processGroupStart(ContextStack stack,
			Command command, int parameter,
			boolean parameterPresent, boolean optional) {
		switch (command) {
		default:
			stack.push(new IgnoredGroupContext());
			break;
		}
	}
}
