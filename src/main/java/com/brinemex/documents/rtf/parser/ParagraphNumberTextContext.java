/*
 * Handles the text shown as a paragraph's number. Strings are added as text through the base
 * formatting context, a tab command adds a tab break, and a fixed set of character formatting
 * commands go to the base handler. Byte data and every nested group are ignored, and any other
 * command is only reported on standard output.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.enums.BreakType;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.core.graphics.Font;
import com.rtfparserkit.rtf.Command;

public class ParagraphNumberTextContext extends FormattingContext
{
	/**
	 * Starts from explicit paragraph and run properties; the other constructor builds from a
	 * parent formatting context.
	 */
	public ParagraphNumberTextContext(RTFParser rtfParser, ParagraphProperties paraProperties, RunProperties runProperties) 
	{
		super(rtfParser, paraProperties, runProperties);
	}

	public ParagraphNumberTextContext(FormattingContext parent) 
	{
		super(parent);
	}

	@Override
	public void processString(String string) {	
		super.addText(string, true);
	}
	
	@Override
	public void processCharacterBytes(byte[] data) {
	}

	@Override
	public void processBinaryBytes(byte[] data) {
	}
	
	@Override
	public void processGroupStart(ContextStack contextStack) {
		contextStack.push(new IgnoredGroupContext());
	}
	
	@Override
	public void processGroupStart(ContextStack contextStack,
			Command command, int param, boolean hasParam, boolean isRoot) 
	{
		contextStack.push(new IgnoredGroupContext());
	}
	
	@Override
	public void processCommand(ContextStack contextStack, Command command,
			int param, boolean hasParam, boolean isRoot) 
	{
		switch (command)
		{
			case tab:
				super.addBreak(BreakType.TAB, true);
				break;

			// Character formatting props
			case cb: case cf:
			case f: case dn: case fs: case i: case b: case scaps: case caps:
			case strike: case shad: case ul: case plain: case cs: case sub: case supercmd:				
				super.processCommand(contextStack, command, param, hasParam, isRoot); 
				break;

			// Unlisted commands, such as paragraph formatting, change nothing here.
			default: 
				System.out.println(Font.decodeString("") 
						+ command + TableCell.decodeString(""));
		}
	}
}
