/*
 * Captures a group's plain text into a buffer owned by the caller. The constructor empties the
 * buffer, each string is appended to it, commands are ignored and nested groups are skipped, so
 * the buffer holds only the group's own text.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

public class TextCaptureContext extends ParserContext
{
	StringBuffer buffer;

	public TextCaptureContext(RTFParser rtfParser, StringBuffer _stringBuffer)
	{
		super(rtfParser);
		buffer = _stringBuffer;
		buffer.setLength(0);
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int parameter,
			boolean parameterPresent, boolean optional)
	{
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter,
			boolean parameterPresent, boolean optional)
	{
		stack.push(new IgnoredGroupContext());
	}

	@Override
	public void processGroupStart(ContextStack stack)
	{
		stack.push(new IgnoredGroupContext());
	}

	@Override
	public void processString(String string)
	{
		buffer.append(string);
	}

}
