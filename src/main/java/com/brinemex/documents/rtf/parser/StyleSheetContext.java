/*
 * Turns stylesheet entries into styles: the first command seen in an entry decides the style kind
 * and pushes a WordStyleContext, which collects the rest of that entry. A group start that carries
 * a command is handled the same way as a plain command. A group start without a command pushes
 * nothing, so the entry's first command lands here.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.enums.StyleType;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.word.TableStyle;
import com.brinemex.documents.word.WordStyle;
import com.rtfparserkit.rtf.Command;

class StyleSheetContext extends ParserContext {
	StyleSheetContext(RTFParser parser) {
		super(parser);
	}

	/**
	 * Every command pushes a new context. s and cs create paragraph and character styles keyed by
	 * the parameter as a decimal string, and ts creates a TableStyle with its own table, row and
	 * cell properties. ds skips the group, and any other command is taken as paragraph style "0".
	 */
	public void processCommand(ContextStack stack, Command command,
			int parameter, boolean parameterPresent,
			boolean optional) {
		WordStyle style;
		switch (command) {
		case ds:
			stack.push(new IgnoredGroupContext());
			break;
		case s:
			style = new WordStyle(Integer.toString(parameter));
			style.setStyleType(StyleType.PARAGRAPH);
			style.setParagraphProperties(new ParagraphProperties());
			style.setRunProperties(new RunProperties());
			stack.push(new WordStyleContext(rtfParser, style));
			break;
		case cs:
			style = new WordStyle(Integer.toString(parameter));
			style.setStyleType(StyleType.CHARACTER);
			style.setParagraphProperties(new ParagraphProperties());
			style.setRunProperties(new RunProperties());
			stack.push(new WordStyleContext(rtfParser, style));
			break;
		case ts:
			TableStyle tableStyle = new TableStyle(Integer.toString(parameter));
			tableStyle.setTableProperties(new TableProperties());
			tableStyle.setTableRowProperties(new TableRowProperties());
			tableStyle.setTableCellProperties(new TableCellProperties());
			tableStyle.setParagraphProperties(new ParagraphProperties());
			tableStyle.setRunProperties(new RunProperties());
			stack.push(new WordStyleContext(rtfParser, tableStyle));
			break;
		default:
			style = new WordStyle("0");
			style.setStyleType(StyleType.PARAGRAPH);
			style.setParagraphProperties(new ParagraphProperties());
			style.setRunProperties(new RunProperties());
			stack.push(new WordStyleContext(rtfParser, style));
			break;
		}
	}

	public void processGroupStart(ContextStack stack) {
	}

	public void processGroupStart(ContextStack stack, Command command,
			int parameter, boolean parameterPresent,
			boolean optional) {
		processCommand(stack, command, parameter, parameterPresent, optional);
	}
}
