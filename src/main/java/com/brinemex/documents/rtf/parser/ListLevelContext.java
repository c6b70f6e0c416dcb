/*
 * Fills one NumberLevel from a listlevel group. Its start value, number format and alignment come
 * from level commands. Other formatting commands go to the base formatting context, which writes
 * into the level's own paragraph and run properties. The leveltext subgroup is captured as raw
 * characters and, when the group ends, converted into the level text, with each level placeholder
 * replaced by a prefix and a 1-based level number.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.NumFmt;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.word.NumberLevel;
import com.rtfparserkit.rtf.Command;

public class ListLevelContext extends FormattingContext {
	protected NumberLevel numberLevel;
	protected StringBuffer levelTextBuffer = new StringBuffer();

	public ListLevelContext(RTFParser rtfParser, NumberLevel numberLevel) {
		super(rtfParser, numberLevel.getParagraphProperties(), numberLevel
				.getRunProperties());
		this.numberLevel = numberLevel;
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
		String leveltext1 = levelTextBuffer.toString();
		// A single trailing suffix is removed first, if present, so it is never copied into the
		// level text.
		if (leveltext1.length() > 0 && leveltext1.endsWith(StylesParser.decodeString(""))) {
			leveltext1 = leveltext1.substring(0, leveltext1.length() - 1);
		}

		String replacementString = "";
		// The first character holds the length of the level text; an empty level text gives none
		int endIndex = leveltext1.isEmpty() ? 0 : Math.min(((int) leveltext1.charAt(0)) + 1, leveltext1
				.length());

		// Characters with codes 0 to 9 are level placeholders. For example the characters 3, 0,
		// '.', 1 give endIndex min(3 + 1, 4) = 4, so positions 1 to 3 yield the prefix plus 1,
		// then '.', then the prefix plus 2. A length prefix larger than the text is clamped to the
		// text length.
		for (int iString = 1; iString < endIndex; iString++) {
			char c = leveltext1.charAt(iString);
			if (c <= 9) {
				int level = (int) c;
				replacementString += OCRSettings.decodeString("") + (level + 1);
			} else {
				replacementString += leveltext1.charAt(iString);
			}
		}

		this.numberLevel.setLevelText(replacementString);
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
		switch (command) {
			case levelstartat:
				this.numberLevel.setStartValue(param);
				break;

			case levelnfc:
			case levelnfcn:
				switch (param) {
					case 0:
						this.numberLevel.setNumberFormat(NumFmt.DECIMAL);
						break;
					case 1:
						this.numberLevel.setNumberFormat(NumFmt.UPPER_ROMAN);
						break;
					case 2:
						this.numberLevel.setNumberFormat(NumFmt.LOWER_ROMAN);
						break;
					case 3:
						this.numberLevel.setNumberFormat(NumFmt.UPPER_LETTER);
						break;
					case 4:
						this.numberLevel.setNumberFormat(NumFmt.LOWER_LETTER);
						break;
					case 6:
						this.numberLevel.setNumberFormat(NumFmt.CARDINAL_TEXT);
						break;
					case 23:
						this.numberLevel.setNumberFormat(NumFmt.BULLET);
						break;
					// Any other format code, such as 5, falls back to decimal.
					default:
						this.numberLevel.setNumberFormat(NumFmt.DECIMAL);
						break;
				}
				break;

			case leveljc:
			case leveljcn:
				switch (param) {
					case 0:
						this.numberLevel.setHAlignment(HAlignment.LEFT);
						break;
					case 1:
						this.numberLevel.setHAlignment(HAlignment.CENTER);
						break;
					case 2:
						this.numberLevel.setHAlignment(HAlignment.RIGHT);
						break;
					// Any other code falls back to left alignment.
					default:
						this.numberLevel.setHAlignment(HAlignment.LEFT);
						break;
				}
				break;

			default:
				super.processCommand(stack, command, param, hasParam, isRoot);
				break;
		}
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case leveltext:
				stack.push(new TextCaptureContext(rtfParser, levelTextBuffer));
				break;
			default:
				stack.push(new IgnoredGroupContext());
				break;
		}
	}
}
