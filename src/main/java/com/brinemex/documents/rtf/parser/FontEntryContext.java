/*
 * Reads one font-table entry. The f command sets the id, and fname, falt and fontfile choose which
 * kind of text follows. processString then stores a Font carrying the last default-kind name in
 * the shared table, keyed by the id as a decimal string. Nested groups are skipped.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.graphics.Font;
import com.rtfparserkit.rtf.Command;

import java.util.HashMap;

class FontEntryContext extends ParserContext {
	private int fontId = 0;
	private String fontName = "";
	private FontStringKind stringKind = FontStringKind.DEFAULT;
	protected HashMap<String, Font> fontTable;

	FontEntryContext(RTFParser parser, HashMap<String, Font> fontTable) {
		super(parser);
		this.fontTable = fontTable;
	}

	public void processCommand(ContextStack contextStack, Command command, int parameter, boolean parameterPresent,
			boolean optional) {
		switch (command) {
		case f:
			fontId = parameter;
			break;
		case fname:
			stringKind = FontStringKind.DEFAULT;
			break;
		case falt:
			stringKind = FontStringKind.ALTERNATIVE;
			break;
		case fontfile:
			stringKind = FontStringKind.FILE;
			break;
		default:
			break;
		}
	}

	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
	}

	public void processGroupStart(ContextStack stack) {
		stack.push(new IgnoredGroupContext());
	}

	public void processGroupStart(ContextStack stack, Command command, int parameter, boolean parameterPresent,
			boolean optional) {
		stack.push(new IgnoredGroupContext());
	}

	/**
	 * Text is split at semicolons: text before a semicolon becomes the pending name when the kind
	 * is DEFAULT, and each semicolon stores a Font. For fontId 2 and "Arial;", the first pass sets
	 * fontName to Arial and moves to index 5; the next pass finds the semicolon there, maps "2" to
	 * Arial and stops. Text with no semicolon stores nothing, and a repeated id overwrites the
	 * earlier entry.
	 */
	public void processString(String string) {
		final int length = string.length();
		for (int index = 0; index < length;) {
			final int semicolonIndex = string.indexOf(';', index);
			if (semicolonIndex == index) {
				final Font font = new Font();
				font.setFamilyName(fontName);
				fontTable.put(Integer.toString(fontId), font);
				index = semicolonIndex + 1;
				continue;
			}
			int nextIndex = semicolonIndex >= 0 ? semicolonIndex : length;
			String name = string.substring(index, nextIndex);
			switch (stringKind) {
			case DEFAULT:
				fontName = name;
				break;
			default:
				break;
			}
			index = nextIndex;
		}
	}
}
